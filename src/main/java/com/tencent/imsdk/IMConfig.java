/*
 * Reads the app's manifest meta-data once and hands its values out as strings, so initialize must
 * run before any getter. Until it does, or while the package lookup fails, each getter logs an
 * error and returns an empty string.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * The SDK's settings, read from the application's meta-data in the manifest.
 */
public class IMConfig {
    /**
     * Set on the first successful initialize. It stays null after a failed lookup, so a later call
     * tries again.
     */
    private static Bundle metaData;

    public static synchronized void initialize(Context context) {
        if (metaData != null || context == null) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            IMLogger.e("can not read meta-data: " + e.getMessage());
        }
    }

    private static String getString(String key) {
        if (metaData == null) {
            IMLogger.e("IMConfig is not initialized, " + key + " is empty");
            return "";
        }
        Object value = metaData.get(key);
        // String.valueOf is needed because Android keeps numeric meta-data as numbers: a value of
        // 1234 comes back as the string "1234".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getSdkServerUrl() {
        return getString("IMSDK_SERVER_URL");
    }

    public static String getPushServerUrl() {
        return getString("IMSDK_PUSH_SERVER_URL");
    }

    public static String getXGAppId() {
        return getString("IMSDK_XG_APP_ID");
    }

    public static String getFeedbackGameId() {
        return getString("IMSDK_FEEDBACK_GAME_ID");
    }

    public static int getGameId() {
        try {
            return Integer.parseInt(getString("IMSDK_GAME_ID"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
