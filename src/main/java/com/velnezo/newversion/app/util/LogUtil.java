package com.velnezo.newversion.app.util;

import android.util.Log;

/**
 * Log output under one tag.
 */
public class LogUtil {

	private static final String TAG = "velnezo";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
