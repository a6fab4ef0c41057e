/*
 * Plain data holder for one failed-upload entry, which uploadqueuefailedDao maps to a table row:
 * the key id plus nine columns, read and written only through the constructors, getters and
 * setters, with no checks on any value.
 */
package com.weldarix.vshop.dao;

public class uploadqueuefailed {

	private Long id;
	private String bookmarks;
	private String bookmartrect;
	private String user;
	private String videopath;
	private String videothumb;
	private String title;
	private String product;
	/**
	 * Kept as text, not a number; nothing here parses it or bounds its range.
	 */
	private String percent;
	/**
	 * A boxed Boolean, so it can be null as well as true or false;
	 * uploadqueuefailedDaoHelper.getUploaddraft selects rows where this column equals 1.
	 */
	private Boolean isupload;

	public uploadqueuefailed() {
	}

	/**
	 * Sets only the key and leaves every other field null.
	 */
	public uploadqueuefailed(Long id) {
		this.id = id;
	}

	/**
	 * Arguments are positional in field order, and eight of them are Strings, so swapping two
	 * still compiles and stores the values in the wrong columns.
	 */
	public uploadqueuefailed(Long id, String bookmarks, String bookmartrect,
	                         String user, String videopath, String videothumb, String title,
	                         String product, String percent, Boolean isupload) {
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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(String bookmarks) {
		this.bookmarks = bookmarks;
	}

	public String getBookmartrect() {
		return bookmartrect;
	}

	public void setBookmartrect(String bookmartrect) {
		this.bookmartrect = bookmartrect;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getVideothumb() {
		return videothumb;
	}

	public void setVideothumb(String videothumb) {
		this.videothumb = videothumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public Boolean getIsupload() {
		return isupload;
	}

	public void setIsupload(Boolean isupload) {
		this.isupload = isupload;
	}

}
