/*
 * Builds a full-screen form with a title field, a text field, a back button and a send button.
 * Send posts both texts to the feedback upload URL while a shared waiting dialog is shown. The
 * reply handler first schedules the dialog to hide, then parses the reply into
 * IMAddFeedbackRetBaseBean. Only when the code is 0 and data is present does it write a
 * ConversationStatusBean for the new conversation id and finish. Any other outcome is only logged,
 * and the form stays open with its text.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.feedback.utils.WaitingDialogReport;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.AsyncHttpClient;
import com.tencent.imsdk.tool.net.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Sends a title and a text to the feedback server as a new conversation, records the conversation
 * in this user's status file and closes.
 */
public class IMFeedbackReportActivity extends Activity {
    private Button backBtn;
    private Button sendBtn;
    private EditText titleEt;
    private EditText contentEt;

    /**
     * One client per activity instance, created with the activity; every send from this screen
     * goes through it.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imsdk_feedback_report_activity);

        backBtn = (Button) findViewById(R.id.feedback_report_back);
        sendBtn = (Button) findViewById(R.id.feedback_report_send);
        titleEt = (EditText) findViewById(R.id.feedback_report_title);
        contentEt = (EditText) findViewById(R.id.feedback_report_content);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time and sent as they stand, empty or not; each
                // click starts a new request.
                sendReport(titleEt.getText().toString(), contentEt.getText().toString());
            }
        });
    }

    /**
     * A new conversation has no id yet (0) and is marked new (1); the server answers with the id it
     * gave the conversation.
     */
    private void sendReport(final String title, String content) {
        // The dialog comes from a shared getInstance, and both callbacks schedule its hiding, so
        // it does not outlive the request.
        WaitingDialogReport.getInstance(this).showDialog();
        asyncHttpClient.post(this, IMFeedbackRequestInfo.upUrl,
                IMFeedbackRequestInfo.buildSendFeedbackRequestParams(title, content, 0, 0, 1, Constants.FEEDBACK_AUTHOR_ME),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        WaitingDialogReport.getInstance(IMFeedbackReportActivity.this).scheduleHideDialog();
                        try {
                            IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(new String(response, "UTF-8"));
                            // A nonzero code or a missing data part means no conversation id came
                            // back: nothing is written and the activity stays open.
                            if (ret.code != 0 || ret.data == null) {
                                IMLogger.e("Report failed : " + ret.msg);
                                return;
                            }
                            // The status file lists this user's conversations; the message lists
                            // read it when they come back to the front.
                            String target = Constants.FILES_STORE_ROOT_PATH + getPackageName() + Constants.USERS_DIRECTORY
                                    + IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_STATUS_FILE;
                            new IMFileUtils<ConversationStatusBean>().objectWrite(new ConversationStatusBean(
                                    ret.data.conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK,
                                    title, Helper.translateDate2String(null), 0), target, true);
                            // Finishing only after the write means the status file already holds
                            // the new conversation when the screen closes.
                            finish();
                        } catch (JSONException e) {
                            // A JSONException is only logged; the dialog is already scheduled to
                            // hide and the form stays open.
                            IMLogger.e("Report reply : " + e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            IMLogger.e("Report reply : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        WaitingDialogReport.getInstance(IMFeedbackReportActivity.this).scheduleHideDialog();
                        // Network or HTTP failure: logged only, no file is written and the form
                        // keeps its text.
                        IMLogger.e("Report error : " + e.getMessage());
                    }
                });
    }
}
