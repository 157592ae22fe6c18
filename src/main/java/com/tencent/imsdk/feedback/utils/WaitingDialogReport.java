package com.tencent.imsdk.feedback.utils;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

public class WaitingDialogReport {

    private static volatile WaitingDialogReport instance;

    private static Context mContext;



    public static int count = 0;

    private WaitingDialogReport( Context context ) {
        this.mContext = context;
    }

    public static WaitingDialogReport getInstance( Context context ) {
        if (instance == null) {
            // This locks on WaitingDialog.class, which it shares with the other waiting dialogs.
            synchronized (WaitingDialog.class) {
                if(instance == null) {
                    instance = new WaitingDialogReport(context);
                }
            }
        }
        // The Context of each call is kept, so the dialog is built on the screen that shows it;
        // it is let go when the dialog is dismissed.
        mContext = context;
        return instance;
    }

    // init variable
    public android.app.ProgressDialog dialog = null;

    public  void showDialog(){
        if( null  == dialog ) {
            IMLogger.d("dialog null");
            dialog = new android.app.ProgressDialog(mContext);
        }
        // Only the first of nested calls shows the dialog, and each call raises the count.
        if( null != dialog && count == 0) {

            dialog = android.app.ProgressDialog.show(mContext, "" , "" , true, false);
            dialog.show();
        }
        count++;
        IMLogger.d(count);
    }

    public  void scheduleHideDialog(){
        // The last balanced hide dismisses the dialog; an extra hide leaves the count negative.
        if( count == 1 && null != dialog ) {
            dialog.dismiss();
            dialog = null;
            mContext = null;
        }
        count--;
        IMLogger.d(count);
    }
}
