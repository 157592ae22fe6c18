/*
 * Keeps the login state in static fields: an application context, the channel name and the last
 * successful result. Calls must go initialize, then setChannel, then login. login returns at once,
 * and the reply is handled later on IMHttpClient's worker thread, so loginResult is volatile to be
 * seen from other threads.
 */
package com.tencent.imsdk.sns.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONException;

import java.util.HashMap;
import java.util.UUID;

/**
 * Login on the channel the game picks. The channel the game names is "Guest": the SDK server gives this device a
 * guest account, which is kept as the login result.
 */
public class IMLogin {
    private static Context context;
    private static String channel;
    private static volatile IMLoginResult loginResult = new IMLoginResult(IMErrorDef.NOLOGIN);
    private static final IMHttpClient httpClient = new IMHttpClient();

    public static void initialize(Context ctx) {
        // The application context is kept, so the static field keeps no activity alive.
        context = ctx.getApplicationContext();
        IMConfig.initialize(context);
    }

    public static void setChannel(String name) {
        channel = name;
    }

    public static void login() {
        if (context == null || channel == null) {
            IMLogger.e("login: initialize and setChannel first");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", channel);
        params.put("deviceId", deviceId());
        params.put("gameId", String.valueOf(IMConfig.getGameId()));
        // E.g. channel "Guest" requests <server>/auth/guest with channel=Guest, the device id and
        // the game id as query parameters.
        httpClient.get(IMConfig.getSdkServerUrl() + "/auth/" + channel.toLowerCase(), params, new IMCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                try {
                    IMLoginResult result = new IMLoginResult(reply);
                    // Only a success replaces the stored result; a failed code leaves the last
                    // good login, or NOLOGIN, in place.
                    if (result.retCode == IMErrorDef.SUCCESS) {
                        loginResult = result;
                    }
                    IMLogger.d("login " + channel + ": " + result.retCode + " " + result.retMsg);
                } catch (JSONException e) {
                    IMLogger.e("login reply is not json: " + reply);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(IMException e) {
                IMLogger.e("login failed: " + e.getMessage());
            }
        });
    }

    /** Never null: before a login its code is NOLOGIN. */
    public static IMLoginResult getLoginResult() {
        return loginResult;
    }

    private static String deviceId() {
        // The id is a random UUID made on first use and then read back from these preferences, so
        // it stays the same across logins until the app's data is cleared; commit writes it before
        // returning.
        SharedPreferences prefs = context.getSharedPreferences("imsdk_login", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
