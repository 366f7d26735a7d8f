// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: debug logging
// through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * Every message uses this fixed tag, where xUtils builds the tag from the calling class and
     * method.
     */
    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
