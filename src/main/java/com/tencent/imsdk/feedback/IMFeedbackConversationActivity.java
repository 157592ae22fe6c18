/*
 * Shows one feedback conversation from the local file IMFeedbackHttp keeps for it, and lets the
 * player post a reply. onCreate takes the conversation from the intent, loads its messages into
 * details, marks it read in the status file and wires the buttons. sendReply posts to the server;
 * once the server accepts, it appends the reply to details, rewrites the file and the status, and
 * refreshes the list. ConversationAdapter renders details directly, so the list, the file and the
 * screen hold the same data.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.feedback.beans.ConversationDetailBean;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.feedback.utils.IMViewHolder;
import com.tencent.imsdk.feedback.utils.WaitingDialogConversation;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.AsyncHttpClient;
import com.tencent.imsdk.tool.net.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * One conversation of the player's: its stored messages (author, text, time), marked read on opening, and a box to
 * send a reply into it.
 */
public class IMFeedbackConversationActivity extends Activity {
    private Button backBtn;
    private Button sendBtn;
    private EditText replyEt;
    private TextView titleTv;
    private ListView conversationLv;

    /**
     * Must be in the intent: onCreate and sendReply use its id without a null check.
     */
    private ConversationStatusBean conversation;
    /**
     * Sent to the server as 1 or 0 with each reply. It is false when the intent lacks the extra.
     */
    private boolean isNewConversation;
    private String conversationTitle;
    /**
     * The same file that storeResponses in IMFeedbackHttp writes, so both classes must build the
     * path the same way.
     */
    private String detailPath;

    private IMFileUtils<ConversationDetailBean> fileUtils = new IMFileUtils<ConversationDetailBean>();
    /**
     * Backing list of the adapter. sendReply appends to it and writes it back to detailPath.
     */
    private ArrayList<ConversationDetailBean> details;
    private ConversationAdapter conversationAdapter;

    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imsdk_feedback_conversation_activity);

        Intent intent = getIntent();
        conversation = (ConversationStatusBean) intent.getSerializableExtra(ConversationStatusBean.CONVERSTAION_INFO);
        isNewConversation = intent.getBooleanExtra(ConversationStatusBean.IS_NEW_CONVERSATION_ID, false);
        conversationTitle = intent.getStringExtra(ConversationStatusBean.CONVERSATION_TITLE);

        backBtn = (Button) findViewById(R.id.feedback_conversation_back);
        sendBtn = (Button) findViewById(R.id.feedback_conversation_send);
        replyEt = (EditText) findViewById(R.id.feedback_conversation_input);
        titleTv = (TextView) findViewById(R.id.feedback_conversation_title);
        conversationLv = (ListView) findViewById(R.id.feedback_conversation_listview);
        titleTv.setText(conversationTitle);

        // The messages IMFeedbackHttp stored for this conversation, in the order the server gave them.
        detailPath = Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME + Constants.USERS_DIRECTORY
                + IMFeedbackHttp.openId + Constants.CONVERSATION_DETAIL_DIRECTORY + conversation.getConversiontId();
        // detailPath depends on the static IMFeedbackHttp.openId, so IMFeedbackHttp.initialize
        // must have run for it to point at this player's folder.
        details = fileUtils.objectRead(detailPath);
        conversationAdapter = new ConversationAdapter(this);
        conversationLv.setAdapter(conversationAdapter);

        // Read: no unread replies left, and a conversation the support team answered loses its red dot.
        int status = conversation.getStatus();
        // The unread count is set to 0 whatever the status. Statuses other than the two replied
        // ones pass -1 in place of a new status.
        IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(conversation.getConversiontId(),
                status == ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED
                        || status == ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO
                        ? ConversationStatusBean.STATUS_END_SUPPORTER : -1, 0);

        // Back only closes the screen; nothing is saved here, because each change is written when
        // it happens.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReply(replyEt.getText().toString());
            }
        });
    }

    /**
     * The reply joins the list once the server has taken it; until then the waiting dialog shows.
     */
    private void sendReply(final String content) {
        // Shown before the request. Both outcomes below schedule its hide, so a failed request
        // does not leave it up.
        WaitingDialogConversation.getInstance(this).showDialog();
        // The parameters carry the title, the text, the category, the conversation id, the
        // new-conversation flag as 1 or 0, and the player's author mark.
        asyncHttpClient.post(this, IMFeedbackRequestInfo.upUrl,
                IMFeedbackRequestInfo.buildSendFeedbackRequestParams(conversationTitle, content,
                        conversation.getFeedbackCategoryId(), conversation.getConversiontId(),
                        isNewConversation ? 1 : 0, Constants.FEEDBACK_AUTHOR_ME),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Hidden first, so every outcome, including a parse error or a refused
                        // reply, clears the dialog.
                        WaitingDialogConversation.getInstance(IMFeedbackConversationActivity.this).scheduleHideDialog();
                        try {
                            IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(new String(response, "UTF-8"));
                            // A non-zero code means the server refused the reply: nothing is
                            // stored, and the text stays in the box for another try.
                            if (ret.code != 0) {
                                IMLogger.e("Reply failed : " + ret.msg);
                                return;
                            }
                            // The same stamp serves as the message's time and as the
                            // conversation's last update.
                            String now = Helper.translateDate2String(null);
                            ConversationDetailBean reply = new ConversationDetailBean(Constants.FEEDBACK_AUTHOR_FROM_ME,
                                    content, now, null);
                            // Marked as the player's own, so countReplies in IMFeedbackHttp does
                            // not count it as a reply.
                            reply.sAddType = Constants.FEEDBACK_AUTHOR_ME;
                            details.add(reply);
                            // Rewriting the whole list keeps the file equal to details. If the
                            // server's next pull also lists this reply, the stored and pulled
                            // sizes match and storeResponses leaves the conversation alone.
                            fileUtils.objectWrite(details, detailPath, false);
                            // The status becomes player new feedback, and -1 is passed for the
                            // unread count.
                            IMFileUtils.IMFileStatusUtils.updateByConversationID(conversation.getConversiontId(), now,
                                    ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, -1);
                            // Cleared only after success, so a failed send keeps the typed text.
                            replyEt.setText("");
                            // The adapter reads details directly, so this redraw shows the
                            // appended reply.
                            conversationAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            IMLogger.e("Reply reply : " + e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            IMLogger.e("Reply reply : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        WaitingDialogConversation.getInstance(IMFeedbackConversationActivity.this).scheduleHideDialog();
                        // Only logged: details and the files stay unchanged, and the text stays in
                        // the box.
                        IMLogger.e("Reply error : " + e.getMessage());
                    }
                });
    }

    /**
     * Draws details in stored order, one row per message with its author, text and time. A row's
     * id is just its position.
     */
    public class ConversationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ConversationAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public ConversationDetailBean getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has none to recycle. A recycled row is
            // refilled below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.imsdk_feedback_conversation_item, null);
            }
            ConversationDetailBean detail = getItem(position);
            TextView author = IMViewHolder.get(convertView, R.id.feedback_conversation_item_author);
            author.setText(detail.sAuthor);
            TextView content = IMViewHolder.get(convertView, R.id.feedback_conversation_item_content);
            content.setText(detail.sContent);
            TextView time = IMViewHolder.get(convertView, R.id.feedback_conversation_item_time);
            time.setText(detail.sLateUpdateDate);
            return convertView;
        }
    }
}
