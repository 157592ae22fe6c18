package com.tencent.imsdk.pay.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The pay layer's handler on the main thread.
 */
public class IMPayManager {
	/**
	 * Created when the class loads, so getInstance needs no lock.
	 */
	private static final IMPayManager instance = new IMPayManager();
	/**
	 * Runnables posted here run on the main thread, whatever thread posts them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static IMPayManager getInstance() {
		return instance;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}
}
