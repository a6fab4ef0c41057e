/*
 * Serializable holder for one video's listing data: a string id, title, cover, two label names and
 * a status, an int duration, and six int counters. Every accessor simply reads or writes its field
 * with no checks, so negative counts or null strings pass through unchanged. No serialVersionUID
 * is declared, so the JVM derives one from the class shape, and any field change alters it.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class MyVideoModel implements Serializable {

	private String hashid;//唯一标示
	private String title;//视频描述
	private String cover_img;//默认封面
	private String category_name;//分类标签
	private String scene_name;//应用场景标签
	/**
	 * Plain int; this class does no unit conversion on it.
	 */
	private int duration;//时间长度
	private String status;//状态
	
	/**
	 * The six counters default to 0 when never set, so a 0 cannot tell "none" from "not supplied".
	 */
	private int count_views;//浏览数
	private int count_likes;//喜欢数
	private int count_comments;//评论数
	private int count_products;//产品数
	private int count_subtitles;//字幕数
	private int count_body_parts;//身体部位数
	
	public void setHashid(String hashid) {
		this.hashid = hashid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setCount_views(int count_views) {
		this.count_views = count_views;
	}
	public void setCount_likes(int count_likes) {
		this.count_likes = count_likes;
	}
	public void setCount_comments(int count_comments) {
		this.count_comments = count_comments;
	}
	public void setCount_products(int count_products) {
		this.count_products = count_products;
	}
	public void setCount_subtitles(int count_subtitles) {
		this.count_subtitles = count_subtitles;
	}
	public void setCount_body_parts(int count_body_parts) {
		this.count_body_parts = count_body_parts;
	}
	public String getHashid() {
		return hashid;
	}
	public String getTitle() {
		return title;
	}
	public String getCover_img() {
		return cover_img;
	}
	public String getCategory_name() {
		return category_name;
	}
	public String getScene_name() {
		return scene_name;
	}
	public int getDuration() {
		return duration;
	}
	public String getStatus() {
		return status;
	}
	public int getCount_views() {
		return count_views;
	}
	public int getCount_likes() {
		return count_likes;
	}
	public int getCount_comments() {
		return count_comments;
	}
	public int getCount_products() {
		return count_products;
	}
	public int getCount_subtitles() {
		return count_subtitles;
	}
	public int getCount_body_parts() {
		return count_body_parts;
	}

}
