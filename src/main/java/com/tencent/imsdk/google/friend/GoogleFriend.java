/*
 * Connects the friend interface to Google app invitations. `invite` runs a proxy task: its
 * `onPostProxy` builds an invitation intent from the content's title and message and starts it for
 * a result. Its `onActivityResult` then turns the returned code into exactly one callback call.
 * The text, link and image send methods start nothing and only report NOSUPPORT.
 */
package com.tencent.imsdk.google.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.sns.base.IMFriendBase;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMFriendResult;
import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * Google app 好友类
 *
 */
public class GoogleFriend extends IMFriendBase {

    /**
     * Request code attached to the invitation launch. `onActivityResult` acts only when the
     * returned request equals it, so results from any other request produce no callback.
     */
    private final int INVITE_RESULT = 1;
    private final int INVITE_USER_RESULT = 2;

    public GoogleFriend() {

    }


    @Override
    public boolean initialize(Context context) {
        return super.initialize(context);
    }

    @Override
    public void invite(final IMFriendContent content, final IMCallback<IMFriendResult> callback) {

        IMProxyRunner.getInstance().startProxyTask((new IMProxyTask(currentContext) {

            @Override
            public void onPreProxy() {

            }

            @Override
            public void onPostProxy(Activity activity) {
                Intent it = null;

                // The content's title goes into the builder constructor and its content text
                // becomes the invitation message. The intent is launched from the activity passed
                // to this task, not from `currentContext`.
                AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation.IntentBuilder(content.title);
                builder.setMessage(content.content);

                it = builder.build();
                activity.startActivityForResult(it, INVITE_RESULT);

            }

            @Override
            public void onActivityResult(int request, int result, Intent data) {

                IMLogger.d("request code : " + request + " result code : " + result);

                // For example, request 1 with `RESULT_OK` (-1) gives `onSuccess` with `SUCCESS`,
                // and `RESULT_CANCELED` (0) gives `onCancel`. Any other code, say 1, gives
                // `onError` with SYSTEM and the message "invite error : 1".
                if (request == INVITE_RESULT) {
                    if (Activity.RESULT_OK == result) {

                        callback.onSuccess(new IMFriendResult(IMErrorDef.SUCCESS, "SUCCESS"));
                    } else if (Activity.RESULT_CANCELED == result) {

                        callback.onCancel();
                    } else {

                        callback.onError(new IMException(IMErrorDef.SYSTEM, "invite error : " + result));
                    }
                }
            }
        }));
    }

    @Override
    public void sendText(IMFriendContent content, IMCallback<IMFriendResult> callback) {

        // Fails at once without a null check, so callers must pass a non-null callback here.
        callback.onError(new IMException(IMErrorDef.NOSUPPORT));
    }

    @Override
    public void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback) {

        callback.onError(new IMException(IMErrorDef.NOSUPPORT));
    }

    @Override
    public void sendImage(IMFriendContent content, IMCallback<IMFriendResult> callback) {

        callback.onError(new IMException(IMErrorDef.NOSUPPORT));
    }

}
