/*
 * Stand-in for the platform SDK's wrapper: it only records the activity it is initialised with.
 */
package com.tencent.msdkwrap;

import android.app.Activity;
import android.util.Log;

public class MSDKWrapper {
	public static Activity activity;

	public static void init(Activity act) {
		activity = act;
		Log.i("MSDKWrapper", "init " + act.getClass().getName());
	}
}
