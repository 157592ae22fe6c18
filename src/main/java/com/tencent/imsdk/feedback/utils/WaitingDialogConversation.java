/*
 * Counts overlapping waits to keep one spinner dialog with empty title and message: the first
 * showDialog opens it, and the hide that finds count 1 dismisses it. Each getInstance call
 * replaces the static Context used to build the dialog.
 */
package com.tencent.imsdk.feedback.utils;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

public class WaitingDialogConversation {



    private static volatile WaitingDialogConversation instance;

    private static Context mContext;

    public static int count = 0;

    private WaitingDialogConversation( Context context ) {
        this.mContext = context;
    }

    public static WaitingDialogConversation getInstance( Context context ) {
        if (instance == null) {
            synchronized (WaitingDialog.class) {
                if(instance == null) {
                    instance = new WaitingDialogConversation(context);
                }
            }
        }
        // Each call's Context is kept, so the dialog is built on the screen that shows it; it is
        // let go when the dialog is dismissed.
        mContext = context;
        return instance;
    }

    // init variable
    public  android.app.ProgressDialog dialog = null;

    public  void showDialog(){
        if( null  == dialog ) {
            IMLogger.d("dialog null");
            dialog = new android.app.ProgressDialog(mContext);
        }
        // When count is already positive the open dialog is reused and only the count rises.
        if( null != dialog && count == 0) {

            dialog = android.app.ProgressDialog.show(mContext, "" , "" , true, false);
            dialog.show();
        }
        count++;
        IMLogger.d(count);
    }

    public  void scheduleHideDialog(){
        if( count == 1 && null != dialog ) {
            dialog.dismiss();
            dialog = null;
            // Because the Context is cleared on dismiss, getInstance must be called again with a
            // Context before the next show.
            mContext = null;
        }
        count--;
        IMLogger.d(count);
    }
}
