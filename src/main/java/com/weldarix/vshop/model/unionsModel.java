/*
 * Holds one variant's hashid, volumes text and is_soldout flag with plain getters and setters;
 * is_soldout reads 0 and the strings null until set.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class unionsModel implements Serializable {
	private String hashid;
	private String volumes;
	private int is_soldout;

	public int getIs_soldout() {
		return is_soldout;
	}

	public void setIs_soldout(int is_soldout) {
		this.is_soldout = is_soldout;
	}

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public String getVolumes() {
		return volumes;
	}

	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}

}
