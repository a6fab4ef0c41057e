/*
 * Serializable state for a recorded video. It holds draft and upload-queue ids, local file and
 * publish paths, a preview image path, title, product ids, a source type, bookmark data and like,
 * see and comment values. Every field is plain state moved through getters and setters, and the
 * only constructor leaves all of it at its default value.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 录制页面data model
 */
public class VideoModel implements Serializable {

    /**
     * Both ids are primitive longs, so they read 0 until assigned.
     */
    private long draftid;//草稿id
    private long uploadqueueid;
    private String url;//视频本地保存文件路径
    private String videopath;//这个 用于发布，是一个视频地址
    private String thumb;//保存预览图的路径
    private String title;//视频标识名称
    private String products;//商品hash id

    /**
     * Primitive int that stays 0 until setType runs; its values are not defined in this class.
     */
    private int type;//此数据的来源

    /**
     * Both bookmark fields are plain Strings; any structure inside them is not parsed here.
     */
    private String  bookmarks;
    private String  bookmarkrect;//一条书签的矩形 范围
    /**
     * Counters held as Strings, not numbers, so callers must convert them before arithmetic.
     */
    private String like;
    private String see;
    private String comment;
    
    


    public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public long getUploadqueueid() {
        return uploadqueueid;
    }

    public void setUploadqueueid(long uploadqueueid) {
        this.uploadqueueid = uploadqueueid;
    }

    public long getDraftid() {
        return draftid;
    }

    public void setDraftid(long draftid) {
        this.draftid = draftid;
    }

    /**
     * Leaves every String null and every number 0.
     */
    public VideoModel( ) {
        super();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
    }

    public String getBookmarkrect() {
        return bookmarkrect;
    }

    public void setBookmarkrect(String bookmarkrect) {
        this.bookmarkrect = bookmarkrect;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public String getSee() {
        return see;
    }

    public void setSee(String see) {
        this.see = see;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
