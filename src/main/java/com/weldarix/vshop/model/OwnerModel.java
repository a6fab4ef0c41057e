/*
 * Serializable record of one user's id, nickname and avatar URL; setters and getters pass values
 * through unchanged, and each reads null until set.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class OwnerModel implements Serializable {
	private String hashid;//用户唯一标志
	private String nickname;//昵称显示
	private String avatar_url;//头像地址
	
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getHashid() {
		return hashid;
	}
	public void setHashid(String hashid) {
		this.hashid = hashid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
