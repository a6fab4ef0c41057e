/*
 * Holds a status code and message, filled by Gson from the JSON keys StatusCode and StatusMessage
 * or built directly by DataManager.
 */
package com.weldarix.vshop.datacenter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusInfo implements Serializable {
	public static final String TAG = "StatusInfo";
	private static final long serialVersionUID = 8845701566909157150L;
	public static final int API_CODE_SUCCESS = 1;
	public static final int VOLLEY_ERR = -2;
	public static final int JSON_ERR = -1;
	public static final int NETWORK_ERR = -3;

	/**
	 * Differs from API_CODE_SUCCESS (1): a server success is 0, so each check must compare against
	 * the matching constant.
	 */
	public static final int SERVER_CODE_SUCCESS = 0;
	public  static final int SERVER_CODE_CLIENT_LOW = 80;
	public static final int SERVER_CODE_CLINET = 81;
	public static final int SERVER_CODE_CONFIG = 82;
	public static final int SERVER_CODE_AUTH = 83;
	public static final int SERVER_CODE_SERVER = 99;

	@SerializedName("StatusCode")
	public int code;

	@SerializedName("StatusMessage")
	public String message;
 
	public StatusInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Leaves code at 0 and message null, and that 0 equals SERVER_CODE_SUCCESS.
	 */
	public StatusInfo() {

	}
 
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
 
}
