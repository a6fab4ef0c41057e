/*
 * Read-only sale-event entry: an int id, a title and a cover image URL.
 */
package com.weldarix.vshop.model;

/**
 * 特卖专场 (JSON stages[]).
 */
public class stagesModel {
    private int id;
    private String title;
    private String cover_img;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_img() {
        return cover_img;
    }
}
