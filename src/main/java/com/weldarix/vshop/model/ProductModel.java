/*
 * Read-only product entry with getters only: an id string, a name and a cover image URL.
 */
package com.weldarix.vshop.model;

/**
 * 可加入视频的商品 (JSON products.lists[]).
 */
public class ProductModel {
    private String hashid;
    private String name;
    private String cover_img;

    public String getHashid() {
        return hashid;
    }

    public String getName() {
        return name;
    }

    public String getCover_img() {
        return cover_img;
    }
}
