/*
 * Process-wide singleton. It holds the activity that IMSDKApi.onCreate stores and hands out
 * loopers of background threads, made lazily, one per index and kept for reuse.
 */
package com.tencent.imsdk.api;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

/**
 * The activity the SDK was created with, and background loopers by index.
 */
public class IMSystem {
    private static final IMSystem instance = new IMSystem();
    private final HashMap<Integer, HandlerThread> threads = new HashMap<Integer, HandlerThread>();
    Activity activity;

    public static IMSystem getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public synchronized Looper getLooper(int index) {
        HandlerThread thread = threads.get(index);
        if (thread == null) {
            thread = new HandlerThread("IMSystem-" + index);
            thread.start();
            threads.put(index, thread);
        }
        // HandlerThread.getLooper waits until the thread started above has its looper ready, so
        // callers get a usable looper.
        return thread.getLooper();
    }
}
