package com.tencent.imsdk.tool.etc;

import android.util.Log;

/**
 * The SDK's logger: every line goes to android.util.Log under one tag.
 */
public class IMLogger {
    public static final String TAG = "IMSDK";

    /**
     * String.valueOf logs a null message as "null" and does not throw.
     */
    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
