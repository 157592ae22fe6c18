/*
 * Callback contract: getUnreadMessage takes a Context and a listener, and the result comes back
 * through the listener's getUnreadMessageCount as an IMFeedbackResult.
 */
package com.tencent.imsdk.feedback.base;

import android.content.Context;

public interface IUnreadMessage {
    void getUnreadMessage(Context context, UnreadMessageListener listener);

    public interface UnreadMessageListener {
        void getUnreadMessageCount(IMFeedbackResult result);
    }
}
