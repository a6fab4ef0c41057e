/*
 * Routes logging through one constant switch; while DEBUG is false, d, e and print output nothing.
 */
package com.weldarix.vshop.util;

import android.util.Log;

public class LogWrapper {
	
	private static final boolean DEBUG = false;
	
	public final static String TAG = LogWrapper.class.getSimpleName();
	
	public static void d(String tag, String message) {
		if(isNeedLog()){
			Log.d(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if(isNeedLog()){
			Log.e(tag, message);
		}
	}
	
	public static void print(Object o) {
		if(isNeedLog()){
			System.out.println(o);
		}
	}
	
	/**
	 * Single check read by every logging method here.
	 */
	public static boolean isNeedLog(){		
		return DEBUG;
	}
}
