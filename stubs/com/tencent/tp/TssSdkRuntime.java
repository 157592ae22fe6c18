/*
 * Stand-in for the protection SDK's runtime: holds the application context that the SDK's init gives it.
 */
package com.tencent.tp;

import android.content.Context;

public class TssSdkRuntime {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getPackageName() {
		return appContext == null ? null : appContext.getPackageName();
	}
}
