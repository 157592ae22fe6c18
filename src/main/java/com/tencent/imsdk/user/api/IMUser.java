/*
 * Sends profile requests for the logged-in player to the SDK server and hands the outcome to a
 * listener. get and update both go through request, which checks the login, builds the parameters
 * from the login result and calls the shared HTTP client; each success or error reaches the
 * listener through deliver.
 */
package com.tencent.imsdk.user.api;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.user.base.IMUserInfo;
import com.tencent.imsdk.user.base.IMUserInfoResult;

import org.json.JSONException;

import java.util.HashMap;

/**
 * The logged-in player's profile on the SDK server: get and update it; each result goes to the listener that was
 * set when the request was made.
 */
public class IMUser {
    protected static Context currentContext;
    private static IMUserListener listener;
    private static final IMHttpClient httpClient = new IMHttpClient();

    public static boolean initialize(Context context) {
        if (context == null) {
            IMLogger.e("Context should not be null");
            return false;
        }
        currentContext = context;
        IMConfig.initialize(context);
        return true;
    }

    public static void setListener(IMUserListener userListener) {
        listener = userListener;
    }

    public static void get() {
        request("/user/get", null);
    }

    public static void update(IMUserInfo userInfo) {
        try {
            // The profile travels as its JSON text in the userInfo parameter; a serialisation
            // failure is reported as SYSTEM and no request is made.
            request("/user/update", userInfo.toJSONString());
        } catch (JSONException e) {
            deliver(listener, new IMUserInfoResult(IMErrorDef.SYSTEM, IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage()));
        }
    }

    private static void request(String path, String userInfo) {
        // The listener is captured now, so a setListener call made while the reply is in flight
        // does not change who receives it.
        final IMUserListener target = listener;
        IMLoginResult loginResult = IMLogin.getLoginResult();
        // Without a successful login no request is made; the listener gets NOLOGIN at once.
        if (loginResult.retCode != IMErrorDef.SUCCESS) {
            deliver(target, new IMUserInfoResult(IMErrorDef.NOLOGIN, IMErrorDef.getErrorString(IMErrorDef.NOLOGIN)));
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iOpenid", loginResult.openId);
        params.put("sInnerToken", loginResult.guidToken);
        // The channel id goes as decimal text, e.g. 5 becomes "5".
        params.put("iChannel", "" + loginResult.channelId);
        if (userInfo != null) {
            params.put("userInfo", userInfo);
        }
        httpClient.get(IMConfig.getSdkServerUrl() + path, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                try {
                    // The reply text is parsed as a result; text that fails to parse becomes a
                    // SYSTEM result carrying the parser's message.
                    deliver(target, new IMUserInfoResult(reply));
                } catch (JSONException e) {
                    deliver(target, new IMUserInfoResult(IMErrorDef.SYSTEM, IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage()));
                }
            }

            // A cancelled request sends nothing to the listener.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(IMException e) {
                deliver(target, new IMUserInfoResult(e.errorCode, e.getMessage()));
            }
        });
    }

    private static void deliver(IMUserListener target, IMUserInfoResult result) {
        // With no listener set, the result is dropped after an error log.
        if (target == null) {
            IMLogger.e("setListener should be executed before this method");
        } else {
            target.onUser(result);
        }
    }
}
