/*
 * Bridges Unity's user-info requests to IMUser and sends each result back to the Unity object
 * "Tencent.iMSDK.IMUser" as "tag|json". Each request installs its own listener with setListener,
 * then calls get or update. The listener replies through OnGetInfo or OnUpdateInfo. When a JSON
 * step fails, a hand-built error JSON with the SYSTEM code is sent instead, so Unity still gets an
 * answer for that tag.
 */
package com.tencent.imsdk.unity.user;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.user.api.IMUser;
import com.tencent.imsdk.user.api.IMUserListener;
import com.tencent.imsdk.user.base.IMUserInfo;
import com.tencent.imsdk.user.base.IMUserInfoResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class UserHelper extends IMUser {

    private static final String unityGameObject = "Tencent.iMSDK.IMUser";

    /**
     * Stores Unity's current activity in the inherited currentContext and initializes IMUser with
     * it.
     */
    public static boolean initialize() {
        currentContext = UnityPlayer.currentActivity;

        return initialize(currentContext);
    }


    /**
     * The callbackTag is not used here except to prefix the reply, so the Unity side can match it
     * to its request; tag 7 yields "7|{...}".
     */
    public static void getInfo(final int callbackTag) {
        IMLogger.d("get user info : " + callbackTag);

        IMUserListener listener = new IMUserListener() {
            @Override
            public void onUser(IMUserInfoResult result) {
                try {
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnGetInfo", callbackTag + "|" + result.toUnityString());
                } catch (JSONException e) {
                    // Serializing the result failed, so a fixed JSON with the SYSTEM code and its
                    // error text is sent on the same method and tag.
                    UnityPlayer.UnitySendMessage(unityGameObject, "OnGetInfo", callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \""
                            + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                }
            }
        };

        setListener(listener);
        get();
    }

    public static void updateInfo(final int callbackTag, String jsonDataString) {
        IMLogger.d("update user info : " + callbackTag + "|" + jsonDataString);
        // Parsing jsonDataString is inside this try, so malformed input skips update and is
        // reported through OnUpdateInfo with the SYSTEM code.
        try {
            IMUserListener listener = new IMUserListener() {
                @Override
                public void onUser(IMUserInfoResult result) {
                    try {
                        UnityPlayer.UnitySendMessage(unityGameObject, "OnUpdateInfo", callbackTag + "|" + result.toUnityString());
                    } catch (JSONException e) {
                        UnityPlayer.UnitySendMessage(unityGameObject, "OnUpdateInfo", callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \""
                                + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
                    }
                }
            };


            // The listener is set before parsing and update, so the result of this update reaches
            // this call's tag.
            setListener(listener);
            IMUserInfo userInfo = new IMUserInfo(jsonDataString);
            IMLogger.d("update info : " + userInfo.toJSONString());
            update(userInfo);
        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(unityGameObject, "OnUpdateInfo", callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \""
                    + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
        }
    }
}
