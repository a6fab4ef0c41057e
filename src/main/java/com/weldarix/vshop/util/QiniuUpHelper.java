/*
 * Lazily creates one shared Qiniu UploadManager on the first call and returns that same instance
 * afterwards.
 */
package com.weldarix.vshop.util;

import com.qiniu.android.storage.UploadManager;

public class QiniuUpHelper {
	static UploadManager uploadManager;
	public static UploadManager getupload(){
		if(uploadManager==null){
			uploadManager=new UploadManager();
		}
		return uploadManager;
	}
}
