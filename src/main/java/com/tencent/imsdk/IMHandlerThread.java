/*
 * Starts one shared background looper on first request. The method is synchronized so racing
 * callers get the same handler, and posted work runs one task at a time, in order.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the SDK's work.
 */
public class IMHandlerThread {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("IMHandlerThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
