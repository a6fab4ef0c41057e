/*
 * Carries a list of Bookmark objects together with a float scale for their positions. The list can
 * only be written here, while the scale is both written and read.
 */
package com.weldarix.vshop.event;

import com.weldarix.vshop.model.Bookmark;

import java.util.ArrayList;

/**
 * 书签自定义事件: the seek bar's bookmarks and its pixels per millisecond.
 */
public class BookmarkEvent {
    private ArrayList<Bookmark> bookmarks;
    private float positionPerSecond;

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public float getPositionPerSecond() {
        return positionPerSecond;
    }

    public void setPositionPerSecond(float positionPerSecond) {
        this.positionPerSecond = positionPerSecond;
    }
}
