/*
 * Order detail holder with two sibling parts, an address and the order details, each set
 * independently and null until set. Unlike OrderCreateModel, counts are ints, and prices mix a
 * boxed Double, a primitive double and Strings. How a field behaves when missing therefore depends
 * on its type: Strings and items_price read null, while ints and shipping_price read 0.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 订单明细的json
 */
public class OrderDetailModel implements Serializable{
    /**
     * details : {"orderid":"20151010162345001250","status":"unpaid","status_description":"待支付","items_kinds":
     * 1,"items_amount":1,"items_price":"3514.9000","credits_use":"2923.00","shipping_price":
     * 0,"total_pay":"591.90","shipping_vendor":"","shipping_trackid":"","is_shipping_prime"
     * :"0","order_pay_expire":"1444480425","create_time":"2015-10-10 16:23:45"}
     */

    private AddressEntity address;
    /**
     * Independent of address; either part may be set without the other.
     */
    private DetailsEntity details;

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public void setDetails(DetailsEntity details) {
        this.details = details;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    /**
     * Static nested, so it exists without an outer instance; all seven fields are Strings with no
     * format checks.
     */
    public static class AddressEntity implements Serializable {

        private String name;
        private String phone;
        private String province;
        private String city;
        private String district;
        /**
         * A String field inside the entity, distinct from the outer field of the same name that
         * holds the whole AddressEntity.
         */
        private String address;
        private String postcode;

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getAddress() {
            return address;
        }

        public String getPostcode() {
            return postcode;
        }
    }

    /**
     * In the sample, items_price 3514.9000 less credits_use 2923.00 plus shipping_price 0 gives
     * total_pay 591.90; the class only stores these values and checks none of them.
     */
    public static class DetailsEntity implements Serializable {

        /**
         * orderid : 20151010162345001250
         *
         * status :
         * unpaid status_description : 待支付 items_kinds : 1 items_amount : 1 items_price :
         * 3514.9000 credits_use : 2923.00 shipping_price : 0 total_pay : 591.90 shipping_vendor
         * :
         *
         * shipping_trackid : is_shipping_prime : 0 order_pay_expire : 1444480425 create_time :
         * 2015-10-10 16:23:45
         */

        private String orderid;
        private String status;
        private String status_description;
        /**
         * Primitive ints, so an absent value reads as 0.
         */
        private int items_kinds;
        private int items_amount;
        /**
         * Boxed Double, so it reads null when never set, and unboxing it then throws
         * NullPointerException.
         */
        private Double items_price;
        /**
         * Text, while the neighbouring prices are numeric; callers must parse credits_use and
         * total_pay themselves.
         */
        private String credits_use;
        /**
         * Primitive double, so a value never set and a real 0 look the same.
         */
        private double shipping_price;
        private String total_pay;
        private String shipping_vendor;
        private String shipping_trackid;
        private int is_shipping_prime;
        /**
         * An int, so it cannot hold values above Integer.MAX_VALUE (2147483647).
         */
        private int order_pay_expire;
        /**
         * Kept as text; no date parsing happens here.
         */
        private String create_time;

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStatus_description(String status_description) {
            this.status_description = status_description;
        }

        public void setItems_kinds(int items_kinds) {
            this.items_kinds = items_kinds;
        }

        public void setItems_amount(int items_amount) {
            this.items_amount = items_amount;
        }

        /**
         * Accepts null, which getItems_price then returns unchanged.
         */
        public void setItems_price(Double items_price) {
            this.items_price = items_price;
        }

        public void setCredits_use(String credits_use) {
            this.credits_use = credits_use;
        }

        public void setShipping_price(double shipping_price) {
            this.shipping_price = shipping_price;
        }

        public void setTotal_pay(String total_pay) {
            this.total_pay = total_pay;
        }

        public void setShipping_vendor(String shipping_vendor) {
            this.shipping_vendor = shipping_vendor;
        }

        public void setShipping_trackid(String shipping_trackid) {
            this.shipping_trackid = shipping_trackid;
        }

        /**
         * Any int is accepted; nothing limits it to 0 or 1.
         */
        public void setIs_shipping_prime(int is_shipping_prime) {
            this.is_shipping_prime = is_shipping_prime;
        }

        public void setOrder_pay_expire(int order_pay_expire) {
            this.order_pay_expire = order_pay_expire;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_description() {
            return status_description;
        }

        public int getItems_kinds() {
            return items_kinds;
        }

        public int getItems_amount() {
            return items_amount;
        }

        public Double getItems_price() {
            return items_price;
        }

        public String getCredits_use() {
            return credits_use;
        }

        public double getShipping_price() {
            return shipping_price;
        }

        public String getTotal_pay() {
            return total_pay;
        }

        public String getShipping_vendor() {
            return shipping_vendor;
        }

        public String getShipping_trackid() {
            return shipping_trackid;
        }

        public int getIs_shipping_prime() {
            return is_shipping_prime;
        }

        public int getOrder_pay_expire() {
            return order_pay_expire;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
