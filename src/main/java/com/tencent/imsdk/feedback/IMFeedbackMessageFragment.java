/*
 * Shows the player's feedback conversations as a list inside a fragment. Each time the fragment
 * resumes, it reads the saved conversation-status beans from a per-user file, turns each bean into
 * a row map with title, time and status, and hands the rows to MessageAdapter. MessageAdapter
 * inflates each row and shows or hides mail and red-dot icons by status. Tapping a row opens the
 * conversation screen with the bean at the same index, the back button finishes the hosting
 * activity, and the contact button opens the report screen. The click handler relies on
 * arrayListConversationStatus and the adapter rows staying in the same order.
 */
package com.tencent.imsdk.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class IMFeedbackMessageFragment extends Fragment {
    private Button message_back_button;
    private Button message_contactus_button;
    /**
     * Found in onCreateView with a cast, so the layout element with this id must be a
     * ListViewUpDown.
     */
    private ListViewUpDown message_listview;
    /**
     * Beans last read in onResume, and null until then. Adapter rows are built from this list in
     * the same order, so a list position is also an index into it.
     */
    private ArrayList<ConversationStatusBean> arrayListConversationStatus;

    /**
     * Recreated on every onResume, just before the file read.
     */
    private  IMFileUtils<ConversationStatusBean> fileUtils;

    /**
     * Null until onCreateView creates it. updateDisplayListAdapterContent skips the adapter update
     * while it is still null.
     */
    private MessageAdapter messageAdapter = null;

    /**
     * Rebuilds the adapter rows from the conversation list in list order; an empty list also
     * replaces the rows it already showed. A null list throws here.
     */
    private void updateDisplayListAdapterContent (ArrayList<ConversationStatusBean> arrayListCS)
    {

        // A new row list on each call, which is later swapped into the adapter whole rather than
        // merged with the old rows.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

        for( int i = 0; i< arrayListCS.size(); i++)
        {
            HashMap< String, Object> listItemHashMap = new HashMap<String, Object> ();
            ConversationStatusBean conversation = arrayListCS.get(i);

            IMLogger.d (conversation.toString());

            // These keys must match the ones getView reads. getView casts "status" back to
            // Integer, so the value must be stored as one.
            listItemHashMap.put("title", conversation.getTitle());
            listItemHashMap.put("time", conversation.getLastUpdate());
            listItemHashMap.put("status", conversation.getStatus());

            arrayList.add(listItemHashMap);
        }

        if( messageAdapter != null)
        {
            // notifyDataSetChanged must follow setData, because setData only swaps the list
            // reference and the ListView would otherwise keep drawing the old rows.
            messageAdapter.setData(arrayList);
            messageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Adapter over the row maps built by updateDisplayListAdapterContent. setData stores the given
     * list by reference, so getCount and getView read that same list.
     */
    public class MessageAdapter extends BaseAdapter
    {
        private ArrayList<HashMap<String,Object>> listItem;
        private LayoutInflater mInflater;

        public MessageAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            // Starts empty so that getCount returns 0 before the first setData.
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
            // A position past the end returns null instead of throwing.
            if(position < listItem.size())
            {
                return listItem.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler in onCreateView uses the position and
            // ignores this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row view when the list passes one, and inflates a new row only
            // when none is available.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.imsdk_feedback_message_tab_view_content_listview_item, null);
            }

            TextView title = IMViewHolder.get(convertView, R.id.message_title_textview);
            // Title and time are shown through toString, so any object type stored under these
            // keys is accepted.
            title.setText(getItem(position).get("title").toString());

            TextView updatetime = IMViewHolder.get(convertView, R.id.message_lastupdatetime_textview);
            updatetime.setText(getItem(position).get("time").toString());

            ImageView mail = IMViewHolder.get(convertView, R.id.message_status_mail_closed);
            ImageView redpot = IMViewHolder.get(convertView, R.id.message_status_redpot);
            ImageView openMail = IMViewHolder.get(convertView, R.id.message_status_mail_open);

            // Unboxes the status stored for this row, then shows or hides the closed-mail, red-dot
            // and open-mail icons to match it.
            int status = (Integer) getItem(position).get("status");
            switch (status) {
                // Shows only the closed-mail icon.
                case ConversationStatusBean.STATUS_END_SUPPORTER:
                    mail.setVisibility(View.VISIBLE);
                    redpot.setVisibility(View.GONE);
                    openMail.setVisibility(View.GONE);
                    break;
                // Closed mail plus red dot. The automatic-reply case below sets the same three
                // icons.
                case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED:
                    openMail.setVisibility(View.GONE);
                    redpot.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                    break;
                // Shows only the open-mail icon.
                case ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK:
                    openMail.setVisibility(View.VISIBLE);
                    redpot.setVisibility(View.GONE);
                    mail.setVisibility(View.GONE);
                    break;
                case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO:
                    openMail.setVisibility(View.GONE);
                    redpot.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                    break;
                // Any other status changes none of the three icons, so the view keeps whatever
                // visibility it already had.
                default:
                    break;
            }

            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imsdk_feedback_message_tab_view_content, container, false);

        // Shared static value, filled once from the host's package name by whichever screen
        // creates first.
        if(Constants.CURRENT_PACKAGE_NAME == null)
        {
            Constants.CURRENT_PACKAGE_NAME = getActivity().getPackageName();
        }

        message_back_button = (Button) view.findViewById(R.id.message_back_button);
        message_contactus_button = (Button) view.findViewById(R.id.message_contactus_button);
        message_listview = (ListViewUpDown) view.findViewById(R.id.feedback_ticket_listview);

        message_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        message_contactus_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens IMFeedbackReportActivity with no extras.
                Intent intent = new Intent(getActivity(), IMFeedbackReportActivity.class);
                startActivity(intent);
            }
        });

        // Created here with an empty list. Rows arrive in onResume, which runs after onCreateView.
        messageAdapter = new MessageAdapter(getActivity());
        message_listview.setAdapter(messageAdapter);

        message_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps that happen before the first onResume read do nothing.
                if (arrayListConversationStatus != null) {
                    Intent intent = new Intent(getActivity(), IMFeedbackConversationActivity.class);
                    // The position maps straight to the bean because the rows were built from this
                    // list in order. The row map itself is not consulted.
                    ConversationStatusBean tmp = arrayListConversationStatus.get(position);
                    IMLogger.d("NewFeebackListView onItemClick at = " + position + " , and its conversationId is " + tmp.getConversiontId());

                    // The bean travels whole as an extra, which requires ConversationStatusBean to
                    // be Serializable or Parcelable for this putExtra overload. "new_consaid" is
                    // always false when a screen is opened from this list.
                    intent.putExtra("conversation_instance", tmp);
                    intent.putExtra("new_consaid", false);
                    intent.putExtra("consaTitle", tmp.getTitle());
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the conversation or report screen shows the
        // latest saved statuses.
        fileUtils = new IMFileUtils<>();
        // The path is root, package name, users directory, openId, separator and status file name
        // joined together, so each openId has its own file. IMFeedbackHttp.openId must be set
        // before this screen resumes.
        String target = Constants.FILES_STORE_ROOT_PATH + getActivity().getPackageName() + Constants.USERS_DIRECTORY + IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_STATUS_FILE;

        arrayListConversationStatus = fileUtils.objectRead(target);
        updateDisplayListAdapterContent(arrayListConversationStatus);

        for( int i = 0; i < arrayListConversationStatus.size(); i++)
        {
            IMLogger.d ("arrayListConversationStatus" + i + ":" + arrayListConversationStatus.get(i).toString());
        }
    }



    /**
     * Same row-map adapter as MessageAdapter, but it inflates a different item layout and also
     * looks up a message-count text and a closed label. onCreateView installs MessageAdapter, not
     * this one.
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

            // Same status switch as MessageAdapter, except that newMessageNum and closed are
            // hidden in all four listed cases.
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
                case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO:
                    closed.setVisibility(View.GONE);
                    newMessageNum.setVisibility(View.GONE);
                    openMail.setVisibility(View.GONE);
                    redpot.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }
}
