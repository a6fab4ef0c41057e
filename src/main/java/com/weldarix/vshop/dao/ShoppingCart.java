/*
 * Plain entity for one cart line, mapped column for column by ShoppingCartDao; it is Serializable,
 * so it can be put into an Intent or Bundle extra.
 */
package com.weldarix.vshop.dao;

import java.io.Serializable;

/**
 * One row of the local cart (table SHOPPING_CART), owned by the user whose detial.hashid is in
 * user.
 */
public class ShoppingCart implements Serializable {

    /**
     * Null until inserted; the DAO writes the new row id back after the insert.
     */
    private Long id;
    private String hashid;
    private String user;
    private Double price;
    /**
     * A primitive, so it is never null and maps to the NOT NULL COUNT column; a new object starts
     * at 0.
     */
    private int count;
    private String coverimg;
    /**
     * False for objects built with the no-argument constructor; the full constructor may set null,
     * which the DAO stores as NULL.
     */
    private Boolean ischecked = false;
    private String type;
    /**
     * Kept as a String and stored as TEXT, not as a number like count and price.
     */
    private String amount_per_user;
    private String title;

    public ShoppingCart() {
    }

    /**
     * Argument order matches the column order the DAO reads, ordinals 0 to 9.
     */
    public ShoppingCart(Long id, String hashid, String user, Double price, int count,
            String coverimg, Boolean ischecked, String type, String amount_per_user, String title) {
        this.id = id;
        this.hashid = hashid;
        this.user = user;
        this.price = price;
        this.count = count;
        this.coverimg = coverimg;
        this.ischecked = ischecked;
        this.type = type;
        this.amount_per_user = amount_per_user;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHashid() {
        return hashid;
    }

    public void setHashid(String hashid) {
        this.hashid = hashid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverimg() {
        return coverimg;
    }

    public void setCoverimg(String coverimg) {
        this.coverimg = coverimg;
    }

    public Boolean getIschecked() {
        return ischecked;
    }

    public void setIschecked(Boolean ischecked) {
        this.ischecked = ischecked;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount_per_user() {
        return amount_per_user;
    }

    public void setAmount_per_user(String amount_per_user) {
        this.amount_per_user = amount_per_user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
