/*
 * Keeps one spinner dialog on screen across overlapping waits by counting calls: showDialog opens
 * it when the count is 0, and scheduleHideDialog dismisses it when the count is 1. The Context and
 * count are static; onResumeDialog supplies the Context.
 */
package com.tencent.imsdk.feedback.utils;

import android.content.Context;

import com.tencent.imsdk.feedback.R;
import com.tencent.imsdk.tool.etc.IMLogger;

public class WaitingDialog {

    private static volatile WaitingDialog instance;

    private static Context mContext;

    public static int count = 0;

    private WaitingDialog() {
    }


    public static WaitingDialog getInstance() {
        if (instance == null) {
            synchronized (WaitingDialog.class) {
                if(instance == null) {
                    instance = new WaitingDialog();
                }
            }
        }
        return instance;
    }

    // init variable
    public  android.app.ProgressDialog dialog = null;

    public void onResumeDialog( Context context ){
        // Needed before showDialog so the dialog has a Context; a dialog left from an earlier
        // screen is dismissed, but count is not reset.
        this.mContext = context;
        onDestroyDialog();
    }

    public  void onDestroyDialog(){
        if( null != dialog ) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public  void showDialog(){
        if( null  == dialog ) {
            IMLogger.d("dialog null" + mContext);
            dialog = new android.app.ProgressDialog(mContext);
            dialog.setProgressStyle( android.app.ProgressDialog.STYLE_SPINNER );
        }
        if( null != dialog && count == 0) {
            // Not cancelable; two shows give count 2 and one dialog, the first hide leaves it
            // open, the second dismisses it.
            dialog = android.app.ProgressDialog.show(mContext, null , null , true, false);
            dialog.show();
            dialog.setContentView(R.layout.progressdialog);
        }
        count++;
        IMLogger.d(count);
    }

    public  void scheduleHideDialog(){
        if( count == 1 && null != dialog ) {
            dialog.dismiss();
            dialog = null;
        }
        count--;
        IMLogger.d(count);
    }
}
