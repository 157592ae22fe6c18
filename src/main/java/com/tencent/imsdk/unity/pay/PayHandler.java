package com.tencent.imsdk.unity.pay;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The pay thread: PayHelper runs the pay layer's calls here, one after another.
 */
public class PayHandler {
	private static Handler handler;

	/**
	 * Synchronized, so concurrent first calls start only one thread. The thread is never quit
	 * here.
	 */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("IMPay");
			thread.start();
			// getLooper blocks until the thread has its looper.
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
