/*
 * Full-screen activity that lists the player's feedback conversations. onCreate sets up the
 * window, wires the back and contact buttons, and installs an empty NewMessageAdapter. onResume
 * then reads the saved conversation-status beans from the per-user file and converts them into
 * title, time and status rows for the adapter, so the list refreshes each time the activity comes
 * back to the front. A row tap opens the conversation screen with the bean at the tapped index,
 * which works because the rows are built from arrayListConversationStatus in the same order.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.feedback.utils.IMViewHolder;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IMFeedbackNewMessageActivity extends Activity{
    private int newMessageStatus = 0;
    private int newMessageNumber = 0;

    private Button backBtn;
    private Button contactBtn;
    private ListViewUpDown newMessageLv;

    /**
     * Null until the first onResume. Row positions index into this list.
     */
    private ArrayList<ConversationStatusBean> arrayListConversationStatus;

    private  IMFileUtils<ConversationStatusBean> fileUtils;

    /**
     * Package-private field. onCreate sets it before onResume runs, so the update in onResume
     * finds it set.
     */
    NewMessageAdapter newMessageAdapter = null;

    /**
     * Converts beans into row maps with the keys "title", "time" and "status" and hands them to
     * the adapter, so an empty list also replaces rows that were already shown.
     */
    private void updateDisplayListAdapterContent (ArrayList<ConversationStatusBean> arrayListCS)
    {
        // Builds a new row list on each call. The adapter's old list is replaced, not edited.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        for(int i = 0; i< arrayListCS.size(); i++)
        {
            HashMap< String, Object> listItemHashMap = new HashMap<String, Object> ();
            ConversationStatusBean conversation = arrayListCS.get(i);

            IMLogger.d(conversation.toString());

            // These keys must match what getView reads, and getView casts "status" to Integer.
            listItemHashMap.put("title", conversation.getTitle());
            listItemHashMap.put("time", conversation.getLastUpdate());
            listItemHashMap.put("status", conversation.getStatus());

            arrayList.add(listItemHashMap);
        }

        if(newMessageAdapter != null)
        {
            // setData only swaps the reference, so notifyDataSetChanged is what makes the ListView
            // redraw.
            newMessageAdapter.setData(arrayList);
            newMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag hides the status bar for this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.feedback_message_list);

        // Shared static value, filled once from this package name by whichever screen creates
        // first.
        if(Constants.CURRENT_PACKAGE_NAME == null)
        {
           Constants.CURRENT_PACKAGE_NAME = getPackageName();
        }

        backBtn = (Button) findViewById(R.id.feedback_back);
        contactBtn = (Button) findViewById(R.id.feedback_contact);
        newMessageLv = (ListViewUpDown) findViewById(R.id.feedback_ticket_listview);

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Closes this activity and returns to whatever is below it on the back stack.
                finish();
            }
        });

        contactBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IMFeedbackNewMessageActivity.this,IMFeedbackReportActivity.class);
                startActivity(intent);
            }
        });

        // Starts with an empty list. Rows arrive from onResume.
        newMessageAdapter = new NewMessageAdapter(this);


        newMessageLv.setAdapter(newMessageAdapter);
        newMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps that happen before the first file read do nothing.
                if(arrayListConversationStatus != null)
                {
                    Intent intent = new Intent(IMFeedbackNewMessageActivity.this, IMFeedbackConversationActivity.class);
                    // The tapped position is used directly as an index into the bean list, because
                    // the rows were built from it in order.
                    ConversationStatusBean tmp = arrayListConversationStatus.get(position);
                    IMLogger.d ( "NewFeebackListView onItemClick at = " + position + " , and its conversationId is " + tmp.getConversiontId());

                    // The whole bean is passed as an extra, together with a false "new_consaid"
                    // and the title, for IMFeedbackConversationActivity to read.
                    intent.putExtra("conversation_instance", tmp);
                    intent.putExtra("new_consaid", false);

                    intent.putExtra("consaTitle", tmp.getTitle());

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rereads the file on every resume, so statuses changed on other screens show up on
        // return.
        fileUtils = new IMFileUtils<>();
        // The file path is built per openId, so IMFeedbackHttp.openId must be set before this
        // screen resumes.
        String target = Constants.FILES_STORE_ROOT_PATH + getPackageName() + Constants.USERS_DIRECTORY + IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_STATUS_FILE;

        arrayListConversationStatus = fileUtils.objectRead(target);
        updateDisplayListAdapterContent(arrayListConversationStatus);
    }

    /**
     * Adapter over the row maps. setData keeps the given list by reference, and each row id is 0.
     */
    public class NewMessageAdapter extends BaseAdapter
    {

        private ArrayList<HashMap<String,Object>> listItem;
        private LayoutInflater mInflater;

        public NewMessageAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            listItem = new ArrayList<HashMap<String, Object>>();
        }

        public void setData( ArrayList<HashMap<String,Object>> listitem )
        {
            this.listItem = listitem;
        }

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public HashMap<String,Object> getItem(int position) {
            if(position < listItem.size())
            {
                return listItem.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when the ListView offers no recycled view.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.feedback_message_list_item, null);
            }

            TextView title = IMViewHolder.get(convertView, R.id.feedback_ticket_list_item_title);
            title.setText(getItem(position).get("title").toString());

            TextView updatetime = IMViewHolder.get(convertView, R.id.feedback_ticket_list_item_updatetime);
            updatetime.setText(getItem(position).get("time").toString());

            ImageView mail = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessageitem_mail);
            ImageView redpot = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessage_redpot);
            TextView newMessageNum = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessage_number);
            ImageView openMail = IMViewHolder.get(convertView, R.id.feedback_ticket_list_newmessageitem_mail_open);
            TextView closed = IMViewHolder.get(convertView, R.id.feedback_ticket_list_message_close);

            // Unboxes the stored status. The count and closed views are hidden in all four listed
            // cases, and only the mail, red-dot and open-mail icons differ.
            int status = (Integer) getItem(position).get("status");
           switch (status) {
              case ConversationStatusBean.STATUS_END_SUPPORTER:
                    mail.setVisibility(View.VISIBLE);
                    redpot.setVisibility(View.GONE);
                    newMessageNum.setVisibility(View.GONE);
                    closed.setVisibility(View.GONE);
                    openMail.setVisibility(View.GONE);
                    break;
               case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED:
                   closed.setVisibility(View.GONE);
                   newMessageNum.setVisibility(View.GONE);
                   openMail.setVisibility(View.GONE);
                   redpot.setVisibility(View.VISIBLE);
                   mail.setVisibility(View.VISIBLE);
                   break;
             case ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK:
                   openMail.setVisibility(View.VISIBLE);
                   closed.setVisibility(View.GONE);
                   newMessageNum.setVisibility(View.GONE);
                   redpot.setVisibility(View.GONE);
                   mail.setVisibility(View.GONE);
                   break;
              // Shows the same icons as the supporter-reply case above.
              case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO:
                    closed.setVisibility(View.GONE);
                    newMessageNum.setVisibility(View.GONE);
                    openMail.setVisibility(View.GONE);
                    redpot.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                    break;
              // Any other status leaves every view as it already was.
              default:
                    break;
            }

            return convertView;
        }
    }
}
