/*
 * Holds two per-user flags for a video as ints; both read 0 until their setters are called, and no
 * value is range-checked.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class VideoUserModel implements Serializable{
	/**
	 * 是否点赞过
	 */
	private int is_like;
	/**
	 * 是否评论过
	 */
	private int is_comment;

	public int getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(int is_comment) {
		this.is_comment = is_comment;
	}

	public int getIs_like() {
		return is_like;
	}

	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}
	
}
