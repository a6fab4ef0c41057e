/*
 * Read-only poster entry with getters only: an int id, an int type code, a string value and a
 * cover image URL.
 */
package com.weldarix.vshop.model;

/**
 * 广告 (JSON posters[]).
 */
public class postersModel {
    private int id;
    private int type;
    private String value;
    private String cover_img;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getCover_img() {
        return cover_img;
    }
}
