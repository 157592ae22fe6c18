/*
 * Entry point: onCreate loads the manifest settings and records the activity in IMSystem, so it
 * must run before code that reads either of them.
 */
package com.tencent.imsdk.api;

import android.app.Activity;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

/**
 * The SDK's entry: onCreate gives it the game's activity.
 */
public class IMSDKApi {
    public static void onCreate(Activity activity) {
        IMConfig.initialize(activity);
        IMSystem.getInstance().activity = activity;
    }

    public static class Login {
        public static IMLoginResult getLoginResult() {
            return IMLogin.getLoginResult();
        }
    }
}
