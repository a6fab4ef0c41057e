/*
 * Routes each DataRepeater either to the cache or to RequestManager, then hands the filled-in
 * repeater to one ResponseListener. A pull with a non-empty cache key tries CacheManager first and
 * falls back to the server on a miss; pushes and keyless pulls go straight to the server. Replies
 * return through receiveServer, which may cache them before it notifies the listener.
 */
package com.weldarix.vshop.datacenter;

import android.content.Context;
import android.text.TextUtils;

import com.weldarix.vshop.datacenter.cachemanager.CacheManager;
import com.weldarix.vshop.datacenter.requestmanager.RequestManager;

public class DataManager {
	public static final String TAG = "DataManager";

	public interface ResponseListener {
		void requestDone(DataRepeater rpt);
	}

	private Context context;
	private String reqTag;
	private ResponseListener listener;

	public void setListener(ResponseListener lis) {
		listener = lis;
	}

	public DataManager(Context contex, ResponseListener listener, String tag) {
		this.context = contex;
		this.listener = listener;
		this.reqTag = tag;
	}

	public Context getContext() {
		return context;
	}

	public String getReqTag() {
		return reqTag;
	}

	public void sendRequest(DataRepeater rpt) {
	    if(rpt.getRequestType() == DataRepeater.RequestType.PullData &&
	            !TextUtils.isEmpty(rpt.getCacheKey())){
            requestCache(rpt);
        }else {
	        requestServer(rpt);
        }
	}

	/**
	 * Caches first, then notifies; caching needs both a non-empty update source and saveCache set
	 * to true.
	 */
	public void receiveServer(DataRepeater rpt) {

		if(!TextUtils.isEmpty(rpt.getUpdateDataSource())
				&& rpt.getSaveCache()){
			CacheManager.getCacheManager().saveCache(rpt);
		}
		responseToView(rpt);
	}

	private void requestServer(DataRepeater rpt) {
		rpt.setResponseType(DataRepeater.ResponseType.ServerData);
		Boolean haveNetwork = false;
		if(haveNetwork){
			rpt.setIsResponseSuccess(false);
			StatusInfo mStatusInfo = new StatusInfo(StatusInfo.NETWORK_ERR,
					"网络连接出错");
			rpt.setStatusInfo(mStatusInfo);
			responseToView(rpt);
		}else{
			// Passes this manager so the request layer can report back through receiveServer.
			RequestManager.getRequestManager().doRequest(rpt, this);
		}

	}

	private void requestCache(DataRepeater rpt) {
		rpt.setResponseType(DataRepeater.ResponseType.CacheData);
		String cacheString = CacheManager.getCacheManager().getCache(rpt);
		if (!TextUtils.isEmpty(cacheString)
				&& cacheString != null) {
			rpt.setIsResponseSuccess(true);
			rpt.setResponseValue(cacheString);
			StatusInfo mStatusInfo = new StatusInfo(StatusInfo.API_CODE_SUCCESS,
					"成功");
			rpt.setStatusInfo(mStatusInfo);
			responseToView(rpt);
		} else {
			// On a miss, requestServer resets responseType to ServerData, so the listener can tell
			// which source answered.
			requestServer(rpt);
		}
	}

	private void responseToView(DataRepeater rpt) {
		// With no listener set, the result is dropped without notice.
		if (listener != null) {
			listener.requestDone(rpt);
		}

	}
}
