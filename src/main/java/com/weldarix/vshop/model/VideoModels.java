/*
 * Holds one video's data as mutable private fields with a plain getter and setter per field and no
 * logic between them: each setter overwrites its field and each getter returns it unchanged.
 * Nothing checks or derives values, so a counter may hold a negative number and a string may be
 * null or empty. Accessor names keep the fields' underscores, so bean-style tools see properties
 * such as cover_img and count_views.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field changes it, and instances serialized before then fail to deserialize.
 */
public class VideoModels implements Serializable {

	/**
	 * 视频id
	 */
	private String hashid;
	/**
	 * 视频标题
	 */
	private String title;
	/**
	 * 封面地址
	 */
	private String cover_img;
	/**
	 * 场景名称
	 */
	private String scene_name;
	/**
	 * 时长
	 */
	private int duration;
	/**
	 * 浏览量
	 */
	private int count_views;
	/**
	 * 点喜量
	 */
	private int count_likes;
	/**
	 * 评论量
	 */
	private int count_comments;
	/**
	 * 商品量
	 */
	private int count_products;
	/**
	 * 字幕量
	 */
	private int count_subtitles;
	/**
	 * 身体部位数量
	 */
	private int count_body_parts;
	/**
	 * 低清播放地址
	 */
	private String low_play_url;
	/**
	 * 高清播放地址
	 */
	private String high_play_url;

	/**
	 * 场景id
	 */
	private int scene_id;

	/**
	 * 类别id
	 */
	private int category_id;
	/**
	 * 类别名称
	 */
	private String category_name;

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover_img() {
		return cover_img;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	/**
	 * Returns the duration as a raw int; no unit or range is fixed here.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCount_views() {
		return count_views;
	}

	public void setCount_views(int count_views) {
		this.count_views = count_views;
	}

	public int getCount_likes() {
		return count_likes;
	}

	public void setCount_likes(int count_likes) {
		this.count_likes = count_likes;
	}

	public int getCount_comments() {
		return count_comments;
	}

	public void setCount_comments(int count_comments) {
		this.count_comments = count_comments;
	}

	public int getCount_products() {
		return count_products;
	}

	public void setCount_products(int count_products) {
		this.count_products = count_products;
	}

	public int getCount_subtitles() {
		return count_subtitles;
	}

	public void setCount_subtitles(int count_subtitles) {
		this.count_subtitles = count_subtitles;
	}

	public int getCount_body_parts() {
		return count_body_parts;
	}

	public void setCount_body_parts(int count_body_parts) {
		this.count_body_parts = count_body_parts;
	}

	/**
	 * Low and high play addresses are independent fields: either may be null while the other is
	 * set, and no fallback is chosen between them.
	 */
	public String getLow_play_url() {
		return low_play_url;
	}

	public void setLow_play_url(String low_play_url) {
		this.low_play_url = low_play_url;
	}

	public String getHigh_play_url() {
		return high_play_url;
	}

	public void setHigh_play_url(String high_play_url) {
		this.high_play_url = high_play_url;
	}

	/**
	 * Unset int fields read as 0, so an id of 0 cannot be told apart from one that was never set.
	 */
	public int getScene_id() {
		return scene_id;
	}

	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
