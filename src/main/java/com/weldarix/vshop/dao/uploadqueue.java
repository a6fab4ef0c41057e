/*
 * Holds one row of the upload-queue entity, which DaoSession registers with uploadqueueDao. It
 * carries the same fields as drafts plus percent and isupload. Both constructors and the accessors
 * only copy values in and out, with no checks.
 */
package com.weldarix.vshop.dao;

public class uploadqueue {
    private Long id;
    private String bookmarks;
    private String bookmartrect;
    private String user;
    private String videopath;
    private String videothumb;
    private String title;
    private String product;
    /**
     * Stored as a String, not a number, so any arithmetic on it needs parsing first.
     */
    private String percent;
    /**
     * A boxed Boolean that stays null after the no-argument or id-only constructor. Unboxing it
     * into a boolean then throws NullPointerException.
     */
    private Boolean isupload;
    public uploadqueue(Long id, String bookmarks, String bookmartrect, String user,
            String videopath, String videothumb, String title, String product,
            String percent, Boolean isupload) {
        this.id = id;
        this.bookmarks = bookmarks;
        this.bookmartrect = bookmartrect;
        this.user = user;
        this.videopath = videopath;
        this.videothumb = videothumb;
        this.title = title;
        this.product = product;
        this.percent = percent;
        this.isupload = isupload;
    }
    public uploadqueue() {
    }
    /**
     * Only the key is set, leaving percent and isupload null as well.
     */
    public uploadqueue(Long id) {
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
    public String getPercent() {
        return this.percent;
    }
    public void setPercent(String percent) {
        this.percent = percent;
    }
    /**
     * May return null as well as true or false, so callers comparing it should use
     * Boolean.TRUE.equals rather than unboxing.
     */
    public Boolean getIsupload() {
        return this.isupload;
    }
    public void setIsupload(Boolean isupload) {
        this.isupload = isupload;
    }
    
}
