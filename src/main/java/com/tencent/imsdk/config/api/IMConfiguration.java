package com.tencent.imsdk.config.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.config.PropertyManager;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.HashMap;

public class IMConfiguration {

    private  static PropertyManager propertyManager = null;
    /**
     * Built once when the class loads, so the server URL read from IMConfig at that moment is kept
     * for the life of the process.
     */
    private final  static String CONFIGURATION_URL = IMConfig.getSdkServerUrl() + "/conf/get";
    private static IMHttpClient imHttpClient = null;

    /**
     * Initialized property manager
     * @param mContext
     */
    public static void initialize(Context mContext) {
        // Calling initialize again replaces the manager with a fresh one.
        propertyManager = new PropertyManager();
        propertyManager.initialize(mContext);
    }

    /**
     * Save the value of the key to the local database
     * If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     * @param key
     * @param value
     */
    public static void save(String key, String value) {
        if (needInitializeFirst()) {
            propertyManager.save(key, value);
        }

    }

    /**
     * Update the value of the key to the local database
     * If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     * @param key
     * @param value
     */
    public static void update(String key, String value) {
        if (needInitializeFirst()) {
            propertyManager.update(key, value);
        }
    }

    /**
     * Find the string value of the key. It can only be used when the method of IMConfiguration#save is called.
     * If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     * @param key
     * @return
     */
    public static String getValueByKey(String key) {
        return getValueByKey(key, "");
    }

    /**
     * Find the string value of the key. It can only be used when the method of IMConfiguration#save is called.
     * If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     * If empty, the default value is returned
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getValueByKey(String key, String defaultValue) {
        if (needInitializeFirst()) {
            // An empty or null stored value counts as absent, so the caller gets defaultValue
            // back; the one-argument overload therefore returns "" for both a missing key and an
            // empty stored value.
            String tmp = propertyManager.find(key);
            if (!TextUtils.isEmpty(tmp)) {
                defaultValue = tmp;
            }
        }
        return defaultValue;
    }

    /**
     *  Save all data to a local database
     *  If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     * @param valueMap The configuration value to be saved
     * @param isAppend Save mode, true: append save, false: overwrite save
     */
    public static void saveAll(HashMap<String, String> valueMap, boolean isAppend) {
        if (needInitializeFirst()) {
            propertyManager.batchSave(valueMap, isAppend);
        }
    }

    /**
     * Update configuration
     * If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     */
    public static void updateConfiguration() {
        updateConfiguration(null);
    }

    /**
     * Update configuration
     * If you need to initiate, you need to call the {@link IMConfiguration#initialize} method
     * @param callback This is a callback for requesting the configuration return value
     */
    public static void updateConfiguration(final IMCallback<HashMap<String, String>> callback) {

        if (needInitializeFirst()) {
            // The HTTP client is created lazily on the first update and then reused for every
            // later request.
            if (imHttpClient == null) {
                imHttpClient = new IMHttpClient();
                imHttpClient.initialize();
            }

            imHttpClient.get(CONFIGURATION_URL, null, new IMCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // The reply is stored whether or not a callback is given.
                    HashMap<String, String> configs = propertyManager.handleJsonString(s);
                    if (callback != null) {
                        callback.onSuccess(configs);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(IMException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }

    }

	/*
	 * Returns true if initialize has been called, otherwise logs an error
	 */

    private static boolean needInitializeFirst() {
        // Every public entry point goes through this check, so a call made before initialize only
        // logs an error and does nothing, or returns the default value.
        if (propertyManager == null) {
            IMLogger.e("Need execute initialize first");
            return false;
        }
        return true;
    }
}
