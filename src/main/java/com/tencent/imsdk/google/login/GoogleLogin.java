/*
 * Signs a user in to the Google channel through a Play services GoogleApiClient and turns the
 * result into an IMLoginResult. The singleton builds one client whose connection, failure and
 * server-auth-code callbacks are shared by every flow. Each public entry point (login, quickLogin,
 * bindChannel) sets currentState and then connects or reconnects that client, and onConnected
 * branches on currentState: a quick login finishes from stored data, a login sends the id token
 * and auth code to the login URL, and a bind sends them to the bind URL. Failures that have a
 * resolution are resolved through a proxy Activity and then retried. Outcomes reach the caller
 * only through the static CallbackManager, which delivers at most one outcome per initialize.
 */
package com.tencent.imsdk.google.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;
import com.tencent.setup.google.GoogleSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 渠道登录Google Plus登录实现
 * 获取渠道登录模块类对象使用getInstance()
 * 登录使用login(IMCallback<IMLoginResult>)完成，登录时需要指定callback，在返回login result后调用
 * 快速登录使用quickLogin(IMCallback<IMLoginResult>)完成
 * 登出使用logout()
 * <br>
 * GoogleLogin Api:<br>
 * login(IMCallback<IMLoginResult>) 登录接口，需要指定callback<br>
 * login(IMCallback<IMLoginResult>, boolean) 登录接口，需要指定callback。
 * 第二项参数为是否进行IM平台登录<br>
 * quickLogin(IMCallback<IMLoginResult>) 快速登录接口，使用本地保存的登录结果<br>
 * logout() 登出接口<br>
 * setLoginResult(IMLoginResult) 设定IMSDK登录结果集并保存到本地<br>
 * getLoginResult() 获取此次登录的IMSDK相关结果集<br>
 * isLogin() 用户是否处于登录状态<br>
 * bindChannel(IMLoginResult, IMCallback<IMLoginResult>) 带原始登录结果集的绑定<br>
 *
 */
public class GoogleLogin extends IMLoginBase {

    /**
     * Passed to startResolutionForResult; onActivityResult ignores any result that does not carry
     * this same request code.
     */
    public static final int LOGIN_REQUEST_CODE = 822;

    /**
     * Lazy holder: the instance is fetched from IMModules on the first getInstance call, so the
     * private constructor is run through the module registry rather than here.
     */
    private static final class GoogleLoginHolder {
        static final GoogleLogin instance = (GoogleLogin)
                IMModules.getInstance().getModule(GoogleLogin.class.getName());
    }

    /**
     * Static and shared by all flows. Each login, quick login or bind calls initialize on it,
     * which replaces the previous callback and clears its delivered flag.
     */
    static CallbackManager callbackManager = new CallbackManager();

    /**
     * 取到GoogleApiClient
     * @return 取到当前在Client
     */
    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Set by bindChannel; onIMSDKBind copies its channel fields into a bind reply whose channelId
     * matches it.
     */
    private IMLoginResult bindSourceResult;     // 绑定源的原始结果集
    private final String SERVER_CLIENT_ID_META = "com.google.android.gms.serverclientid";   // manifest中serverClientId的meta-data名称
    private final String CHANNEL = "Google";        // 渠道名称
    private final int CHANNEL_ID = 3;               // 渠道ID
    /**
     * Written by onUploadServerAuthCode and reset to null at the end of every onConnected.
     */
    private String googleIdToken;                   // IMSDK用Google提供的Id，验证使用，每次验证都会更新
    /**
     * While it is non-empty, onCheckServerAuthorization reports that no new authorization is
     * needed.
     */
    private String googleServerAuthCode;            // IMSDK用Google提供的授权码，验证使用，一次性使用

    /**
     * True while a resolution Activity is running, so a second connection failure in that time
     * does not start another one.
     */
    private boolean mIntentInProgress = false;

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;

    // 连接失败监听
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private GoogleApiClient.ServerAuthCodeCallbacks serverAuthCodeCallbacks;
    /**
     * When false, buildApiClient requests no server auth code, isGuidLogin is always false, and
     * onConnected ends a login locally with default token values.
     */
    private boolean needGuid = true;
    /**
     * 私有化构造
     */
    private GoogleLogin(){
        super();
        // The games scope is only in this initial set; parsePermission rebuilds the set from
        // profile and plus login plus the caller's entries.
        currentScopes = new HashSet<Scope>(Arrays.asList(
                new Scope(Scopes.PROFILE),
                new Scope(Scopes.PLUS_LOGIN),
                new Scope(Scopes.GAMES)));

        connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            // 连接完成回调
            @Override
            public void onConnected(Bundle bundle) {
                // Read on every connection and may be null; onIMSDKConnected and onIMSDKBind fail
                // with NOUSERDATA when it is.
                currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                IMLogger.d("google connected ... ");
                if (currentUser != null) {
                    IMLogger.d("google plus name : " + currentUser.getDisplayName());
                    IMLogger.d("google plus id : " + currentUser.getId());
                }
                // A quick login never contacts the server; it succeeds only if a stored result
                // exists in memory or in the database.
                if(currentState == State.QUICK){    // 快速登录调用
                    retrieveLocalLoginResult();     // 尝试取得数据
                    if(loginResult != null) {
                        callbackManager.onSuccess(loginResult);
                    } else{
                        callbackManager.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                    }
                } else if(currentState == State.LOGIN){         // 普通登录完成，调用IMSDK登录验证
                    // A stored, unexpired guid token is reused without a server round trip.
                    // realLogin clears loginResult, so a fresh login normally skips this branch.
                    if(isGuidLogin()){
                        callbackManager.onSuccess(loginResult);
                    } else if(!needGuid){
                        // No server auth code was requested: the login ends here with default values.
                        onIMSDKConnected();
                    } else {
                        IMLogger.d("sending login request ...");
                        sendLoginRequest(googleIdToken, googleServerAuthCode);
                    }
                } else if(currentState == State.BIND){
                    IMLogger.d("sending bind request ...");
                    // 申请绑定操作
                    IMLoginBase sourceLogin = IMLogin.getInstance(IMLogin.getChannel());
                    // The bind request is built from the login result of IMLogin's current channel
                    // module, not from bindSourceResult.
                    sendBindRequest(sourceLogin, googleIdToken, googleServerAuthCode);
                }
                // Cleared after each connection, so the next onCheckServerAuthorization requests
                // new authorization unless the flow is a quick login or a guid login.
                googleIdToken = null;
                googleServerAuthCode = null;
            }

            // 连接中断回调
            @Override
            public void onConnectionSuspended(int i) {
                IMLogger.d("google sign in suspended");
                // currentState is left as it was, so the reconnect finishes the same flow that was
                // suspended.
                googleApiClient.connect();
            }
        };
        connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            // 连接失败回调
            @Override
            public void onConnectionFailed(final ConnectionResult connectionResult) {
                // 已经回调过
                if (callbackManager.callbacked()) {
                    // An outcome was already delivered for this flow, so the failure is only
                    // logged.
                    IMLogger.w("callback before connect to google, connect error code : " +
                            connectionResult.describeContents());
                } else {
                    final String errorMessage = Integer.toString(connectionResult.getErrorCode());
                    IMLogger.d("google sign in connection failed, code:" + errorMessage);
                    // Only LOGIN and BIND may show resolution UI. QUICK reports from stored data,
                    // and NONE does nothing.
                    if(currentState == State.LOGIN || currentState == State.BIND) {
                        if (!mIntentInProgress && connectionResult.hasResolution()) {
                            // 代理当前Activity执行登录
                            IMProxyTask guidProxyTask = new IMProxyTask(currentContext) {
                                // Holds the failure result for use by the proxy callbacks.
                                ConnectionResult cr = connectionResult;
                                @Override
                                public void onPreProxy() {
                                    mIntentInProgress = true;
                                }

                                @Override
                                public void onPostProxy(Activity newActivity) {
                                    try {
                                        cr.startResolutionForResult(newActivity, LOGIN_REQUEST_CODE);
                                        IMLogger.d("Send Intent Success : " + cr.getErrorCode());
                                    } catch (IntentSender.SendIntentException e) {
                                        // Intent发送前被取消，回调取消并关闭代理Activity
                                        IMLogger.d("intent canceled : " + e.getMessage());
                                        callbackManager.onCancel();
                                        mIntentInProgress = false;
                                        newActivity.finish();
                                    }
                                }

                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // Any result other than a cancel connects again if the client
                                    // is idle. Success then arrives in onConnected; another
                                    // failure comes back to this listener, now with
                                    // mIntentInProgress false.
                                    if (requestCode == LOGIN_REQUEST_CODE) {
                                        mIntentInProgress = false;
                                        // The user backed out, so the state is reset and
                                        // cancel reported.
                                        if (resultCode == Activity.RESULT_CANCELED) {         // 取消
                                            currentState = State.NONE;
                                            callbackManager.onCancel();
                                        } else {
                                            if (!googleApiClient.isConnected() &&
                                                    !googleApiClient.isConnecting()) {
                                                googleApiClient.connect();
                                            }
                                        }
                                    }
                                }
                            };
                            IMProxyRunner.getInstance().startProxyTask(guidProxyTask);
                        } else {
                            // Reached when no resolution exists or one is already running. The
                            // state is reset and the numeric error code is put in the message, for
                            // example code 7 gives "[google] code : 7".
                            currentState = State.NONE;
                            callbackManager.onError(new IMException(
                                    IMErrorDef.NEEDGMS, "[google] code : " + errorMessage));
                        }
                    } else if(currentState == State.QUICK) {
                        // A failed connection still counts as a quick-login success when an
                        // unexpired guid result is stored.
                        if (loginResult != null && isGuidLogin()) {
                            callbackManager.onSuccess(loginResult);
                        } else {
                            callbackManager.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                        }
                    }
                }
            }
        };
        serverAuthCodeCallbacks = new GoogleApiClient.ServerAuthCodeCallbacks(){

            @Override
            public GoogleApiClient.ServerAuthCodeCallbacks.CheckResult onCheckServerAuthorization(String s, Set<Scope> scopes) {
                IMLogger.d(currentState + " is guid login " + isGuidLogin());
                GoogleApiClient.ServerAuthCodeCallbacks.CheckResult result;
                if( (googleServerAuthCode != null && googleServerAuthCode.length() > 0) ||
                        currentState == State.QUICK || (currentState == State.LOGIN && isGuidLogin())){
                    IMLogger.d("no need new auth ... ");
                    result = CheckResult.newAuthNotRequiredResult();
                } else {
                    IMLogger.d("need new auth ... ");
                    result = CheckResult.newAuthRequiredResult(currentScopes);
                }
                return result;
            }

            @Override
            public boolean onUploadServerAuthCode(String idToken, String serverAuthCode) {
                IMLogger.d("google id token received : " + (idToken != null));
                IMLogger.d("google server auth code received : " + (serverAuthCode != null));
                googleIdToken = idToken;
                googleServerAuthCode = serverAuthCode;
                return true;
            }
        };
        // Stays null until initialize runs; login calls googleSetup.check(), so initialize must
        // come before any login.
        googleSetup = null;
    }

    /**
     * Ends a login. It needs currentUser, fills channel, permissions (the Scope strings of
     * currentScopes) and channelUserId from the Person id, saves the result under this class's
     * name, and resets currentState whether it succeeds or fails.
     */
    private void onIMSDKConnected(){
        // A late completion after an outcome was delivered must not overwrite the stored result.
        if(callbackManager.callbacked()){
            IMLogger.w("callback before connected to google !");
            return;
        }
        if(currentUser != null) {
            if (loginResult == null) {
                loginResult = new IMLoginResult();
            }
            loginResult.channel = getChannel();
            // google+ 不需要授权验证时，填上默认值
            if(!needGuid){
                loginResult.retCode = IMErrorDef.SUCCESS;
                loginResult.retMsg = "SUCCESS";
                loginResult.channelToken = "";
                loginResult.channelTokenExpire = 0;
            }
            loginResult.channelPermissions = new ArrayList<String>();
            for (Scope s : currentScopes) {
                loginResult.channelPermissions.add(s.toString());
            }
            loginResult.channelUserId = currentUser.getId();
            IMLoginSqlLiteHelper.SaveLoginData(currentContext, loginResult, GoogleLogin.class.getName());
            callbackManager.onSuccess(loginResult);
        }else{
            callbackManager.onError(new IMException(IMErrorDef.NOUSERDATA, "[google] user info is null"));
        }
        currentState = State.NONE;
    }

    /**
     * Handles a successful bind reply. A reply for this channel is treated as a login. A reply for
     * the source channel gets the source's channel token fields copied in. Any other channelId is
     * only logged and passed on unchanged. Requires bindSourceResult, which is set by bindChannel.
     */
    private void onIMSDKBind(IMLoginResult bindResult){
        if(callbackManager.callbacked()){
            IMLogger.w("callback before bind to google !");
            return;
        }
        if(currentUser != null) {
            if(bindResult.channelId == getChannelId()){
                // 返回的是Google渠道的数据时按登录处理
                onIMSDKConnected();
                return;
            }else{
                if(bindResult.channelId == bindSourceResult.channelId){
                    bindResult.channel = bindSourceResult.channel;
                    bindResult.channelUserId = bindSourceResult.channelUserId;
                    bindResult.channelToken = bindSourceResult.channelToken;
                    bindResult.channelTokenExpire = bindSourceResult.channelTokenExpire;
                    bindResult.channelPermissions = bindSourceResult.channelPermissions;
                } else {
                    IMLogger.e("return channel id is " + bindResult.channelId,
                            " but source channel id is " + bindSourceResult.channelId +
                            ", target channel id is " + getChannelId());
                }
            }
            callbackManager.onSuccess(bindResult);
        }else{
            callbackManager.onError(new IMException(IMErrorDef.NOUSERDATA, "[google] user info is null"));
        }
        currentState = State.NONE;
    }

    // 发送登录请求
    private void sendLoginRequest(String idToken, final String serverAuthCode){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idToken", idToken);
        params.put("iChannel", String.valueOf(getChannelId()));
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("authCode", serverAuthCode);
        String loginUrl = GUID_LOGIN_URL;
        final boolean tempStrictLoginFlag = strictLoginFlag;
        if(strictLoginFlag){
            loginUrl = GUID_STRICT_LOGIN_URL;
            strictLoginFlag = false;
        }

        // Error paths post to the UI thread by casting currentContext to Activity, so it must be
        // an Activity. The success path calls onIMSDKConnected on whatever thread runs this
        // callback.
        httpClient.get(loginUrl, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    IMLogger.d("login request returned");
                    // Throws JSONException when the reply cannot be parsed, which is reported as a
                    // SERVER error.
                    final IMLoginResult tempResult = new IMLoginResult(new String(result));
                    if (tempResult.retCode == IMErrorDef.SUCCESS) {
                        if(loginResult == null){
                            loginResult = new IMLoginResult();
                        }
                        // Copies the reply into loginResult, creating it if null, before
                        // onIMSDKConnected adds the channel fields and saves it.
                        Clone(loginResult, tempResult);
                        onIMSDKConnected();
                    } else {
                        ((Activity) currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(tempStrictLoginFlag &&
                                        tempResult.retCode == -258){
                                    callbackManager.onError(new IMException(IMErrorDef.NEEDUSERDATA,
                                            tempResult.retMsg));
                                }else{
                                    callbackManager.onError(new IMException(IMErrorDef.SERVER,
                                            tempResult.retMsg));
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    IMLogger.d(e.getMessage());
                    ((Activity) currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackManager.onError(new IMException(IMErrorDef.SERVER,
                                    "parse login result error"));
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackManager.onCancel();
                    }
                });
            }

            @Override
            public void onError(IMException exception) {
                final String err = exception.getMessage();
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackManager.onError(new IMException(IMErrorDef.NETWORK, err));
                    }
                });
            }
        });
    }

    /**
     * The origin module must already hold a login result, because its guid token, channel id and
     * openId identify the account to bind. On every failure path the Google sign-in is undone by
     * logout unless the user was logged in before the bind started.
     */
    private void sendBindRequest(final IMLoginBase origin,
                                 String idToken, final String serverAuthCode){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sInnerToken", origin.getLoginResult().guidToken);
        params.put("iChannel", String.valueOf(origin.getLoginResult().channelId));
        params.put("iOpenid", origin.getLoginResult().openId);
        params.put("BindIdToken", idToken);
        params.put("iBindChannel", String.valueOf(getChannelId()));
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("BindAuthCode", serverAuthCode);

        httpClient.get(GUID_BIND_URL, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final IMLoginResult tempResult = new IMLoginResult(new String(result));
                    if (tempResult.retCode == IMErrorDef.SUCCESS) {
                        // Calls onIMSDKBind on the callback's thread, while the failure branches
                        // post to the UI thread.
                        onIMSDKBind(tempResult);
                    } else {
                        ((Activity) currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callbackManager.onError(new IMException(IMErrorDef.SERVER,
                                                tempResult.retMsg));
                            }
                        });
                        if(!loginStatusBeforeBind){
                            logout();
                        }
                    }
                } catch (JSONException e) {
                    IMLogger.d("parse bind result error : " + e.getMessage());
                    ((Activity) currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackManager.onError(new IMException(IMErrorDef.SERVER,
                                    "parse bind result error"));
                        }
                    });
                    if(!loginStatusBeforeBind){
                        logout();
                    }
                }
            }

            @Override
            public void onCancel() {
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackManager.onCancel();
                    }
                });
                if(!loginStatusBeforeBind){
                    logout();
                }
            }

            @Override
            public void onError(IMException exception) {
                final String err = exception.getMessage();
                ((Activity) currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackManager.onError(new IMException(IMErrorDef.NETWORK, err));
                    }
                });
                if(!loginStatusBeforeBind){
                    logout();
                }
            }
        });
    }

    // GUID登录时登录结果集塞值
    private void Clone(IMLoginResult target, IMLoginResult source){
        target.retCode = source.retCode;
        target.retMsg = source.retMsg;
        target.gameId = source.gameId;
        target.channel = getChannel();
        target.channelId = source.channelId;
        target.guid = source.guid;
        target.openId = source.openId;
        target.guidUserNick = source.guidUserNick;
        target.guidUserBirthday = source.guidUserBirthday;
        target.guidUserSex = source.guidUserSex;
        target.guidUserPortrait = source.guidUserPortrait;
        target.guidToken = source.guidToken;
        target.guidTokenExpire = source.guidTokenExpire;
        target.channelUserId = source.channelUserId;
        target.channelToken = source.channelToken;
        target.channelTokenExpire = source.channelTokenExpire;
        target.channelPermissions = source.channelPermissions;
    }

    /**
     * 取得Google渠道登录模块
     * @return Google渠道登录模块对象
     */
	public static final GoogleLogin getInstance() {
        return GoogleLoginHolder.instance;
    }

    /**
     * Read from the manifest in initialize. buildApiClient requests a server auth code only when
     * this is non-null.
     */
    private String tempServerClientId = ""; // GUID登录需要的serverClientId
    /**
     * Captured by bindChannel from isLogin() before the bind connection starts.
     */
    private boolean loginStatusBeforeBind = false;
    /**
     * Set by strictLogin and consumed by the next sendLoginRequest.
     */
    private boolean strictLoginFlag = false;

    private enum State{
        QUICK, LOGIN, BIND, NONE
    }

    private GoogleApiClient googleApiClient = null;
    private HashSet<Scope> currentScopes;
    /**
     * Selects the branch that the shared connection callbacks take; NONE makes them report
     * nothing.
     */
    private State currentState = State.NONE;
    private Person currentUser;
    private GoogleSetup googleSetup;

    /**
     * 从manifest的meta-data中读取serverClientId，并初始化渠道模块
     * @param context 渠道登录需要使用的上下文
     * @return 初始化是否成功
     */
    @Override
    public boolean initialize(Context context) {
        // buildApiClient runs after super.initialize and after the client id is read, since it
        // uses currentContext and tempServerClientId. A missing id is only logged, and the return
        // value is that of googleSetup.initialize.
        super.initialize(context);
        tempServerClientId = MetaDataUtil.readMetaDataFromApplication(context, SERVER_CLIENT_ID_META);
        if(tempServerClientId == null || tempServerClientId.length() <= 0){
            IMLogger.e("cannot find " + SERVER_CLIENT_ID_META + " in manifest file !");
        }
        googleApiClient = buildApiClient();
        googleSetup = new GoogleSetup();
        return googleSetup.initialize(currentContext);
    }

    /**
     * 取得渠道名称
     * @return 渠道名称
     */
	@Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * 枚举渠道的获取
     * @return 枚举渠道的ID
     */
    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * The client captures needGuid, tempServerClientId and currentScopes when it is built. Later
     * changes to them take effect only after a rebuild such as disconnectAndRebuild.
     */
    private GoogleApiClient buildApiClient(){
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(currentContext);
        clientBuilder.addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener);
        if(needGuid && tempServerClientId != null) {
            clientBuilder.requestServerAuthCode(tempServerClientId, serverAuthCodeCallbacks);
        }
        clientBuilder = addPermissionsToBuilder(clientBuilder, currentScopes);
        clientBuilder.addApi(Plus.API);
        return clientBuilder.build();
    }

    private GoogleApiClient.Builder addPermissionsToBuilder(GoogleApiClient.Builder builder,
                                                            Set<Scope> scopes){
        for(Scope s : scopes) {
            builder.addScope(s);
        }
        return builder;
    }

    // 调用带授权的登录前需要销毁并重建GoogleAPIClient
    private GoogleApiClient disconnectAndRebuild(){
        if(googleApiClient != null){
            if(googleApiClient.isConnecting() || googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
        return buildApiClient();
    }

    /**
     * 开始登录并取得授权，登录时需要指定登录权限，回调中传递客户端使用的登录结果集
     * @param permissions 需要登录的权限列表，以逗号分隔，如“profile,https://www.googleapis.com/auth/plus.login”
     * @param callback 传递登录操作结果的回调函数
     */
    public void loginWithPermission(String permissions, final IMCallback<IMLoginResult> callback) {
        parsePermission(permissions);
        googleApiClient = disconnectAndRebuild();
        login(callback);
    }

    /**
     * 开始登录并取得授权，登录时需要指定登录权限，回调中传递客户端使用的登录结果集
     * @param permissionList 需要登录的权限列表，不需要逗号
     * @param callback 传递登录操作结果的回调函数
     */
    public void loginWithPermission(List<String> permissionList, final IMCallback<IMLoginResult> 
                                        callback) {
        // A null list leaves the current scopes as they are; only the client is rebuilt.
        parsePermission(permissionList);
        googleApiClient = disconnectAndRebuild();
        login(callback);
    }

    public void loginWithPermission(String permissions, final IMCallback<IMLoginResult> callback,
                                    boolean needGuid){
        // Set before the rebuild so buildApiClient sees the new value when deciding whether to
        // request an auth code.
        this.needGuid = needGuid;
        loginWithPermission(permissions, callback);
    }

    @Override
    public void loginWithPermission(List<String> permissionList,
                                    final IMCallback<IMLoginResult> callback,
                                    boolean needGuid){
        this.needGuid = needGuid;
        loginWithPermission(permissionList, callback);
    }

    @Override
    public void strictLogin(List<String> permissionList, IMCallback<IMLoginResult> callback,
                            boolean needGuid) {
        // Only marks the next server login request as strict; the login itself follows the normal
        // permission path.
        strictLoginFlag = true;
        loginWithPermission(permissionList, callback, needGuid);
    }

    /**
     * Null input keeps the existing scopes. Otherwise the set is replaced by profile and plus
     * login plus each non-empty entry.
     */
    private void parsePermission(List<String> permissionList){
        if(permissionList != null){
            currentScopes.clear();
            currentScopes.add(new Scope(Scopes.PROFILE));
            currentScopes.add(new Scope(Scopes.PLUS_LOGIN));
            for(String s : permissionList) {
                if (s != null && !s.isEmpty()) {
                    currentScopes.add(new Scope(s));
                }
            }
        }
    }

    private void parsePermission(String permissions){
        if(permissions != null){
            String[] ps = permissions.split(",");
            currentScopes.clear();
            currentScopes.add(new Scope(Scopes.PROFILE));
            currentScopes.add(new Scope(Scopes.PLUS_LOGIN));
            for(String s : ps) {
                if (s != null && !s.isEmpty()) {
                    currentScopes.add(new Scope(s));
                }
            }
        }
    }

    /**
     * 快速登录，不弹出登录界面，客户端使用之前保存的登录结果继续登录。
     * 如果此前未登录过，则返回错误
     * @param callback 传递登录操作结果的回调函数
     */
    @Override
    public void quickLogin(final IMCallback<IMLoginResult> callback) {
        // Loads the stored result first. When already connected with a result it succeeds at once;
        // when connected without one it reconnects so onConnected reports QUICKLOGINDATA;
        // otherwise it connects.
        callbackManager.initialize(callback);
        retrieveLocalLoginResult();
        currentState = State.QUICK;
        if(googleApiClient.isConnected()){
            if(loginResult != null) {
                callbackManager.onSuccess(loginResult);
            }else{
                googleApiClient.reconnect();
            }
        } else {
            googleApiClient.connect();
        }
    }

    // 尝试从数据库读取数据
    private void retrieveLocalLoginResult(){
        if(loginResult == null) {
            loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext,
                    GoogleLogin.class.getName());
        }
    }

    /**
     * 获取登录结果集数据，数据可能来源于本地存储或者执行一次登录流程
     * @return 登录结果集数据
     */
	@Override
    public IMLoginResult getLoginResult() {
        // May return null when nothing is in memory and nothing was saved.
        retrieveLocalLoginResult();
        return loginResult;
    }

    // 实际登录，check之后才能使用的接口
    private void realLogin(final IMCallback<IMLoginResult> callback){
        callbackManager.initialize(callback);
        loginResult = null;
        IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, GoogleLogin.class.getName());
        if(googleApiClient != null && googleApiClient.isConnected()){
            currentState = State.LOGIN;
            googleApiClient.reconnect();
        } else if(googleApiClient != null && !googleApiClient.isConnected()
                && !googleApiClient.isConnecting()){
            currentState = State.LOGIN;
            googleApiClient.connect();
        }
    }

    /**
     * 开始登录操作，不需要传递权限，使用当前的权限列表
     * @param callback 传递登录操作结果的回调函数
     */
    public void login(final IMCallback<IMLoginResult> callback){
        // A non-zero check means the environment needs fixing first. The fix's cancel and error
        // still lead to login if a second check passes. Otherwise the caller's callback is called
        // directly, since callbackManager is not yet initialized for this call.
        int ret = googleSetup.check();
        if(ret != 0){
            googleSetup.fix(ret, new IMCallback<IMResult>(){

                @Override
                public void onSuccess(IMResult result) {
                    realLogin(callback);
                }

                @Override
                public void onCancel() {
                    if(googleSetup.check() == 0) {
                        realLogin(callback);
                    } else {
                        ((Activity) currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCancel();
                            }
                        });
                    }
                }

                @Override
                public void onError(final IMException exception) {
                    if(googleSetup.check() == 0) {
                        realLogin(callback);
                    } else {
                        ((Activity) currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(exception);
                            }
                        });
                    }
                }
            });

        } else{
            realLogin(callback);
        }
    }

    /**
     * 开始登录操作，不需要传递权限，使用当前的权限列表
     * @param callback 传递登录操作结果的回调函数
     * @param needGuid 是否进行IM平台登录
     */
    public void login(final IMCallback<IMLoginResult> callback, boolean needGuid){
        // Only the flag changes and the client is not rebuilt, so whether an auth code is
        // requested still follows the value used when the client was built.
        this.needGuid = needGuid;
        login(callback);
    }

    /**
     * 判断用户是否为登录状态
     * @return 用户是否已经登录
     */
	@Override
    public boolean isLogin() {
        // Needs a connected client, a known Person, a successful result and a guid token that has
        // not expired. Expiry is compared in seconds: an expire of 5000 passes at second 4999 but
        // not at 5000.
        if(googleApiClient != null && googleApiClient.isConnected() && currentUser != null) {
            if (loginResult == null) {
                retrieveLocalLoginResult();     // 从数据库读取数据
                if (loginResult == null) {
                    return false;
                }
            }
            if (loginResult.retCode == IMErrorDef.SUCCESS &&
                    loginResult.guidTokenExpire > System.currentTimeMillis() / 1000) {
                return true;            // 合法的登录结果存在
            }
        }
        return false;
    }

    // 是否为GUID登录
    private boolean isGuidLogin(){
        return needGuid && loginResult != null && loginResult.guidToken != null &&
                !loginResult.guidToken.isEmpty() &&
                loginResult.guidTokenExpire > System.currentTimeMillis() / 1000;
    }

    /**
     * 登出操作，清除掉本地的所有Token与Google登录状态
     */
	@Override
    public void logout() {
        // The games sign-out runs while the client is still connected, and the logout request gets
        // the old result before it is cleared. An exception skips the remaining steps and is only
        // logged.
        try {
            IMLogger.d("native google plus log out ... ");
            signOut();
            if (googleApiClient != null && googleApiClient.isConnected()) {
                IMLogger.d("Logout");
                currentUser = null;

                googleApiClient.disconnect();
                currentState = State.NONE;
            }
            sendIMSDKLogoutRequest(loginResult);
            loginResult = null;
            IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, GoogleLogin.class.getName());
        } catch (Exception e){
            IMLogger.e("google plus logout error : " + e.getMessage());
        }
    }

    /**
     * 设定登录结果集并保存到本地
     * @param result 渠道登录结果实例
     */
	@Override
    public void setLoginResult(IMLoginResult result) {
        // Replaces the in-memory result and saves it under this class's name, where quickLogin and
        // getLoginResult will find it.
        loginResult = result;
        IMLoginSqlLiteHelper.SaveLoginData(currentContext, result, GoogleLogin.class.getName());
    }

    /**
     * 进行绑定操作，将Google账号绑定到原始登录结果集对应的账号上
     * @param sourceLoginResult 绑定原始登录结果集
     * @param callback 传递绑定操作结果的回调函数
     */
	@Override
    public void bindChannel(IMLoginResult sourceLoginResult, IMCallback<IMLoginResult> callback) {
        // A missing or unsuccessful source is rejected at once through the given callback without
        // touching callbackManager or the client.
        if(sourceLoginResult == null || sourceLoginResult.retCode != IMErrorDef.SUCCESS){
            callback.onError(new IMException(IMErrorDef.NOLOGIN));
        } else {
            callbackManager.initialize(callback);
            // Recorded before connecting, so sendBindRequest can log out after a failure only when
            // this bind was what signed the user in.
            loginStatusBeforeBind = isLogin();
            bindSourceResult = sourceLoginResult;
            currentState = State.BIND;
            if(googleApiClient.isConnected()){
                googleApiClient.reconnect();
            } else {
                googleApiClient.connect();
            }
        }
    }

    /**
     * Lets only the first of success, cancel or error through after each initialize; later calls
     * are ignored. With a null callback, outcomes are dropped and the flag stays false.
     */
    private static class CallbackManager{
        private boolean callFlag = false;
        private IMCallback<IMLoginResult> callbackInstance;

        public boolean callbacked(){
            return callFlag;
        }

        public boolean initialize(IMCallback<IMLoginResult> callback){
            callbackInstance = callback;
            callFlag = false;
            // Returns whether a callback was supplied.
            return callbackInstance != null;
        }

        public void onSuccess(IMLoginResult result){
            if(!callFlag && callbackInstance != null) {
                callbackInstance.onSuccess(result);
                callFlag = true;
            }
        }

        public void onCancel(){
            if(!callFlag && callbackInstance != null){
                callbackInstance.onCancel();
                callFlag = true;
            }
        }

        public void onError(IMException exception){
            if(!callFlag && callbackInstance != null) {
                callbackInstance.onError(exception);
                callFlag = true;
            }
        }
    }

    /**
     * Signs out of games only while the client is connected; exceptions are logged and not
     * rethrown.
     */
    public void signOut() {
        try {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                Games.signOut(googleApiClient);
            }
        }catch (Exception e){
            IMLogger.e("sign out error : " + e.getMessage());
        }
    }

}
