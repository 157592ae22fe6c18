/*
 * Queues push tag set and delete requests onto a background looper and sends each one to the
 * server. A caller gets the singleton, calls init once so the background handler exists, then
 * calls setTagRequest or deleteTagRequest with a tag list and a callback. Each call posts a
 * message holding that list and callback. On the handler thread, PushParams is built from the
 * fields accessId, token, account and deviceId plus the current login result, the tags are joined
 * with "|", and the request goes to IMSDKServer. A response handler holding the same callback then
 * reports success or failure to it.
 */
package com.tencent.imsdk.push.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSystem;
import com.tencent.imsdk.framework.request.HttpResponseHandler;
import com.tencent.imsdk.framework.request.IMSDKServer;
import com.tencent.imsdk.push.request.PushDeleteTagRequest;
import com.tencent.imsdk.push.request.PushDeleteTagResponse;
import com.tencent.imsdk.push.request.PushParams;
import com.tencent.imsdk.push.request.PushSetTagRequest;
import com.tencent.imsdk.push.request.PushSetTagResponse;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.net.URLEncoder;
import java.util.List;

public class IMPushManager {
    /**
     * Message codes that HandlerInBG switches on; any other what value is ignored.
     */
    private final int PUSH_HANDLE_SETTAG = 1001;
    private final int PUSH_HANDLE_DELETETAG = 1002;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile IMPushManager instance = null;
    /**
     * Set only by init, so init must run before any tag request is posted.
     */
    private Handler mBgHandler ;

    /**
     * Copied into every request's PushParams; accessId falls back to IMConfig.getXGAppId when
     * empty and is then kept here for later requests.
     */
    protected String accessId = "";
    protected String token = "";
    protected String account = "";
    protected String deviceId = "";

    private IMPushManager() {
    }

    public static IMPushManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (IMPushManager.class) {
                if (instance == null) {
                    instance = new IMPushManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // Looper index 1 from IMSystem; all tag message handling and request building run on that
        // thread, not the caller's.
        Looper bgLooper = IMSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);
    }

    public void setTagRequest(List<String> tagList, IMPushRequestInterface callback) {
        try {
            // An empty list posts nothing, and the callback is never called.
            if (tagList.isEmpty() || tagList.size() == 0) {
                return;
            }
            // obtainMessage takes a pooled Message already targeted at mBgHandler.
            Message msg = mBgHandler.obtainMessage();
            msg.what = PUSH_HANDLE_SETTAG;
            // Each request carries its own callback, so its result reaches its own caller.
            msg.obj = Pair.create(tagList, callback);
            // Returns at once; the handler thread processes messages in the order they were sent.
            mBgHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTagRequest(List<String> tagList, IMPushRequestInterface callback) {
        try {
            if (tagList.isEmpty() || tagList.size() == 0) {
                return;
            }
            Message msg = mBgHandler.obtainMessage();
            msg.what = PUSH_HANDLE_DELETETAG;
            // Same pairing as setTagRequest, so the delete result reaches this caller's callback.
            msg.obj = Pair.create(tagList, callback);
            mBgHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the background looper given to the constructor.
            switch (msg.what) {
                case PUSH_HANDLE_SETTAG:
                    IMLogger.d("IMPushManager PUSH_HANDLE_SETTAG");
                    handleSetTagMessage(msg);
                    break;
                case PUSH_HANDLE_DELETETAG:
                    IMLogger.d("IMPushManager PUSH_HANDLE_DELETETAG");
                    handleDeleteTagMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }


    private void handleDeleteTagMessage(Message msg) {
        try {
            IMLogger.d("IMPushManager handleDeleteTagMessage");
            // The cast holds because only deleteTagRequest posts PUSH_HANDLE_DELETETAG, always
            // with this Pair shape.
            Pair<List<String>, IMPushRequestInterface> request = (Pair<List<String>, IMPushRequestInterface>) msg.obj;
            IMPushRequestInterface callback = request.second;
            PushParams params = new PushParams();
            // Resolves accessId lazily and caches it in the field; if the config has none either,
            // the callback gets onRequestFail before any request is built.
            if (TextUtils.isEmpty(accessId)) {
                accessId = IMConfig.getXGAppId();
            }
            if (TextUtils.isEmpty(accessId)) {
                IMLogger.e("can not get xg accessId");
                callback.onRequestFail();
                return;
            }
            params.iAccessId = accessId;
            IMLogger.d("accessId:" + accessId);


            // token, account and deviceId are sent as last set through the setters, empty strings
            // by default.
            params.sToken = token;
            IMLogger.d("token:" + token);

            params.sAccount = account;
            IMLogger.d("account:" + account);


            params.sDeviceId = deviceId;
            IMLogger.d("deviceId:" + deviceId);


            IMLoginResult loginResult = IMLogin.getLoginResult();
            // A retCode other than SUCCESS is treated as not logged in, and the request fails before any
            // tag is sent.
            if (loginResult.retCode != IMErrorDef.SUCCESS) {
                callback.onRequestFail();
                IMLogger.e("you need login before setTag");
                return;
            }
            // Identity fields come from the login result; the platform is fixed at "2".
            params.mInnerToken = loginResult.guidToken;
            params.mOpenId = loginResult.openId;
            params.mPlatform = "2";
            params.mGameId = String.valueOf(loginResult.gameId);
            params.mChannel = String.valueOf(loginResult.channelId);


            List<String> tagList = request.first;
            // Repeats the caller-side check; an empty list returns here without calling the
            // callback.
            if (tagList.isEmpty() || tagList.size() <= 0){
                return;
            }

            // Puts "|" between items only, e.g. ["a","b","c"] gives "a|b|c", which URLEncoder then
            // turns into "a%7Cb%7Cc".
            String deleteTags = "";
            for (int i=0;i<tagList.size();i++){
                if (i != tagList.size()-1) {
                    deleteTags += tagList.get(i) + "|";
                }else {
                    deleteTags += tagList.get(i);
                }
            }
            IMLogger.d("deleteTags is:"+deleteTags);

            params.mTag = URLEncoder.encode(deleteTags, "UTF-8");

            // Only an empty joined string, such as from a single empty tag, stops here, and the
            // callback is not called.
            if (TextUtils.isEmpty(deleteTags)) {
                return;
            }

            // The handler keeps this request's callback, so the server's answer reaches the right
            // caller.
            PushDeleteTagResponseHandler handler = new PushDeleteTagResponseHandler(callback);
            PushDeleteTagRequest tagRequest = new PushDeleteTagRequest(params, handler);
            IMLogger.d("IMPushManager handleDeleteTagMessage doRequest start");
            // The server's result arrives in PushDeleteTagResponseHandler.onResponse.
            IMSDKServer.getInstance().doRequest(tagRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows handleDeleteTagMessage step by step but posts a PushSetTagRequest with a
     * PushSetTagResponseHandler.
     */
    private void handleSetTagMessage(Message msg) {
        try {
            IMLogger.d("IMPushManager handleSetTagMessage");
            Pair<List<String>, IMPushRequestInterface> request = (Pair<List<String>, IMPushRequestInterface>) msg.obj;
            IMPushRequestInterface callback = request.second;
            PushParams params = new PushParams();
            if (TextUtils.isEmpty(accessId)) {
                accessId = IMConfig.getXGAppId();
            }
            if (TextUtils.isEmpty(accessId)) {
                IMLogger.e("can not get xg accessId");
                callback.onRequestFail();
                return;
            }
            params.iAccessId = accessId;
            IMLogger.d("accessId:" + accessId);


            params.sToken = token;
            IMLogger.d("token:" + token);

            params.sAccount = account;
            IMLogger.d("account:" + account);

            params.sDeviceId = deviceId;

            IMLogger.d("deviceId:" + deviceId);

            IMLoginResult loginResult = IMLogin.getLoginResult();
            // A caller who is not logged in ends here with onRequestFail, before the tags are
            // joined.
            if (loginResult.retCode != IMErrorDef.SUCCESS) {

                IMLogger.e("you need login before setTag");
                callback.onRequestFail();
                return;
            }
            params.mInnerToken = loginResult.guidToken;
            params.mPlatform = "2";
            params.mOpenId = loginResult.openId;
            params.mGameId = String.valueOf(loginResult.gameId);
            params.mChannel = String.valueOf(loginResult.channelId);

            List<String> tagList = request.first;
            if (tagList.isEmpty() || tagList.size() <= 0){
                return;
            }

            // Same "|" join as for delete; a single tag such as ["x"] gives "x" with no separator.
            String setTags = "";
            for (int i=0;i<tagList.size();i++){
                if (i != tagList.size()-1) {
                    setTags += tagList.get(i) + "|";
                }else {
                    setTags += tagList.get(i);
                }
            }
            IMLogger.d("setTags is:"+setTags);

            params.mTag = URLEncoder.encode(setTags, "UTF-8");
            if (TextUtils.isEmpty(setTags)) {
                return;
            }
            PushSetTagResponseHandler handler = new PushSetTagResponseHandler(callback);
            PushSetTagRequest tagRequest = new PushSetTagRequest(params, handler);
            IMLogger.d("IMPushManager handleSetTagMessage doRequest start");
            IMSDKServer.getInstance().doRequest(tagRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values set through these accessors are read on the handler thread when the next request is
     * built.
     */
    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * One instance per request, holding that request's callback.
     */
    private class PushSetTagResponseHandler implements HttpResponseHandler<PushSetTagResponse> {
        private final IMPushRequestInterface callback;

        PushSetTagResponseHandler(IMPushRequestInterface callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(PushSetTagResponse response) {
            // Any code other than IMErrorDef.SUCCESS is reported as a failure to the request's
            // callback.
            if (response.code == IMErrorDef.SUCCESS){
                callback.onRequestSuccess();
            }else {
                callback.onRequestFail();
            }
            // Logged after the callback has run.
            IMLogger.d("IMPushManager PushSetTagResponseHandler response==" + response.toString());
        }
    }

    /**
     * Mirrors PushSetTagResponseHandler for delete responses.
     */
    private class PushDeleteTagResponseHandler implements HttpResponseHandler<PushDeleteTagResponse> {
        private final IMPushRequestInterface callback;

        PushDeleteTagResponseHandler(IMPushRequestInterface callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(PushDeleteTagResponse response) {

            // Only IMErrorDef.SUCCESS counts as success; any other code goes to onRequestFail.
            if (response.code == IMErrorDef.SUCCESS){
                callback.onRequestSuccess();
            }else {
                callback.onRequestFail();
            }
            IMLogger.d("IMPushManager PushDeleteTagResponseHandler response==" + response.toString());
        }
    }
}
