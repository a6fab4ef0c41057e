/*
 * Groups three parts of a user record, detial, token and count, as references that start null;
 * getters return the same stored instances, not copies.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class userModel implements Serializable {
	private detials detial;
	private tokens token;
	private counts count;
	public detials getDetial() {
		return detial;
	}
	public void setDetial(detials detial) {
		this.detial = detial;
	}
	public tokens getToken() {
		return token;
	}
	public void setToken(tokens token) {
		this.token = token;
	}
	public counts getCount() {
		return count;
	}
	public void setCount(counts count) {
		this.count = count;
	}
}
