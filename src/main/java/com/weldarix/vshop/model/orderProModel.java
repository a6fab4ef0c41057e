/*
 * Holds one line item of an order: id, type, title, cover image, price, amount and comment, all
 * strings. Every field except type and comment has both a getter and a setter; type can only be
 * written and comment can only be read. It is Serializable, so items can travel inside Intents or
 * Bundles.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 订单商品 (JSON goods.lists[]).
 */
public class orderProModel implements Serializable {
    private String hashid;
    private String type;
    private String title;
    private String cover_img;
    /**
     * Price and amount are strings, so any arithmetic must parse them first, and a non-numeric
     * value fails at that point.
     */
    private String price;
    private String amount;
    private String comment;

    public String getHashid() {
        return hashid;
    }

    public void setHashid(String hashid) {
        this.hashid = hashid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getComment() {
        return comment;
    }
}
