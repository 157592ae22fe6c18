/*
 * Implements the Facebook login channel. It drives the Facebook SDK login through a proxy activity
 * and turns the resulting access token into an IMLoginResult. When asked, it first trades the
 * token with a server for a guid, then saves the result in SQLite under a per-class key.
 * loginWithPermission clears the old state and starts a proxy task: onPreProxy registers the
 * callback, onPostProxy launches the login, and the activity result is forwarded to the static
 * callbackManager that initialize creates. That callback either builds the result locally or calls
 * getGuidData. Binding runs bindChannel, then loginFacebookForBind when needed, then
 * sendBindRequest, all sharing the loginResult field.
 */
package com.tencent.imsdk.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FacebookLogin<br>
 * Login Channel: Facebook<br>
 */
public class FacebookLogin extends IMLoginBase {

    /**
     * Key under which this channel's result is saved, read and cleaned in SQLite. Using the fully
     * qualified class name keeps each channel class's saved data separate.
     */
    private final String SQLITE_CHANNEL_KEY = FacebookLogin.class
            .getName();

    /**
     * Channel name written into every result this class builds through setChannelLoginData.
     */
    private final String CHANNEL = "Facebook";
    /**
     * Channel id sent as iChannel or iBindChannel to the server. sendBindRequest also compares the
     * bind response's channelId against this value.
     */
    private final int CHANNEL_ID = 1;

    /**
     * True only between strictLogin and the next getGuidData call. While set, getGuidData uses the
     * strict URL and maps server code -258 to NEEDUSERDATA.
     */
    private boolean strictLoginFlag = false;

    /**
     * Shared by every proxy task in this class. Each one forwards its activity result here so that
     * the callback registered with LoginManager fires. It stays null until initialize runs, so
     * initialize must come before any login or bind.
     */
    public static CallbackManager callbackManager;

    @Override
    public boolean initialize(Context context) {
        IMLogger.d("facebook login initialize ... ");
        FacebookSdk.sdkInitialize(context);
        // Created after the SDK is initialized, so that login and bind calls find a ready manager.
        callbackManager = CallbackManager.Factory.create();
        return super.initialize(context);
    }


    /**
     * get instance
     * 
     * @return FacebookLogin instance
     */
    public static FacebookLogin getInstance() {
        // The holder class is initialized on the first call, so the instance is looked up in the
        // module registry at that moment, not when this class loads.
        return FacebookLoginHolder.instance;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public void quickLogin(final IMCallback<IMLoginResult> callback) {

        // Without a current Facebook token there is no session, so saved data is not consulted at
        // all.
        if (AccessToken.getCurrentAccessToken() == null) {
            IMLogger.d("facebook not login yet");
            IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                    "facebook not login yet");
            callback.onError(exception);
        } else {
            // All expiries are compared in seconds. Example: channelTokenExpire 1700 and now 1600
            // passes. If a guid is present with guidTokenExpire 1500, the guid-expired error is
            // returned. An empty guid skips that check, so a login made without a guid succeeds on
            // the channel token alone.
            IMLoginResult result = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext,
                    SQLITE_CHANNEL_KEY);
            if (result == null) {
                IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                        "saved login data is null");
                callback.onError(exception);
            } else if (result.channelTokenExpire > System.currentTimeMillis() / 1000) {
                if (result.guid != null && result.guid.length() > 0
                        && result.guidTokenExpire < System.currentTimeMillis() / 1000) {
                    IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                            "login guid data expired");
                    callback.onError(exception);
                } else {
                    callback.onSuccess(result);
                }
            } else {
                IMException exception = new IMException(IMErrorDef.QUICKLOGINDATA,
                        "saved login data expired");
                callback.onError(exception);
            }
        }
    }

    @Override
    public void loginWithPermission(final List<String> permissionList,
            final IMCallback<IMLoginResult> callback, final boolean needGuid) {
        // Clears both the cached and the saved result before a fresh login, so quickLogin and
        // getLoginResult cannot return the previous session while this login runs. A strict flag
        // left by an earlier strictLogin that never reached getGuidData is cleared too.
        loginResult = null;
        strictLoginFlag = false;
        IMLoginSqlLiteHelper.CleanSavedLoginData(this.currentContext, SQLITE_CHANNEL_KEY);
        IMLogger.d("in final login with permission and need guid : " + permissionList
                + "|" + needGuid);

        // onPreProxy registers the callback before onPostProxy starts the Facebook login, so the
        // result that arrives via onActivityResult has a listener.
        IMProxyRunner.getInstance().startProxyTask(new IMProxyTask(currentContext) {

            @Override
            public void onPreProxy() {
                IMLogger.d("set login callback");
                setLoginCallback(callback, needGuid);
            }

            @Override
            public void onPostProxy(Activity activity) {
                // One entry containing "publish" or "manage" sends the whole list as a publish
                // request. For example, ["email", "publish_actions"] goes through
                // logInWithPublishPermissions.
                if (!hasPublishPermission(permissionList)) {
                    IMLogger.d("login with READ permission : " + permissionList.toString());
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
                } else {
                    IMLogger.d("login with PUBLISH permission : " + String.valueOf(permissionList));
                    LoginManager.getInstance().logInWithPublishPermissions(activity, permissionList);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Without this forwarding the callback registered in onPreProxy would never be
                // invoked.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void strictLogin(final List<String> permissionList, IMCallback<IMLoginResult> callback,
            boolean needGuid) {

        IMLogger.d("in final strict login with permission and need guid : " + permissionList
                + "|" + needGuid);
        // Set after loginWithPermission, which clears it for every login; the Facebook result comes
        // later, through the proxy activity, and getGuidData reads and clears it then.
        loginWithPermission(permissionList, callback, needGuid);
        strictLoginFlag = true;
    }

    /**
     * check if access token have requested permissions
     * @param permissions requested permission list
     * @return true if access token have requested permissions, false otherwise
     */
    private boolean hasPermissions(List<String> permissions) {

        // Returns false when there is no token. Empty strings are skipped, so ["", "email"] checks
        // only "email". An empty list returns true whenever a token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            for (String permission : permissions) {
                if (permission.length() > 0) {
                    if (!AccessToken.getCurrentAccessToken().getPermissions().contains(permission)) {
                        IMLogger.d("do not have permission : " + permission);
                        return false;
                    }
                }
            }
        } else {
            IMLogger.d("check permission : not login yet");
            return false;
        }

        return true;
    }

    /**
     * Plain substring match on each entry; a null list counts as no publish permission.
     */
    private boolean hasPublishPermission(List<String> permissions) {

        if (permissions != null) {
            for (String permission : permissions) {
                if (permission.contains("publish") || permission.contains("manage")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setLoginCallback(final IMCallback<IMLoginResult> callback, final boolean needGuid) {
        IMLogger.d("in set login callback");
        // Both outcomes, success and a cancel that still leaves a valid token, lead to the same
        // two paths: a guid exchange, or a local result holding only channel data.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {

                        // With needGuid the callback is answered later by getGuidData, after the
                        // server round trip, and not here.
                        if (needGuid) {
                            getGuidData(callback);
                        } else {
                            loginResult = new IMLoginResult();
                            loginResult.retCode = IMErrorDef.SUCCESS;
                            loginResult.retMsg = "SUCCESS";
                            // setLoginResult saves the result to SQLite, which is what later
                            // quickLogin and getLoginResult calls read.
                            setChannelLoginData();
                            setLoginResult(loginResult);
                            callback.onSuccess(loginResult);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel while a valid token still exists, such as a user who is already
                        // logged in, is treated as a successful login. Only without a valid token
                        // is the cancel reported and the Facebook session logged out.
                        if (AccessToken.getCurrentAccessToken() != null
                                && !AccessToken.getCurrentAccessToken().isExpired()) {
                            loginResult = getLoginResult();
                            if (needGuid) {
                                getGuidData(callback);
                            } else {
                                loginResult = new IMLoginResult();
                                loginResult.retCode = IMErrorDef.SUCCESS;
                                loginResult.retMsg = "SUCCESS";
                                setChannelLoginData();
                                setLoginResult(loginResult);
                                callback.onSuccess(loginResult);
                            }
                        } else {
                            callback.onCancel();
                            LoginManager.getInstance().logOut();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The Facebook session is ended before the error is reported as SYSTEM
                        // with the SDK's message.
                        LoginManager.getInstance().logOut();
                        IMException exception = new IMException(IMErrorDef.SYSTEM,
                                error.getMessage());
                        callback.onError(exception);
                    }
                });

    }

    /**
     * Writes into the loginResult field, so that field must be non-null. Without a token only
     * channel and channelId are set. Expiry is converted from milliseconds to seconds: getTime
     * 1500000 becomes 1500, the unit that quickLogin and isLogin compare against
     * currentTimeMillis()/1000. Permissions go into a fresh list.
     */
    private void setChannelLoginData() {
        loginResult.channel = getChannel();
        loginResult.channelId = getChannelId();
        if (AccessToken.getCurrentAccessToken() != null) {
            loginResult.channelUserId = AccessToken.getCurrentAccessToken().getUserId();
            loginResult.channelToken = AccessToken.getCurrentAccessToken().getToken();
            loginResult.channelTokenExpire = AccessToken.getCurrentAccessToken().getExpires()
                    .getTime() / 1000;
            loginResult.channelPermissions = new ArrayList<String>();
            loginResult.channelPermissions.addAll(AccessToken.getCurrentAccessToken()
                    .getPermissions());
        }
    }

    /**
     * Needs a current Facebook token, since its token string is sent as Access_Token. The game id
     * from IMConfig and this channel's id go with it.
     */
    private void getGuidData(final IMCallback<IMLoginResult> callback) {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("iChannel", String.valueOf(getChannelId()));
        params.put("Access_Token", AccessToken.getCurrentAccessToken().getToken());

        String loginUrl = GUID_LOGIN_URL;
        // The flag is copied and then cleared before the request. The response handler still knows
        // this was a strict login, and a later plain login will not reuse the strict URL.
        final boolean tempStrictLoginFlag = strictLoginFlag;
        if (strictLoginFlag) {
            loginUrl = GUID_STRICT_LOGIN_URL;
            strictLoginFlag = false;
        }
        // Each response callback hops to the UI thread by casting currentContext to Activity, so
        // currentContext must be an Activity here.
        httpClient.get(loginUrl, params, new IMCallback<String>() {

            @Override
            public void onSuccess(final String result) {

                ((Activity) currentContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // An empty response is reported as a server error.
                        if (result == null || result.length() == 0) {
                            callback.onError(new IMException(IMErrorDef.SERVER,
                                    "server return empty data"));
                            return;
                        }

                        IMLogger.d("in get guid callback");

                        try {
                            // The body is parsed as JSON and then read into an IMLoginResult.
                            JSONObject jsonResult = new JSONObject(result);
                            IMLoginResult tempLoginResult = new IMLoginResult(jsonResult);
                            if (tempLoginResult.retCode != IMErrorDef.SUCCESS) {
                                // Code -258 is special only for strict logins, where it becomes
                                // NEEDUSERDATA. Every other failure becomes SERVER with the
                                // server's retMsg.
                                if (tempStrictLoginFlag && tempLoginResult.retCode == -258) {
                                    callback.onError(new IMException(IMErrorDef.NEEDUSERDATA,
                                            tempLoginResult.retMsg));
                                } else {
                                    callback.onError(new IMException(IMErrorDef.SERVER,
                                            tempLoginResult.retMsg));
                                }

                            } else {
                                // Only a SUCCESS retCode replaces the stored result; failures leave
                                // the previous result in place.
                                loginResult = tempLoginResult;
                                setChannelLoginData();
                                setLoginResult(loginResult);
                                IMLogger.d("call on success ");
                                callback.onSuccess(loginResult);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is reported as SERVER. Any other exception while
                            // handling the response is reported as NETWORK with its message.
                            callback.onError(new IMException(IMErrorDef.SERVER,
                                    "parse server return data error"));
                        } catch (Exception e) {
                            IMException returnException = new IMException(IMErrorDef.NETWORK,
                                    e.getMessage());
                            callback.onError(returnException);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                ((Activity) currentContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
            }

            @Override
            public void onError(final IMException exception) {
                ((Activity) currentContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onError(exception);
                    }
                });
            }
        });
    }

    @Override
    public void logout() {
        // The server logout is sent while the Facebook token still lets getLoginResult load the
        // saved session; a failing server logout is only logged so the local state below is still
        // cleared.
        try {
            if (loginResult == null) {
                loginResult = getLoginResult();
            }
            sendIMSDKLogoutRequest(loginResult);
        } catch (Exception e) {
            IMLogger.d("log out from server error : " + e.getMessage());
        }

        // Cleared after the server request: the Facebook session first, then the cached result,
        // then the saved row. Afterwards getLoginResult returns null and quickLogin fails.
        LoginManager.getInstance().logOut();
        loginResult = null;
        IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, SQLITE_CHANNEL_KEY);
    }

    @Override
    public boolean isLogin() {

        // All three conditions must hold, and a guid is required, so a login made with needGuid
        // false never counts as logged in. A guidTokenExpire equal to the current second counts as
        // expired here, while quickLogin still accepts it.
        if (AccessToken.getCurrentAccessToken() == null
                || AccessToken.getCurrentAccessToken().isExpired()) {
            return false;
        }

        if (this.getLoginResult() == null) {
            return false;
        }

        if (this.getLoginResult().guid == null || this.getLoginResult().guid.length() <= 0
                || this.getLoginResult().guidTokenExpire <= System.currentTimeMillis() / 1000) {
            return false;
        }

        return true;
    }

    @Override
    public IMLoginResult getLoginResult() {

        IMLogger.d("in get login result : " + SQLITE_CHANNEL_KEY);
        // The saved row is loaded lazily, and only while the Facebook token is valid. A result
        // already cached is returned even if the token has since expired. Returns null when
        // neither is available.
        if (loginResult == null) {
            if (AccessToken.getCurrentAccessToken() != null
                    && !AccessToken.getCurrentAccessToken().isExpired()) {
                loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext,
                        SQLITE_CHANNEL_KEY);
            } else {
                IMLogger.e("not login yet ");
            }
        }
        return loginResult;
    }

    @Override
    public void setLoginResult(IMLoginResult result) {
        // Channel fields in the passed result are overwritten from the current token before
        // saving. The result must therefore be non-null.
        loginResult = result;
        setChannelLoginData();
        IMLoginSqlLiteHelper.SaveLoginData(currentContext, loginResult, SQLITE_CHANNEL_KEY);
    }

    /**
     * isLogined tells whether a Facebook session existed before the bind began. When it did not,
     * each failure path calls logout, so the Facebook login made just for binding does not remain.
     */
    protected void sendBindRequest(final boolean isLogined, final IMLoginResult sourceLoginResult,
            final AccessToken facebookAccessToken, final IMCallback<IMLoginResult> callback) {

        // Binding needs a successful login on another channel.
        if (sourceLoginResult == null || sourceLoginResult.retCode != IMErrorDef.SUCCESS ) {
            
            callback.onError(new IMException(IMErrorDef.NOLOGIN, "need login to one channel first"));
            return;
            
        }

        // A null or expired token is reported as a cancel, not an error.
        if (facebookAccessToken != null && !facebookAccessToken.isExpired()) {
           
            ((Activity) currentContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The source channel's guid token and openId identify the existing account;
                    // BindAccess_token is the Facebook token to attach to it.
                    params.put("sInnerToken", sourceLoginResult.guidToken);
                    params.put("iOpenid", sourceLoginResult.openId);
                    params.put("iChannel" , String.valueOf(sourceLoginResult.channelId));
                    params.put("iBindChannel" , String.valueOf(getChannelId()));
                    params.put("BindAccess_token", facebookAccessToken.getToken());

                    httpClient.get(IMLoginBase.GUID_BIND_URL, params, new IMCallback<String>() {

                        @Override
                        public void onSuccess(final String result) {

                            try {
                                // This constructor parses the raw response string and can throw
                                // the JSONException handled below.
                                IMLoginResult bindResult = new IMLoginResult(result);
                                if (bindResult.retCode != IMErrorDef.SUCCESS) {
                                    callback.onError(new IMException(IMErrorDef.SERVER,
                                            bindResult.retCode + ":" + bindResult.retMsg));
                                    if (!isLogined) {
                                        logout();
                                    }
                                } else {
                                    IMLogger.d("bind result : " + bindResult.retCode);
                                    // When the server answers with this channel's id, the result
                                    // is completed from the current Facebook token and saved as
                                    // this channel's login. When it answers with the source
                                    // channel's id, that channel's fields are copied from the
                                    // source result and nothing is saved here. Any other id is
                                    // only logged, and the result is still returned as is.
                                    if (bindResult.channelId == CHANNEL_ID){

                                        bindResult.channelId = getChannelId();
                                        bindResult.channel = getChannel();
                                        bindResult.channelUserId = AccessToken.getCurrentAccessToken().getUserId();
                                        bindResult.channelToken = AccessToken.getCurrentAccessToken().getToken();
                                        bindResult.channelTokenExpire = AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000;
                                        bindResult.channelPermissions = new ArrayList<String>();
                                        bindResult.channelPermissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());

                                        setLoginResult(bindResult);
                                    }else if (bindResult.channelId == sourceLoginResult.channelId){
                                        bindResult.channel = sourceLoginResult.channel;
                                        bindResult.channelUserId = sourceLoginResult.channelUserId;
                                        bindResult.channelToken = sourceLoginResult.channelToken;
                                        bindResult.channelTokenExpire = sourceLoginResult.channelTokenExpire;
                                        bindResult.channelPermissions = sourceLoginResult.channelPermissions;

                                    }
                                    else{
                                        IMLogger.e("return channel id is "+ bindResult.channelId , " but source channel id is "+ sourceLoginResult.channelId + ", target channel id is "+ getChannelId());
                                    }

                                    callback.onSuccess(bindResult);
                                }
                            } catch (JSONException e) {

                                // A parse failure is reported as SYSTEM, unlike getGuidData, which
                                // reports parse failures as SERVER.
                                callback.onError(new IMException(IMErrorDef.SYSTEM, "parse bind result error"));
                                if (!isLogined) {
                                    logout();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                            callback.onCancel();
                            if (!isLogined) {
                                logout();
                            }
                        }

                        @Override
                        public void onError(IMException exception) {

                            callback.onError(exception);
                            if (!isLogined) {
                                logout();
                            }
                        }
                    });
                }
            });

        } else {
            IMLogger.d("facebook access token invalid");
            callback.onCancel();
        }
    }

    /**
     * Only relays the Facebook outcome to the caller. It asks for read login with an empty
     * permission list. Unlike loginWithPermission, it does not clear the saved data or the strict
     * flag.
     */
    private void loginFacebookForBind(final IMCallback<LoginResult> callback) {

        IMLogger.d("in facebook bind, login to facebook ");
        IMProxyRunner.getInstance().startProxyTask(new IMProxyTask(currentContext) {
            @Override
            public void onPreProxy() {
                IMLogger.d("set facebook login callback");
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                callback.onSuccess(loginResult);
                            }

                            @Override
                            public void onCancel() {
                                callback.onCancel();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                callback.onError(new IMException(IMErrorDef.SYSTEM, error
                                        .getMessage()));
                            }
                        });
            }

            @Override
            public void onPostProxy(Activity activity) {
                // An empty list requests no extra permissions beyond what the SDK grants by
                // default for read login.
                LoginManager.getInstance().logInWithReadPermissions(activity, new ArrayList<String>());
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

        });
    }

    @Override
    public void bindChannel(final IMLoginResult sourceLoginResult,final IMCallback<IMLoginResult> callback) {


        // The source guidToken is sent as sInnerToken, so binding is refused early when it is
        // empty.
        if (sourceLoginResult.guidToken == null || sourceLoginResult.guidToken.length() == 0){
            callback.onError(new IMException(IMErrorDef.NEEDGUID, "bind function need first login with guid"));
            return;
        }

        // Captured before any Facebook login starts, so that sendBindRequest can tell a session
        // that already existed from one opened just for this bind.
        final boolean isLogined = this.isLogin();

        // When not logged in, Facebook login runs first. As in the login flow, a cancel that
        // leaves a valid token still proceeds to the bind.
        if (!this.isLogin()) {
            loginFacebookForBind(new IMCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result) {

                    sendBindRequest(isLogined, sourceLoginResult, result.getAccessToken(), callback);
                }

                @Override
                public void onCancel() {
                    if(AccessToken.getCurrentAccessToken() != null &&
                            !AccessToken.getCurrentAccessToken().isExpired()){
                        sendBindRequest(isLogined, sourceLoginResult, AccessToken.getCurrentAccessToken(), callback);
                    }
                    else {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(IMException exception) {
                    callback.onError(exception);
                }
            });
        } else {

            // The logged-in path needs this channel's own result as well as a valid token; without
            // it NOLOGIN is returned.
            if (this.getLoginResult() != null) {

                sendBindRequest(isLogined, sourceLoginResult, AccessToken.getCurrentAccessToken(), callback);
            }
            else{
                callback.onError(new IMException(IMErrorDef.NOLOGIN));
            }
        }
    }

    // OBJECT SINGLETON
    private static final class FacebookLoginHolder {
        /**
         * The JVM runs holder initialization once, on first access, which gives lazy, thread-safe
         * creation. The instance is the one registered in IMModules under this class name.
         */
        final static FacebookLogin instance = (FacebookLogin) IMModules.getInstance().getModule(
                FacebookLogin.class.getName());
    }

}
