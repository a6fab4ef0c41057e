/*
 * Three-level holder whose nesting follows the order JSON: OrdersEntity under orders,
 * DetailsEntity under details, then the flat order fields. The money fields are Strings, so values
 * such as 591.90 keep their decimal text exactly as sent, and no arithmetic happens here. Each
 * level stays null until its setter runs, so readers chaining getOrders().getDetails() must check
 * each step for null.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 创建订单的json
 */
public class OrderCreateModel implements Serializable {
    /**
     * orders : {"details":{"orderid":"20151010162345001250",
     * "items_kinds":1,"items_amount":1,"items_price":"3514.90",
     * "credits_use":"2923.00","total_price":"591.90","shipping_price":"0.00",
     * "total_pay":"591.90","pay_type":"online","is_shipping_prime":"0",
     * "free_shipping_require":"159.00",
     * "expire_time":"1444480425"}}
     */

    private OrdersEntity orders;

    /**
     * Stores the given entity reference as is; nothing is copied or checked.
     */
    public void setOrders(OrdersEntity orders) {
        this.orders = orders;
    }

    public OrdersEntity getOrders() {
        return orders;
    }
    /**
     * Static nested, so it can be instantiated without an outer OrderCreateModel instance.
     */
    public static class OrdersEntity implements Serializable {
        /**
         * details : {"orderid":"20151010162345001250",
         * "items_kinds":1,"items_amount":1,
         * "items_price":"3514.90","credits_use":"2923.00",
         * "total_price":"591.90","shipping_price":"0.00","total_pay":"591.90","pay_type":
         * "online","is_shipping_prime":"0","free_shipping_require":"159.00","expire_time":"1444480425"}
         */

        private DetailsEntity details;

        public void setDetails(DetailsEntity details) {
            this.details = details;
        }

        public DetailsEntity getDetails() {
            return details;
        }
        /**
         * Flat order totals. In the sample, items_price 3514.90 less credits_use 2923.00 gives
         * total_price 591.90, and adding shipping_price 0.00 gives total_pay 591.90; the class
         * neither computes nor checks this.
         */
        public static class DetailsEntity implements Serializable {
            /**
             * orderid : 20151010162345001250
             * items_kinds : 1
             * items_amount : 1
             * items_price : 3514.90
             * credits_use : 2923.00
             * total_price : 591.90
             * shipping_price : 0.00
             * total_pay : 591.90
             * pay_type : online
             * is_shipping_prime : 0
             * free_shipping_require : 159.00
             * expire_time : 1444480425
             */

            private String orderid;
            /**
             * Counts are held as text here, unlike OrderDetailModel, where the same names are
             * ints; callers must parse them.
             */
            private String items_kinds;
            private String items_amount;
            private String items_price;
            private String credits_use;
            private String total_price;
            private String shipping_price;
            private String total_pay;
            /**
             * The only non-String field in this entity; it reads 0 when never set.
             */
            private int is_shipping_prime;
            private String free_shipping_require;
            /**
             * Kept as raw text; nothing here parses or compares it.
             */
            private String expire_time;
            private String pay_type;

            /**
             * Setters store any text, including null or non-numeric values, without validation.
             */
            public void setItems_kinds(String items_kinds) {
                this.items_kinds = items_kinds;
            }

            public void setItems_amount(String items_amount) {
                this.items_amount = items_amount;
            }

            public void setItems_price(String items_price) {
                this.items_price = items_price;
            }

            public void setCredits_use(String credits_use) {
                this.credits_use = credits_use;
            }

            public void setTotal_price(String total_price) {
                this.total_price = total_price;
            }

            public void setShipping_price(String shipping_price) {
                this.shipping_price = shipping_price;
            }

            public void setTotal_pay(String total_pay) {
                this.total_pay = total_pay;
            }

            public void setIs_shipping_prime(int is_shipping_prime) {
                this.is_shipping_prime = is_shipping_prime;
            }

            public void setOrderid(String orderid) {
                this.orderid = orderid;
            }

            public void setPay_type(String pay_type) {
                this.pay_type = pay_type;
            }

            public void setFree_shipping_require(String free_shipping_require) {
                this.free_shipping_require = free_shipping_require;
            }

            public void setExpire_time(String expire_time) {
                this.expire_time = expire_time;
            }

            /**
             * Getters return null for any field never set.
             */
            public String getItems_kinds() {
                return items_kinds;
            }

            public String getItems_amount() {
                return items_amount;
            }

            public String getItems_price() {
                return items_price;
            }

            public String getCredits_use() {
                return credits_use;
            }

            public String getTotal_price() {
                return total_price;
            }

            public String getShipping_price() {
                return shipping_price;
            }

            public String getTotal_pay() {
                return total_pay;
            }

            public int getIs_shipping_prime() {
                return is_shipping_prime;
            }

            public String getOrderid() {
                return orderid;
            }

            public String getPay_type() {
                return pay_type;
            }

            public String getFree_shipping_require() {
                return free_shipping_require;
            }

            public String getExpire_time() {
                return expire_time;
            }
        }
    }
}
