/*
 * Carries one request's settings out and its result back. Callers set the URL, parameters, type,
 * cache options and timeout. DataManager and the request layer then fill in the success flag,
 * response text, response type and StatusInfo on the same object before handing it to the
 * listener. It implements Serializable, so every non-transient field value must itself be
 * serializable for the object to be written out.
 */
package com.weldarix.vshop.datacenter;

import java.io.Serializable;
import java.util.Map;

public class DataRepeater implements Serializable{
	public static final String TAG = "DataRepeater";
	/**
	 * Fixed explicitly so that serialized instances still deserialize after compatible field
	 * changes; changing this value stops earlier instances from being read.
	 */
	private static final long serialVersionUID = 1520758392304974022L;

	public enum RequestType {
		PushData, PullData
	}
	public enum ResponseType {
		CacheData, ServerData
	}

	private String requestUrl;
	private String requestTag;
	/**
	 * Null until set; the setter keeps the caller's map by reference, so later changes to that map
	 * show through.
	 */
	private Map<String, String> requestParameter;
	private RequestType requestType;
	private Boolean isAuth;
	private String cacheKey;
	private int timeOut;
	private Boolean saveCache;
	private Boolean clearCache;
	private long cacheValidTime;
	private Boolean isResponseSuccess;
	private String responseValue;
	private ResponseType responseType;
	private StatusInfo statusInfo;
	/**
	 * DataManager.receiveServer caches a server reply only when this is non-empty and saveCache is
	 * true.
	 */
	private String updateDataSource;
	private boolean isUpateVersion ;
	private String method;
	private String body; 

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isUpateVersion() {
		return isUpateVersion;
	}

	public void setIsUpateVersion(boolean isUpateVersion) {
		this.isUpateVersion = isUpateVersion;
	}
 

	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public String getRequestTag() {
		return requestTag;
	}
	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}
	public Map<String, String> getRequestParameter() {
		return requestParameter;
	}
	public void setRequestParameter(Map<String, String> requestParameter) {
		this.requestParameter = requestParameter;
	}
	public RequestType getRequestType() {
		return requestType;
	}
	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}
	public String getCacheKey() {
		return cacheKey;
	}
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}


	public Boolean getSaveCache() {
		return saveCache;
	}
	public void setSaveCache(Boolean saveCache) {
		this.saveCache = saveCache;
	}
	public Boolean getClearCache() {
		return clearCache;
	}
	public void setClearCache(Boolean clearCache) {
		this.clearCache = clearCache;
	}
	public long getCacheValidTime() {
		return cacheValidTime;
	}
	public void setCacheValidTime(long cacheValidTime) {
		this.cacheValidTime = cacheValidTime;
	}
	public Boolean getIsResponseSuccess() {
		return isResponseSuccess;
	}
	public void setIsResponseSuccess(Boolean isResponseSuccess) {
		this.isResponseSuccess = isResponseSuccess;
	}
	public String getResponseValue() {
		return responseValue;
	}
	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}
	public ResponseType getResponseType() {
		return responseType;
	}
	public void setResponseType(ResponseType responseType) {
		this.responseType = responseType;
	}
	public StatusInfo getStatusInfo() {
		return statusInfo;
	}
	public void setStatusInfo(StatusInfo statusInfo) {
		this.statusInfo = statusInfo;
	}
	public String getUpdateDataSource() {
		return updateDataSource;
	}
	public void setUpdateDataSource(String updateDataSource) {
		this.updateDataSource = updateDataSource;
	}
	/**
	 * The defaults describe a plain server pull. PullData with an empty cacheKey makes
	 * DataManager.sendRequest skip the cache unless a key is set later, saveCache false keeps
	 * replies out of the cache, and timeOut is 15 * 1000 = 15000.
	 */
	public DataRepeater(String url) {
		this.requestUrl = url;
		this.requestTag = null;
		this.requestParameter = null;
		this.requestType = RequestType.PullData;
		this.isAuth = false;
		this.timeOut = 15 * 1000;
		this.cacheKey = "";
		this.saveCache = false;
		this.clearCache = false;
		this.cacheValidTime = 0L;
		// Starts as false, so an untouched repeater never reads as a success.
		this.isResponseSuccess = false;
		this.responseValue = null;
		// ServerData by default; DataManager overwrites it each time it routes the request.
		this.responseType = ResponseType.ServerData;
		this.statusInfo = null;
		this.updateDataSource = null;
		this.isUpateVersion = false;
		this.method = "";
		this.body = ""; 
	}
	public Boolean getIsAuth() {
		return isAuth;
	}
	public void setIsAuth(Boolean isAuth) {
		this.isAuth = isAuth;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
