/*
 * Implements the Google Play Games login channel on top of IMLoginBase. initialize reads a server
 * client id from the manifest and builds a GoogleApiClient from currentScopes. When needGuid is
 * set, the client also requests a server auth code. login, quickLogin and bindChannel each set
 * currentState, register the caller with the shared CallbackManager and connect the client. The
 * connection callbacks then act on that state: return a cached result, exchange the uploaded
 * idToken and auth code with the backend for a guid login or a bind, or run a resolution activity.
 * Results are saved through IMLoginSqlLiteHelper, and the CallbackManager delivers each flow's
 * outcome once while closing the tracking event.
 */
package com.tencent.imsdk.googleplay.login;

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
import com.google.android.gms.games.Player;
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
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;
import com.tencent.setup.google.GoogleSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;

/**
 * Obtained only through getInstance, which looks up the module registered under this class's name;
 * the private constructor keeps other code from calling new on it directly.
 */
public class GooglePlayLogin extends IMLoginBase {

    /**
     * Selects what the next onConnected or onConnectionFailed does. It is set to QUICK, LOGIN or
     * BIND before a connect and put back to NONE when a flow finishes. While it is NONE, a
     * connection event produces no callback.
     */
    private enum State{

        QUICK,
        LOGIN,
        BIND,
        NONE
    }

    /**
     * Passed to IMInnerStat.setVersion in initialize, so every tracked event carries it.
     */
    public final String Version = "1.4.1";
    /**
     * Manifest meta-data key; its value becomes tempServerClientId and is passed to
     * requestServerAuthCode when the client is built.
     */
    private final String SERVER_CLIENT_ID_META = "com.google.android.gms.serverclientid";

    /**
     * These three labels are the only result strings given to EventTracker begin, report and end
     * calls.
     */
    private static String REPORT_RESULT_SUCCESS = "success";
    private static String REPORT_RESULT_ERROR = "error";
    private static String REPORT_RESULT_CANCEL = "cancel";


    /**
     * Returned by getChannel; Clone also writes it into every backend result, whatever channel
     * name the server sent.
     */
    private final String CHANNEL = "Google";
    /**
     * Sent to the backend as iChannel or iBindChannel, and compared with the channelId of a bind
     * response in onIMSDKBind.
     */
    private final int CHANNEL_ID = 3;
    /**
     * Request code for the resolution activity; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int LOGIN_REQUEST_CODE = 822;
    /**
     * True while a resolution started from onConnectionFailed is pending. A further failure in
     * that time gets a NEEDGMS error instead of a second resolution. It is cleared by the activity
     * result, by a failed intent send and by disconnectAndRebuild.
     */
    private boolean mIntentInProgress = false;
    /**
     * Controls both client building and the end of a login. If true, an auth code is requested and
     * a connection leads to a backend request. If false, onIMSDKConnected writes default success
     * values. Setters never reset it, so a value passed to one login stays in force for later
     * ones.
     */
    private boolean needGuid = true;
    /**
     * Static and single, so at any moment only one flow's callback is pending; initialize for a
     * new flow replaces whatever callback was waiting.
     */
    static CallbackManager callbackManager = new CallbackManager();

    /**
     * Null until initialize runs. quickLogin and bindChannel call it without a null check, so
     * initialize must come first.
     */
    private GoogleApiClient googleApiClient = null;

    /**
     * Default scopes for the first client. parsePermission resets the set to profile and
     * plus-login plus the requested entries, so the GAMES scope remains afterwards only if the
     * caller lists it.
     */
    private HashSet<Scope> currentScopes = new HashSet<Scope>(Arrays.asList(
            new Scope(Scopes.PROFILE),
            new Scope(Scopes.PLUS_LOGIN),
            new Scope(Scopes.GAMES)));

    /**
     * Filled by initialize from the manifest; buildApiClient uses it whenever needGuid is true and
     * the value is not null.
     */
    private String tempServerClientId = "";
    private State currentState = State.NONE;
    /**
     * Set from Games.Players in onConnected and cleared by logout; onIMSDKConnected, onIMSDKBind
     * and isLogin all require it.
     */
    private Player currentUser = null;
    /**
     * Whether isLogin was true when bindChannel started; every failed bind path calls logout when
     * it was false, dropping the connection opened for the bind.
     */
    private boolean loginStatusBeforeBind = false;
    /**
     * The source channel's login; when the bind response names that channel, its channel fields
     * are copied into the result.
     */
    private IMLoginResult bindSourceResult;
    /**
     * Selects GUID_STRICT_LOGIN_URL for one backend login; sendLoginRequest is the only place that
     * clears it.
     */
    private boolean strictLoginFlag = false;
    private GoogleSetup googleSetup = null;

    /**
     * Written by onUploadServerAuthCode and read once by onConnected, which then sets both to
     * null, so each connection needs a fresh upload before a backend request.
     */
    private String googleIdToken;
    private String googleServerAuthCode;

    /**
     * The returned client is replaced whenever loginWithPermission rebuilds, so a reference kept
     * by a caller stops tracking the live client.
     */
    public GoogleApiClient getGoogleApiClient(){

        return googleApiClient;
    }

    private GooglePlayLogin() {
    }

    /**
     * Finishes a login. It does nothing if a callback was already delivered for this flow. With a
     * player present, it completes loginResult with the channel name, scopes and player id, saves
     * it and reports success. Without a player it reports NOUSERDATA. The state goes back to NONE
     * in both cases.
     */
    private void onIMSDKConnected(){

        if(callbackManager.callbacked()){

            IMLogger.w("callback before connected to google !");
        }
        else{

            if(this.currentUser != null){

                if(loginResult == null){

                    loginResult = new IMLoginResult();
                }

                loginResult.channel = getChannel();

                // When needGuid is true, retCode, retMsg and tokens were already cloned from the
                // backend by sendLoginRequest; without a backend call these defaults stand in.
                if (!this.needGuid) {
                    loginResult.retCode = IMErrorDef.SUCCESS;
                    loginResult.retMsg = "SUCCESS";
                    loginResult.channelToken = "";
                    loginResult.channelTokenExpire = 0;
                }

                // Rebuilt from the scopes the client was built with, one string per
                // Scope.toString, replacing the list Clone shared from the backend result.
                loginResult.channelPermissions = new ArrayList<String>();

                for (Scope s:currentScopes) {
                    loginResult.channelPermissions.add(s.toString());
                }


                loginResult.channelUserId = this.currentUser.getPlayerId();

                // Saved under this class's name; retrieveLocalLoginResult reads the same key for
                // quickLogin, getLoginResult and isLogin.
                IMLoginSqlLiteHelper.SaveLoginData(currentContext, loginResult, GooglePlayLogin.class.getName());

                callbackManager.onSuccess(loginResult);
            }
            else{

                callbackManager.onError(new IMException(IMErrorDef.NOUSERDATA, "[google] user info is null"));
            }

            this.currentState = State.NONE;
        }


    }

    /**
     * Completes a bind from the backend's parsed response. A response that names this channel ends
     * as an ordinary login through onIMSDKConnected, which works on the loginResult field and
     * leaves bindResult unused. Otherwise it delivers bindResult, first filling its channel fields
     * from the source login when the channel ids match.
     */
    private void onIMSDKBind(IMLoginResult bindResult){

        if(callbackManager.callbacked()){

            IMLogger.w("callback before bind to google !");
        }
        else{

            if(this.currentUser != null){

                // Example: CHANNEL_ID is 3, so a bind response with channelId 3 is handed to
                // onIMSDKConnected.
                if (bindResult.channelId == getChannelId())
                {
                    onIMSDKConnected();
                    return;
                }

                // Matching source channel: the caller receives the source login's channel identity
                // together with the guid fields the bind returned.
                if (bindResult.channelId == bindSourceResult.channelId) {

                    bindResult.channel = this.bindSourceResult.channel;
                    bindResult.channelUserId = this.bindSourceResult.channelUserId;
                    bindResult.channelToken = this.bindSourceResult.channelToken;
                    bindResult.channelTokenExpire = this.bindSourceResult.channelTokenExpire;
                    bindResult.channelPermissions = this.bindSourceResult.channelPermissions;
                }
                else {

                    // A channel id matching neither side is only logged; bindResult is still
                    // delivered with the backend's own channel fields.
                    IMLogger.e("return channel id is " + bindResult.channelId,
                            " but source channel id is " + this.bindSourceResult.channelId
                            + ", target channel id is " + this.getChannelId());
                }

                callbackManager.onSuccess(bindResult);
            }
            else{

                callbackManager.onError(new IMException(IMErrorDef.NOUSERDATA, "[google] user info is null"));
            }

            this.currentState = State.NONE;
        }


    }

    /**
     * Sends the Google idToken and auth code with this channel and the game id to the guid login
     * endpoint. A successful parse with retCode SUCCESS is copied into loginResult, and
     * onIMSDKConnected adds the player data, saves and calls back. Every failure reaches
     * callbackManager on the UI thread, which needs currentContext to be an Activity for these
     * casts to work.
     */
    private void sendLoginRequest(String idToken, String serverAuthCode){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idToken", idToken);
        params.put("iChannel", String.valueOf(this.getChannelId()));
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("authCode", serverAuthCode);

        String loginUrl = GUID_LOGIN_URL;

        // Captured before the field is cleared below, so the asynchronous callback still knows
        // whether this request used the strict URL.
        final boolean tempStrictLoginFlag = this.strictLoginFlag;

        if (this.strictLoginFlag) {

            loginUrl = GUID_STRICT_LOGIN_URL;
            // Clearing here makes strict mode apply to a single request; the next plain login goes
            // to GUID_LOGIN_URL.
            this.strictLoginFlag = false;
        }

        httpClient.get(loginUrl,params ,new IMCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    IMLogger.d("login request return : " + result);
                    // The parsing constructor throws JSONException on a malformed body, which the
                    // catch below turns into a SERVER error.
                    final IMLoginResult tempResult = new IMLoginResult(new String(result));

                    if(tempResult.retCode == IMErrorDef.SUCCESS){

                        // Properties rejects null values, so a successful response must carry
                        // retMsg and openId for these lines to run.
                        Properties reportResult = new Properties();
                        reportResult.setProperty("return code", String.valueOf(tempResult.retCode));
                        reportResult.setProperty("return message", tempResult.retMsg);
                        reportResult.setProperty("open id", tempResult.openId);
                        EventTracker.ReportEvent("send login request", REPORT_RESULT_SUCCESS, reportResult);

                        if(loginResult == null){

                            loginResult = new IMLoginResult();
                        }

                        Clone(loginResult, tempResult);
                        // This success path calls onIMSDKConnected on the HTTP callback's thread,
                        // while the failure paths below post to the UI thread.
                        onIMSDKConnected();
                    }
                    else{

                        ((Activity)currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Properties reportResult = new Properties();
                                reportResult.setProperty("error code", String.valueOf(tempResult.retCode));
                                reportResult.setProperty("error message", tempResult.retMsg);
                                EventTracker.ReportEvent("send login request", REPORT_RESULT_ERROR, reportResult);

                                // Example: retCode -258 from a strict request becomes
                                // NEEDUSERDATA; the same code from a normal request, or any other
                                // failing code, becomes SERVER.
                                if (tempStrictLoginFlag && tempResult.retCode == -258) {

                                    callbackManager.onError(new IMException(IMErrorDef.NEEDUSERDATA, tempResult.retMsg));
                                }
                                else{

                                    callbackManager.onError(new IMException(IMErrorDef.SERVER, tempResult.retMsg));
                                }
                            }
                        });
                    }
                }
                catch (JSONException e) {

                    IMLogger.d(e.getMessage());

                    Properties reportResult = new Properties();
                    reportResult.setProperty("error code", String.valueOf(IMErrorDef.SERVER));
                    reportResult.setProperty("error message", e.getMessage());
                    EventTracker.ReportEvent("send login request", REPORT_RESULT_ERROR, reportResult);

                    ((Activity)currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            callbackManager.onError(new IMException(IMErrorDef.SERVER, "parse login result error"));
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

                ((Activity)currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        EventTracker.ReportEvent("send login request", REPORT_RESULT_CANCEL, null);
                        callbackManager.onCancel();
                    }
                });
            }

            @Override
            public void onError(IMException exception) {

                Properties reportResult = new Properties();
                reportResult.setProperty("error code", String.valueOf(exception.errorCode));
                reportResult.setProperty("error message", exception.getMessage());
                EventTracker.ReportEvent("send login request", REPORT_RESULT_ERROR, reportResult);

                // Transport failures are re-raised as NETWORK with only the message; the original
                // errorCode survives only in the tracking report.
                final String err = exception.getMessage();
                ((Activity)currentContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        callbackManager.onError(new IMException(IMErrorDef.NETWORK, err));
                    }
                });
            }

        });
    }

    /**
     * Asks the backend to bind this Google account to an existing login, sending the origin's guid
     * token, channel and openid with this channel's idToken and auth code. A successful parse with
     * retCode SUCCESS goes to onIMSDKBind. The server error, parse error, cancel and network paths
     * each report, call back on the UI thread and log out if the user was not logged in before the
     * bind.
     */
    private void sendBindRequest(IMLoginBase origin, String idToken, String serverAuthCode){

        HashMap<String, String> params = new HashMap<String, String>();
        // origin.getLoginResult() must return a result here; these calls dereference it without a
        // null check.
        params.put("sInnerToken", origin.getLoginResult().guidToken);
        params.put("iChannel", String.valueOf(origin.getLoginResult().channelId));
        params.put("iOpenid", origin.getLoginResult().openId);
        params.put("BindIdToken", idToken);
        params.put("iBindChannel", String.valueOf(this.getChannelId()));
        params.put("iGameId", String.valueOf(IMConfig.getGameId()));
        params.put("BindAuthCode", serverAuthCode);

        httpClient.get(GUID_BIND_URL,params ,new IMCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final IMLoginResult tempResult = new IMLoginResult(new String(result));

                    if(tempResult.retCode == IMErrorDef.SUCCESS){

                        Properties reportResult = new Properties();
                        reportResult.setProperty("return code", String.valueOf(tempResult.retCode));
                        reportResult.setProperty("return message", tempResult.retMsg);
                        reportResult.setProperty("open id", tempResult.openId);
                        EventTracker.ReportEvent("send bind request", REPORT_RESULT_SUCCESS, reportResult);

                        onIMSDKBind(tempResult);
                    }
                    else{

                        ((Activity)currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Properties reportResult = new Properties();
                                reportResult.setProperty("error code", String.valueOf(tempResult.retCode));
                                reportResult.setProperty("error message", tempResult.retMsg);
                                EventTracker.ReportEvent("send bind request", REPORT_RESULT_ERROR, reportResult);
                                callbackManager.onError(new IMException(IMErrorDef.SERVER, tempResult.retMsg));
                            }
                        });

                        // logout runs on this thread right away, while the error callback is
                        // queued for the UI thread.
                        if(!loginStatusBeforeBind){

                            logout();
                        }
                    }
                }
                catch (JSONException e) {

                    IMLogger.d("parse bind result error : " + e.getMessage());

                    Properties reportResult = new Properties();
                    reportResult.setProperty("error code", String.valueOf(IMErrorDef.SERVER));
                    reportResult.setProperty("error message", e.getMessage());
                    EventTracker.ReportEvent("send bind request", REPORT_RESULT_ERROR, reportResult);

                    ((Activity)currentContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            callbackManager.onError(new IMException(IMErrorDef.SERVER, "parse bind result error"));
                        }
                    });

                    if(!loginStatusBeforeBind){

                        logout();
                    }
                }
            }

            @Override
            public void onCancel() {

                EventTracker.ReportEvent("send bind request", REPORT_RESULT_CANCEL, null);
                ((Activity)currentContext).runOnUiThread(new Runnable() {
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

                Properties reportResult = new Properties();
                reportResult.setProperty("error code", String.valueOf(exception.errorCode));
                reportResult.setProperty("error message", exception.getMessage());
                EventTracker.ReportEvent("send login request", REPORT_RESULT_ERROR, reportResult);

                final String err = exception.getMessage();
                ((Activity)currentContext).runOnUiThread(new Runnable() {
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

    /**
     * Copies every backend field into target except channel, which is always set to this channel's
     * name. The permissions list is shared by reference, and onIMSDKConnected later replaces it
     * and channelUserId with Google-side values.
     */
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
     * Holder idiom: GooglePlayLoginHolder is initialized on the first call, and class
     * initialization makes the single module lookup happen once and thread-safely.
     */
    public static final GooglePlayLogin getInstance() {

        return GooglePlayLoginHolder.instance;
    }

    private static final class GooglePlayLoginHolder {

        /**
         * The cast throws ClassCastException if the module registered under this name is not a
         * GooglePlayLogin.
         */
        static final GooglePlayLogin instance = (GooglePlayLogin) IMModules.getInstance().getModule(GooglePlayLogin.class.getName());
    }

    /**
     * Must run before any login call: it creates googleApiClient and googleSetup, which login,
     * quickLogin and bindChannel use. It returns GoogleSetup.initialize's result only, so a
     * missing server client id does not make it fail.
     */
    @Override
    public boolean initialize(Context context){

        super.initialize(context);

        IMInnerStat.getInstance().initialize(context);
        IMInnerStat.getInstance().setDebuggable(true);
        IMInnerStat.getInstance().setVersion(Version);

        Properties reportContext = new Properties();
        reportContext.setProperty("context", context == null ? "null":context.toString());
        // The begin label depends only on whether a context was given; the "check config" reports
        // below use the same test.
        EventTracker.EventBegin("initialize", context == null ? REPORT_RESULT_ERROR : REPORT_RESULT_SUCCESS, reportContext);

        this.tempServerClientId = MetaDataUtil.readMetaDataFromApplication(context, SERVER_CLIENT_ID_META);

        // Both branches report the same stage and result, so a missing client id shows up only in
        // the error log.
        if(this.tempServerClientId == null || this.tempServerClientId.length() <= 0){

            IMLogger.e("cannot find " + SERVER_CLIENT_ID_META + " in manifest file !");

            EventTracker.ReportEvent("check config", context == null ? REPORT_RESULT_ERROR : REPORT_RESULT_SUCCESS, reportContext);
        }
        else {

            EventTracker.ReportEvent("check config", context == null ? REPORT_RESULT_ERROR : REPORT_RESULT_SUCCESS, reportContext);
        }

        googleApiClient = buildApiClient();
        googleSetup = new GoogleSetup();

        boolean retFlag = googleSetup.initialize(currentContext);

        EventTracker.EventEnd(retFlag ? REPORT_RESULT_SUCCESS : REPORT_RESULT_ERROR, reportContext);

        return retFlag;
    }

    @Override
    public String getChannel(){

        return this.CHANNEL;
    }

    @Override
    public int getChannelId(){

        return this.CHANNEL_ID;
    }

    /**
     * Builds a client from the current fields, in this order: callbacks, optional auth-code
     * request, scopes, Games API. Scopes and needGuid are read only here, so changing either takes
     * effect only after a rebuild such as disconnectAndRebuild.
     */
    private GoogleApiClient buildApiClient(){

        GoogleApiClient.Builder clientBuilder =
                new GoogleApiClient.Builder(currentContext);
        clientBuilder.addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener);

        // Without this request onUploadServerAuthCode never fires, the tokens stay null and
        // onConnected must take a non-backend path.
        if (this.needGuid && this.tempServerClientId != null) {
            clientBuilder.requestServerAuthCode(this.tempServerClientId, serverAuthCodeCallbacks);
        }

        clientBuilder = addPermissionsToBuilder(clientBuilder, currentScopes);

        clientBuilder.addApi(Games.API);

        return  clientBuilder.build();
    }

    private GoogleApiClient.Builder addPermissionsToBuilder(GoogleApiClient.Builder builder, Set<Scope> scopes){

        for (Scope s: scopes) {
            builder.addScope(s);
        }
        return builder;
    }

    /**
     * Resets the pending-resolution flag and disconnects a client that is connecting or connected,
     * then returns a new one. The caller must assign the result to googleApiClient, since this
     * method sets the field to null.
     */
    private GoogleApiClient disconnectAndRebuild(){

        mIntentInProgress = false;

        if (googleApiClient != null){

            if (googleApiClient.isConnecting() || googleApiClient.isConnected()) {

                googleApiClient.disconnect();
            }

            googleApiClient = null;
        }

        return buildApiClient();
    }

    /**
     * Marks isCalledDirectly false after beginning its own event, so the login call below skips a
     * second EventBegin.
     */
    public void loginWithPermission(String permissions, IMCallback<IMLoginResult> callback){

        Properties reportPermission = new Properties();
        reportPermission.setProperty("permissions", String.valueOf(permissions));
        EventTracker.EventBegin("loginWithPermission", REPORT_RESULT_SUCCESS, reportPermission);
        isCalledDirectly = false;
        this.parsePermission(permissions);

        googleApiClient = disconnectAndRebuild();

        login(callback);
    }

    /**
     * When strictLoginFlag is set, strictLogin has already begun the event and cleared
     * isCalledDirectly, so both steps are skipped here.
     */
    public void loginWithPermission(List<String> permissionList, IMCallback<IMLoginResult> callback){

        if (!strictLoginFlag) {

            EventTracker.EventBegin("loginWithPermission", REPORT_RESULT_SUCCESS, null);
            isCalledDirectly = false;
        }
        this.parsePermission(permissionList);

        googleApiClient = disconnectAndRebuild();

        login(callback);
    }

    /**
     * needGuid is set before the rebuild, so the new client requests an auth code only if it is
     * true.
     */
    public void loginWithPermission(String permissions, IMCallback<IMLoginResult> callback, boolean needGuid){
        this.needGuid = needGuid;
        loginWithPermission(permissions, callback);
    }

    @Override
    public void loginWithPermission(List<String> permissionList, IMCallback<IMLoginResult> callback, boolean needGuid){
        this.needGuid = needGuid;
        loginWithPermission(permissionList, callback);
    }

    /**
     * Call chain: this sets the flag, goes through the needGuid overload and the list overload to
     * a rebuild and login. The flag is consumed only if the connection reaches sendLoginRequest.
     */
    @Override
    public void strictLogin(List<String> permissionList, IMCallback<IMLoginResult> callback, boolean needGuid) {

        EventTracker.EventBegin("strictLogin", REPORT_RESULT_SUCCESS, null);
        isCalledDirectly = false;
        strictLoginFlag = true;
        loginWithPermission(permissionList, callback, needGuid);
    }

    /**
     * A null list leaves the scopes unchanged. Otherwise the set becomes profile and plus-login
     * plus each non-null, non-empty entry.
     */
    private void parsePermission(List<String> permissionList) {

        if (permissionList != null) {

            currentScopes.clear();
            currentScopes.add(new Scope(Scopes.PROFILE));
            currentScopes.add(new Scope(Scopes.PLUS_LOGIN));

            for (String s:permissionList) {

                if (null != s && !s.isEmpty()) {

                    currentScopes.add(new Scope(s));
                }
            }
        }
    }

    /**
     * Splits on commas without trimming. Example: "A,,B" gives "A", "" and "B"; the empty piece is
     * skipped, leaving profile, plus-login, A and B. A null string keeps the previous scopes.
     */
    private void parsePermission(String permissions){

        if (permissions != null){

            String[] ps = permissions.split(",");
            currentScopes.clear();
            currentScopes.add(new Scope(Scopes.PROFILE));
            currentScopes.add(new Scope(Scopes.PLUS_LOGIN));

            for (String s:ps) {

                if (null != s && !s.isEmpty()){

                    currentScopes.add(new Scope(s));
                }
            }
        }
    }

    /**
     * Connected with a cached result: succeeds at once. Connected without one: reconnects, so
     * onConnected in QUICK reports QUICKLOGINDATA. Not connected: connects, and onConnected or
     * onConnectionFailed decides the outcome.
     */
    @Override
    public void quickLogin(IMCallback<IMLoginResult> callback) {

        EventTracker.EventBegin("quickLogin", REPORT_RESULT_SUCCESS, null);
        callbackManager.initialize(callback);

        retrieveLocalLoginResult();
        this.currentState = State.QUICK;

        if(googleApiClient.isConnected()){

            if(loginResult != null){

                callbackManager.onSuccess(loginResult);
            }
            else{

                googleApiClient.reconnect();
            }
        }
        else{

            googleApiClient.connect();
        }
    }

    /**
     * Loads from storage only while the field is null, so an in-memory result always takes
     * precedence over the saved copy.
     */
    private void retrieveLocalLoginResult(){

        if(loginResult == null){

            loginResult = IMLoginSqlLiteHelper.GetSavedLoginData(currentContext, GooglePlayLogin.class.getName());
        }
    }

    @Override
    public IMLoginResult getLoginResult(){

        retrieveLocalLoginResult();
        return loginResult;
    }

    /**
     * Drops the cached result in memory and storage before connecting, so a guid login is never
     * reused here. If the client is mid-connect, neither branch runs and currentState stays as it
     * was while the new callback waits.
     */
    private void realLogin(IMCallback<IMLoginResult> callback){

        callbackManager.initialize(callback);

        loginResult = null;
        IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, GooglePlayLogin.class.getName());
        EventTracker.ReportEvent("start connect to google play", REPORT_RESULT_SUCCESS, null);
        if(googleApiClient != null && googleApiClient.isConnected()){

            this.currentState = State.LOGIN;
            googleApiClient.reconnect();
        }
        else if(googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()){

            this.currentState = State.LOGIN;
            googleApiClient.connect();
        }
    }

    /**
     * Set false by wrappers that begin their own event; login consumes it and sets it back to true
     * for the next direct call.
     */
    boolean isCalledDirectly = true;

    public void login(IMCallback<IMLoginResult> callback){

        if (isCalledDirectly) {

            EventTracker.EventBegin("login", REPORT_RESULT_SUCCESS, null);
        } else {

            isCalledDirectly = true;
        }

        // A non-zero check result is handed to fix. The cancel and error branches run check again,
        // so an environment repaired despite a cancel or error still proceeds to realLogin.
        int ret = googleSetup.check();
        EventTracker.ReportEvent("check google play env", ret == 0 ? REPORT_RESULT_SUCCESS : REPORT_RESULT_ERROR, null);

        if(ret != 0){

            // The callbackManager is not initialized until realLogin, so failures here go straight
            // to the caller's callback.
            googleSetup.fix(ret, new IMCallback<IMResult>() {
                @Override
                public void onSuccess(IMResult result) {

                    EventTracker.ReportEvent("fix google play env", REPORT_RESULT_SUCCESS, null);
                    realLogin(callback);
                }

                @Override
                public void onCancel() {

                    if(googleSetup.check() == 0){

                        realLogin(callback);
                    }
                    else{

                        ((Activity)currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                EventTracker.EventEnd(REPORT_RESULT_CANCEL, null);
                                callback.onCancel();
                            }
                        });
                    }
                }

                @Override
                public void onError(final IMException exception) {

                    if(googleSetup.check() == 0){

                        EventTracker.ReportEvent("fix google play env", REPORT_RESULT_SUCCESS, null);
                        realLogin(callback);
                    }
                    else{

                        ((Activity)currentContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                EventTracker.EventEnd(REPORT_RESULT_ERROR, null);
                                callback.onError(exception);
                            }
                        });
                    }
                }
            });
        }
        else{

            realLogin(callback);
        }
    }

    /**
     * Sets needGuid without rebuilding the client, so whether an auth code is requested still
     * follows the value at the last build.
     */
    public void login(IMCallback<IMLoginResult> callback, boolean needGuid){

        Properties reportData = new Properties();
        reportData.setProperty("need guid", String.valueOf(needGuid));
        EventTracker.EventBegin("login", REPORT_RESULT_SUCCESS, reportData);
        this.needGuid = needGuid;
        login(callback);
    }

    /**
     * True only with a connected client, a current player and a successful stored result whose
     * guidTokenExpire, in seconds, lies after now. Example: expire 1000 at time 999500 ms gives
     * 999, so it returns true.
     */
    @Override
    public boolean isLogin(){

        if(googleApiClient != null && googleApiClient.isConnected() && currentUser != null){

            if(loginResult == null) {

                retrieveLocalLoginResult();

                if (loginResult == null) {

                    return false;
                }
            }

            if(loginResult.retCode == IMErrorDef.SUCCESS && loginResult.guidTokenExpire > System.currentTimeMillis() / 1000) {

                return true;
            }
        }

        return false;
    }

    /**
     * Adds needGuid and a non-empty guid token to the expiry test; a true result lets LOGIN and
     * QUICK flows skip the backend request.
     */
    private boolean isGuidLogin() {
        return this.needGuid && this.loginResult != null
                && this.loginResult.guidToken != null && !this.loginResult.guidToken.isEmpty()
                && loginResult.guidTokenExpire > System.currentTimeMillis() / 1000;
    }

    /**
     * Order matters: Games sign-out needs a connected client, so it runs before disconnect. The
     * backend logout is then sent with the current result before memory and storage are cleared.
     * Any exception ends the event with an error and skips the remaining steps.
     */
    @Override
    public void logout(){

        EventTracker.EventBegin("logout", REPORT_RESULT_SUCCESS, null);

        boolean errorFlag = false;
        try{

            EventTracker.ReportEvent("start logout", REPORT_RESULT_SUCCESS, null);
            IMLogger.d("native google play log out ... ");

            // signOut catches its own exceptions, so a failed Games sign-out does not stop the
            // disconnect.
            signOut();

            if(googleApiClient != null && googleApiClient.isConnected()){

                IMLogger.d("Logout");

                this.currentUser = null;
                googleApiClient.disconnect();
                this.currentState = State.NONE;

            }

            sendIMSDKLogoutRequest(loginResult);
            loginResult = null;

            IMLoginSqlLiteHelper.CleanSavedLoginData(currentContext, GooglePlayLogin.class.getName());
        }
        catch (Exception e){

            errorFlag = true;

            IMLogger.e("google play logout error : " + e.getMessage());

            Properties reportData = new Properties();
            if (e.getMessage() != null){

                reportData.setProperty("error message", e.getMessage());
            }
            EventTracker.EventEnd(REPORT_RESULT_ERROR, reportData);
        }

        if (!errorFlag) {
            EventTracker.EventEnd(REPORT_RESULT_SUCCESS, null);
        }
    }

    /**
     * Signs out only a connected client; errors are logged and swallowed.
     */
    public void signOut(){

        try{

            if(googleApiClient != null && googleApiClient.isConnected()){

                Games.signOut(googleApiClient);
            }
        }
        catch (Exception e){

            IMLogger.e("sign out error : " + e.getMessage());
        }
    }

    /**
     * Replaces the in-memory result and saves it, so later quickLogin, isLogin and getLoginResult
     * calls see it.
     */
    @Override
    public void setLoginResult(IMLoginResult result) {

        loginResult = result;
        IMLoginSqlLiteHelper.SaveLoginData(currentContext, result, GooglePlayLogin.class.getName());
    }

    /**
     * 绑定渠道
     * */
    @Override
    public void bindChannel(IMLoginResult sourceLoginResult, IMCallback<IMLoginResult> callback){

        EventTracker.EventBegin("bind", REPORT_RESULT_SUCCESS, null);

        // Only a successful source login can be bound. Any other source fails
        // immediately through the given callback, not through callbackManager.
        if(sourceLoginResult != null && sourceLoginResult.retCode == IMErrorDef.SUCCESS){

            callbackManager.initialize(callback);

            // Captured before connecting; every failing bind path checks it to decide whether to
            // call logout.
            this.loginStatusBeforeBind = isLogin();
            this.bindSourceResult = sourceLoginResult;
            this.currentState = State.BIND;

            // Reconnecting a connected client forces a new onConnected in BIND state, since the
            // tokens were cleared after the last connection.
            if(googleApiClient.isConnected()){

                googleApiClient.reconnect();
            }
            else{

                googleApiClient.connect();
            }
        }
        else{

            callback.onError(new IMException(IMErrorDef.NOLOGIN));
        }
    }

    /**
     * On connect, fetches the current player and acts on currentState: QUICK returns the cached
     * result, LOGIN returns a valid guid login or runs the backend login, BIND runs the bind
     * request. The uploaded tokens are cleared afterwards in every state.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks =
        new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle connectionHint) {

                currentUser = Games.Players.getCurrentPlayer(googleApiClient);
                IMLogger.d("google connected ... ");
                Properties reportData = new Properties();
                // Without a player the states below still run, and onIMSDKConnected reports the
                // missing user.
                if (currentUser != null) {
                    IMLogger.d("google play name : " + currentUser.getDisplayName());
                    IMLogger.d("google play id : " + currentUser.getPlayerId());
                    reportData.setProperty("player id", currentUser.getPlayerId());
                    reportData.setProperty("display name", currentUser.getDisplayName());
                }
                EventTracker.ReportEvent("connect to google play", REPORT_RESULT_SUCCESS, reportData);

                // A connection in QUICK never contacts the backend: the saved result or a
                // QUICKLOGINDATA error.
                if(currentState == State.QUICK){

                    retrieveLocalLoginResult();

                    if(loginResult != null){

                        callbackManager.onSuccess(loginResult);
                    }
                    else{

                        callbackManager.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                    }
                }
                else if (currentState == State.LOGIN) {

                    // A still-valid guid login is returned as is, without using the fresh tokens.
                    if (isGuidLogin()) {
                        callbackManager.onSuccess(loginResult);
                    }
                    else if (!needGuid) {
                        // No server auth code was requested: the login ends here with default values.
                        onIMSDKConnected();
                    }
                    else {

                        IMLogger.d("sending login request ...");

                        EventTracker.ReportEvent("start send login request", REPORT_RESULT_SUCCESS, reportData);
                        // The tokens are whatever onUploadServerAuthCode stored before this
                        // connection; they may be null if no upload happened.
                        sendLoginRequest(googleIdToken, googleServerAuthCode);
                    }
                }
                else if(currentState == State.BIND){

                    IMLogger.d("sending bind request ...");

                    reportData.setProperty("channel", IMLogin.getChannel());
                    EventTracker.ReportEvent("start send bind request", REPORT_RESULT_SUCCESS, reportData);
                    // The origin is the module for the channel IMLogin currently reports, which
                    // supplies the guid token sent with the bind.
                    sendBindRequest(IMLogin.getInstance(IMLogin.getChannel()), googleIdToken, googleServerAuthCode);
                }

                // Cleared so a used auth code is not sent twice; onCheckServerAuthorization treats
                // a stored code as meaning no new authorization is needed.
                googleIdToken = null;
                googleServerAuthCode = null;
            }

            // Reconnects at once with no retry limit; currentState is kept, so the suspended flow
            // resumes in onConnected.
            @Override
            public void onConnectionSuspended(int cause) {

                IMLogger.d("google sign in suspended");
                googleApiClient.connect();
            }
        };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(final ConnectionResult result) {

                    // Once a flow's callback has been delivered, later failures are only logged.
                    if (callbackManager.callbacked()) {
                        IMLogger.w("callback before connect to google, connect error code : " + result.describeContents());
                        return;
                    }

                    final String err = Integer.toString(result.getErrorCode());
                    IMLogger.d("google sign in connection failed, code:" + err);

                    // LOGIN and BIND try to resolve the failure through a proxy activity; without
                    // a resolution, or while one is pending, they fail with NEEDGMS and the error
                    // code.
                    if (currentState == State.LOGIN || currentState == State.BIND) {

                        if (!mIntentInProgress && result.hasResolution()) {

                            final ConnectionResult cr = result;

                            IMProxyRunner.getInstance().startProxyTask(new IMProxyTask(currentContext) {
                                @Override
                                public void onPreProxy() {

                                    mIntentInProgress = true;
                                }

                                @Override
                                public void onPostProxy(Activity proxyActivity) {

                                    try {
                                        // If sending the intent fails, this counts as a cancel:
                                        // the flag is cleared and the proxy activity is closed.
                                        cr.startResolutionForResult(proxyActivity, LOGIN_REQUEST_CODE);
                                        IMLogger.d("Send Intent Success : " + cr.getErrorCode());
                                    } catch (IntentSender.SendIntentException e) {
                                        IMLogger.d("intent canceled : " + e.getMessage());
                                        callbackManager.onCancel();
                                        mIntentInProgress = false;
                                        proxyActivity.finish();
                                    }
                                }

                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                    Properties reportResult = new Properties();
                                    reportResult.setProperty("activity result", String.valueOf(resultCode));
                                    EventTracker.ReportEvent("fix google play", resultCode == Activity.RESULT_OK ? REPORT_RESULT_SUCCESS : REPORT_RESULT_ERROR, reportResult);

                                    if (requestCode == LOGIN_REQUEST_CODE) {

                                        mIntentInProgress = false;

                                        // Any result other than RESULT_CANCELED starts a new
                                        // connect if the client is idle, and a new failure comes
                                        // back to this listener.
                                        if (resultCode == Activity.RESULT_CANCELED) {

                                            currentState = State.NONE;
                                            callbackManager.onCancel();
                                        }
                                        else if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                                            googleApiClient.connect();
                                        }
                                    }
                                }
                            });
                        } else {

                            currentState = State.NONE;
                            callbackManager.onError(new IMException(IMErrorDef.NEEDGMS, "[google] code : " + err));
                        }
                    }
                    else if (currentState == State.QUICK) {

                        if (loginResult != null && isGuidLogin()) {

                            callbackManager.onSuccess(loginResult);
                        } else {

                            callbackManager.onError(new IMException(IMErrorDef.QUICKLOGINDATA));
                        }
                    }
                }
            };

    /**
     * Registered only on clients built with needGuid and a non-null client id; the upload callback
     * feeds the tokens to onConnected.
     */
    private GoogleApiClient.ServerAuthCodeCallbacks serverAuthCodeCallbacks =
            new GoogleApiClient.ServerAuthCodeCallbacks() {
                @Override
                public CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet) {

                    Properties reportData = new Properties();
                    EventTracker.ReportEvent("check server auth", REPORT_RESULT_SUCCESS, reportData);

                    IMLogger.d(String.valueOf(currentState) + " is guid login " + isGuidLogin());

                    CheckResult result;

                    // No new authorization is needed when a code is already stored, in QUICK, or
                    // in LOGIN with a valid guid. Example: realLogin has just cleared loginResult,
                    // so a LOGIN with no stored code requires authorization for currentScopes.
                    if ((googleServerAuthCode != null && googleServerAuthCode.length() > 0)
                            || currentState == State.QUICK
                            || (currentState == State.LOGIN && isGuidLogin()) ) {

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

                    Properties reportData = new Properties();
                    EventTracker.ReportEvent("upload server auth code", REPORT_RESULT_SUCCESS, reportData);

                    IMLogger.d("google id token received");
                    IMLogger.d("google server auth code received");

                    // The tokens are only stored here; returning true reports the upload as
                    // handled, and onConnected sends them to the backend later.
                    googleIdToken = idToken;
                    googleServerAuthCode = serverAuthCode;

                    return true;
                }
            };

    /**
     * Static wrapper over IMInnerStat under one fixed event name: EventBegin opens an event of a
     * given type, ReportEvent adds stages and EventEnd closes it.
     */
    static class EventTracker {

        private static final String currentEvent = "login_googleplay";
        private static String currentType;

        public static void EventBegin(String type, String result, Properties properties){

            currentType = type;
            IMInnerStat.getInstance().beginEvent(currentEvent, type, result, properties);
        }

        public static void ReportEvent(String stage, String result, Properties properties){

            IMInnerStat.getInstance().trackEvent(stage, result, properties);
        }

        public static void EventEnd(String result, Properties properties){

            IMInnerStat.getInstance().endEvent(result, properties);
        }
    }

    /**
     * Holds the pending flow's callback and delivers at most one outcome per initialize. Each
     * outcome method ends the tracking event even when nothing is delivered, because the callback
     * already fired or is null.
     */
    private static class CallbackManager {

        private IMCallback<IMLoginResult> callbackInstance;
        private boolean callFlag = false;

        public boolean callbacked(){
            return  callFlag;
        }

        /**
         * Resets the delivered flag for the new flow; returns false for a null callback, which
         * then receives nothing.
         */
        public boolean initialize(IMCallback<IMLoginResult> callback){

            callbackInstance = callback;
            callFlag = false;

            return callbackInstance != null;
        }

        /**
         * result must be non-null with non-null retMsg and openId, since Properties rejects null
         * values.
         */
        public void onSuccess(IMLoginResult result){

            Properties reportResult = new Properties();
            reportResult.setProperty("return code", String.valueOf(result.retCode));
            reportResult.setProperty("return message", result.retMsg);
            reportResult.setProperty("open id", result.openId);
            EventTracker.EventEnd(REPORT_RESULT_SUCCESS, reportResult);

            if( !callFlag && callbackInstance != null){

                callbackInstance.onSuccess(result);
                callFlag = true;
            }
        }

        public void onCancel(){

            EventTracker.EventEnd(REPORT_RESULT_CANCEL, null);

            if( !callFlag && callbackInstance != null){

                callbackInstance.onCancel();
                callFlag = true;
            }
        }

        public void onError(IMException exception){

            // The message is added only when present, because Properties rejects null values.
            Properties reportResult = new Properties();
            reportResult.setProperty("error code", String.valueOf(exception.errorCode));
            if (exception.getMessage() != null){

                reportResult.setProperty("error message", exception.getMessage());
            }
            EventTracker.EventEnd(REPORT_RESULT_ERROR, reportResult);

            if( !callFlag && callbackInstance != null){

                callbackInstance.onError(exception);
                callFlag = true;
            }
        }
    }
}
