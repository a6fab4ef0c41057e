/*
 * Holds one row of the drafts table that draftsDao stores and DraftsDaoHelper reads and writes.
 * Each draft has a Long key plus string fields for bookmarks, bookmartrect, user, video path,
 * thumbnail, title and product. The full constructor sets every field at once, the id-only one
 * sets just the key, and the rest are plain getters and setters.
 */
package com.weldarix.vshop.dao;

public class drafts {

    /**
     * The key is a nullable Long. DraftsDaoHelper.deleteData(long) treats an id of 0 as no key and
     * deletes nothing.
     */
    private Long id;
    private String bookmarks;
    private String bookmartrect;
    /**
     * Holds the owning user as text, so rows from different users can sit in one table.
     */
    private String user;
    private String videopath;
    private String videothumb;
    private String title;
    private String product;
    public drafts(Long id, String bookmarks, String bookmartrect, String user,
            String videopath, String videothumb, String title, String product) {
        this.id = id;
        this.bookmarks = bookmarks;
        this.bookmartrect = bookmartrect;
        this.user = user;
        this.videopath = videopath;
        this.videothumb = videothumb;
        this.title = title;
        this.product = product;
    }
    public drafts() {
    }
    /**
     * Builds an instance with only the key set and every other field null.
     */
    public drafts(Long id) {
        this.id = id;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getBookmarks() {
        return this.bookmarks;
    }
    public void setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
    }
    public String getBookmartrect() {
        return this.bookmartrect;
    }
    public void setBookmartrect(String bookmartrect) {
        this.bookmartrect = bookmartrect;
    }
    public String getUser() {
        return this.user;
    }
    public void setUser(String user) {
        this.user = user;
    }
    public String getVideopath() {
        return this.videopath;
    }
    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }
    public String getVideothumb() {
        return this.videothumb;
    }
    public void setVideothumb(String videothumb) {
        this.videothumb = videothumb;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getProduct() {
        return this.product;
    }
    public void setProduct(String product) {
        this.product = product;
    }

}
