/*
 * Flat Serializable record for one order in a list. It holds status text, counts, amounts,
 * shipping tracking, payment type and channel, creation time and a list of cover image URLs.
 * Amounts mix types: items_price and credits_use are doubles, while total_pay stays text.
 * Accessors only read and write fields, so unset Strings and the list read null and numbers read
 * 0.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单的json
 */
public class OrderModel implements Serializable {

    private String orderid;
    private String status;
    private String status_description;
    private int items_kinds;
    private int items_amount;
    /**
     * Primitive doubles here, unlike the String or Double forms used in the other order models.
     */
    private double items_price;
    private double credits_use;
    /**
     * Text, so callers must parse it before any arithmetic.
     */
    private String total_pay;
    private String shipping_vendor;
    private String shipping_trackid;
    private String pay_type;
    private String pay_channel;

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    private String create_time;
    private List<String> cover_imgs;//商品图片列表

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

    public void setItems_price(double items_price) {
        this.items_price = items_price;
    }

    public void setCredits_use(double credits_use) {
        this.credits_use = credits_use;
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

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getCover_imgs.
     */
    public void setCover_imgs(List<String> cover_imgs) {
        this.cover_imgs = cover_imgs;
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

    public double getItems_price() {
        return items_price;
    }

    public double getCredits_use() {
        return credits_use;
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

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Returns the stored list object, so callers that modify it change this model's contents; it
     * is null if never set.
     */
    public List<String> getCover_imgs() {
        return cover_imgs;
    }
}
