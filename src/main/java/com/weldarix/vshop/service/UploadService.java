/*
 * Uploads queued videos one at a time: a start carrying an "output" file path and "title" first
 * asks the server for an upload token at "/qiniu/tokens", then sends the file through the Qiniu
 * UploadManager, then PUTs the draft details to "/videos/<id>". requestDone handles both server
 * replies and tells them apart by request tag, while the fields token, title and data carry state
 * between the steps. The head of the queue is always index 0 of uploadqueueDaoHelper's data. After
 * success or failure the service starts itself again with the next entry, and it reports progress
 * and queue changes over EventBus.
 */
package com.weldarix.vshop.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.UploadEvent;
import com.weldarix.vshop.event.UploadProgressEvent;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.Tools;
import com.weldarix.vshop.util.exception.AppException;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.AsyncRun;
import com.qiniu.android.utils.UrlSafeBase64;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service implements DataManager.ResponseListener {

	private String TAG = "UploadService";
	uploadNotification notification;
	public UploadService() {
	}

	private DataManager mDataManager;
	private DataRepeater mDataRepeater;

	private String token;
	private String title;
	private String data;
	/**
	 * Built lazily on the first upload and reused, since later startService calls reach this same
	 * running instance.
	 */
	private UploadManager uploadManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			updateIntent = new Intent(this, MyVideoActivity.class);
			// The PendingIntent opens MyVideoActivity from the notification, and the
			// FLAG_IMMUTABLE mutability flag is required by newer Android versions.
			PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
			notification=new uploadNotification(this, updatePendingIntent , 1);

			// Starts without an "output" extra do nothing, and a null intent throws into the empty
			// catch, so only a given path begins the chain.
			if(intent.getStringExtra("output")!=null){
				data =intent.getStringExtra("output");
				title =intent.getStringExtra("title");
				requestUpToken();
			}
		}catch(Exception e){

		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void requestUpToken() {
		mDataManager = new DataManager(this, this, getTAG());
		// The tag is set without the suffix so that requestDone can match it exactly.
		mDataRepeater = new DataRepeater("/qiniu/tokens" + StringUtil.common());
		mDataRepeater.setRequestTag("/qiniu/tokens");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
	}

	public String getTAG() {
		return TAG;
	}

	@Override
	public void requestDone(DataRepeater rpt) {
		if (rpt.getIsResponseSuccess()) {
			// Only the details PUT carries this template tag, and every other successful reply is
			// read as the token response.
			if (rpt.getRequestTag().equals("/videos/%1$s")) {
				uploadVideoDone();
				MisiHelper.toast(rpt.getResponseValue());
			} else {
				try {
					JSONObject jo = new JSONObject(rpt.getResponseValue());
					String tokens = jo.getString("tokens");
					// getString returns the nested value as text whether "tokens" holds an object
					// or a string, so both parse here.
					JSONObject jo2 = new JSONObject(tokens);
					token = jo2.getString("token");
					uploadfile();
				} catch (Exception e) {
					// A parse failure only shows a toast and does not advance the queue, so the
					// chain halts here.
					AppException.newException(AppException.ERR_TYPE.DATA, e)
							.toastErr();
				}
			}
		} else {
			// A failed token request or details PUT moves the head to the failed list, as a failed
			// upload does, so the queue goes on.
			moveHeadToFailed();
		}
	}

	private void moveHeadToFailed() {
		MisiHelper.toast("上传失败");
		// Take the failed entry before removing it from the queue; the conversion stores it in the
		// failed list.
		uploadqueue failed = (uploadqueue) uploadqueueDaoHelper.getInstance().getAllData().get(0);
		uploadqueueDaoHelper.getInstance().deleteQueue(failed);
		StringUtil.uploadqueue2uploadqueuefailed(failed);
		uploadnext();
		EventBus.getDefault().post(UploadEvent.REUPLOAD_EVENT);
	}

	private void uploadfile() {
		String key = "dfd";
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:title", title);
		params.put("x:owner_hashid",MisiHelper.getuser().getDetial().getHashid());
		if (uploadManager == null) {
			try {
				// The host can be overridden with the "vshop.upload" system property, and the same
				// address is used as both the primary and the backup upload address.
				String host = System.getProperty("vshop.upload", "http://upload.qiniu.com");
				Zone zone = new Zone(new ServiceAddress(host), new ServiceAddress(host));
				uploadManager = new UploadManager(new Configuration.Builder().zone(zone)
						.recorder(new FileRecorder(getFilesDir() + "/QiniuAndroid"), new KeyGenerator() {
					@Override
					public String gen(String key, File file) {
						// The hash of key, path and modification time gives the same file the same
						// progress record, so an interrupted upload can resume. If hashing fails,
						// the timestamp name cannot match any earlier record.
						String path = key + ":" + file.getAbsolutePath() + ":" + file.lastModified();
						String recorderName = System.currentTimeMillis() + ".progress";
						try {
							recorderName = UrlSafeBase64.encodeToString(Tools.sha1(path)) + ".progress";
						} catch (NoSuchAlgorithmException e) {
							Log.e("QiniuLab", e.getMessage());
						} catch (UnsupportedEncodingException e) {
							Log.e("QiniuLab", e.getMessage());
						}
						return recorderName;
					}
				}).build());
			} catch (IOException e) {
				Log.e("QiniuLab", e.getMessage());
			}
		}

		// Passes an empty mime type and no CRC check, and the cancellation signal always answers
		// false, so uploads run to completion or error.
		UploadOptions options = new UploadOptions(params, "", false,
				new UpProgressHandler() {
					public void progress(String key, double percent) {
						updateStatus(percent);
					}
				}, new UpCancellationSignal() {
					public boolean isCancelled() {
						return false;
					}
				});

		uploadManager.put(data, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
										 JSONObject res) {
						io.vov.vitamio.utils.Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
						try {
							// Only a reply with "status" equal to 1 counts as success, and its
							// "data" becomes the video id in the PUT path.
							if (res != null && res.optInt("status")==1) {
								requestUpsubandpro(res.getString("data"));
							} else {
								// Wrapped because moveHeadToFailed reads index 0 and would throw
								// on an empty queue.
								try{
									moveHeadToFailed();
								}catch(Exception e){
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, options);
	}

	private void requestUpsubandpro(String data) {
		uploadnext(data);
	}

	private void uploadnext(String data) {
		mDataManager = new DataManager(this, this, getTAG());
		// For example, id "abc" gives the path "/videos/abc", while the tag keeps the template for
		// matching in requestDone.
		mDataRepeater = new DataRepeater(String.format("/videos/%1$s",data));
		mDataRepeater.setRequestTag("/videos/%1$s");
		mDataRepeater.setBody(StringUtil.put_video_subandpro(uploadqueueDaoHelper.getInstance().getUploaddraft()));
		mDataRepeater.setMethod("PUT");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
	}

	public void uploadVideoDone() {
		// The head must be deleted before uploadnext, so that index 0 then names the next entry.
		deletequeue();
		uploadnext();
	}

	public  void uploadnext(){
		List<uploadqueue> queue = uploadqueueDaoHelper.getInstance().getAllData();
		if(queue.size()!=0){
			uploadqueue up=queue.get(0);
			// Marks the entry as uploading and saves it, then restarts this service with the
			// entry's path, which triggers a new token request.
			up.setIsupload(true);
			uploadqueueDaoHelper.getInstance().addData(up);
			EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
			Intent intent = new Intent(this, UploadService.class);
			intent.putExtra("output",queue.get(0).getVideopath());
			intent.putExtra("title",queue.get(0).getTitle());
			startService(intent);
		}else{
			// The event is still posted on an empty queue so listeners can refresh.
			EventBus.getDefault().post(UploadEvent.UPLOAD_EVENT);
		}
	}

	private void deletequeue() {
		List<uploadqueue> queue = uploadqueueDaoHelper.getInstance().getAllData();
		uploadqueueDaoHelper.getInstance().deleteQueue(queue.get(0));
	}

	private void updateStatus(final double percentage) {
		// AsyncRun posts the event onto the main thread.
		AsyncRun.run(new Runnable() {
			@Override
			public void run() {
				// The SDK reports a fraction from 0 to 1, and the cast truncates it, so 0.456
				// becomes 45.
				int percent = (int)(100 * percentage);
				UploadProgressEvent event=new UploadProgressEvent();
				event.setPercent(percent);
				EventBus.getDefault().post(event);
			}
		});
	}
}
