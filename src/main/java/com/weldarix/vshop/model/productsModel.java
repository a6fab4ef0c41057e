/*
 * Record of a product shown in a video, with getters for every field. in_wishlist is the only
 * field with a setter, so it alone can be changed locally after loading.
 */
package com.weldarix.vshop.model;

/**
 * 视频里的商品 (JSON videos.products[]); start_time and end_time are milliseconds.
 */
public class productsModel {
    private String hashid;
    private String title;
    private String cover_img;
    /**
     * A boxed Double, so getPrice can return null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Double price;
    private String amount_per_user;
    private int is_product;
    private int in_wishlist;
    /**
     * Start and end times are strings and must be parsed before they can be compared with a
     * playback position.
     */
    private String start_time;
    private String end_time;

    public String getHashid() {
        return hashid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public Double getPrice() {
        return price;
    }

    public String getAmount_per_user() {
        return amount_per_user;
    }

    public int getIs_product() {
        return is_product;
    }

    public int getIn_wishlist() {
        return in_wishlist;
    }

    public void setIn_wishlist(int in_wishlist) {
        this.in_wishlist = in_wishlist;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
