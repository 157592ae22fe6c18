/*
 * Stand-in for the crash-report service: init logs its settings, the test crashes log that they were
 * asked for, and testJavaCrash throws as the real one crashes the app. Nothing is sent anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	public static final String TAG = "CrashReport";

	public static class UserStrategy {
		public String appVersion;

		public UserStrategy(Context context) {
		}

		public void setAppVersion(String version) {
			appVersion = version;
		}
	}

	public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
		Log.i(TAG, "initCrashReport " + id + " version " + userStrategy.appVersion + " debug " + debug);
	}

	public static void testJavaCrash() {
		Log.i(TAG, "testJavaCrash");
		throw new RuntimeException("This Crash create for Test! You can go to the crash report to see it");
	}

	public static void testANRCrash() {
		Log.i(TAG, "testANRCrash");
	}

	/**
	 * Only logs; in Bugly this crashes the app natively.
	 */
	public static void testNativeCrash() {
		Log.i(TAG, "testNativeCrash");
	}
}
