package com.tencent.imsdk.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.imsdk.feedback.utils.Constants;

/**
 * Two-tab screen: "FAQ" and "Message". The tags given to addTab must match the strings compared in
 * onTabChanged.
 */
public class IMFeedbackActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    private FragmentTabHost mTabHost;
    public Fragment currentFragment;

    private View faq_tab_view_tab;
    private ImageView faq_tab_view_tab_faqImage;
    private TextView faq_tab_view_tab_faqText;

    private View message_tab_view_tab;
    private ImageView message_tab_view_tab_messageImage;
    private TextView message_tab_view_tab_messageText;
    private ImageView message_tab_view_tab_messageRedPot;

    private String currentTabId;

    /**
     * Created while the activity is constructed on the main thread, so messages from background
     * threads update the red dot on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.COMMON_UPDATE_QUESTION_BUTTON:
                message_tab_view_tab_messageRedPot.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // preparation
        setContentView(R.layout.imsdk_feedback_main_activity);
        // The singleton gets this context before the fetch below uses it.
        IMFeedbackHttp.getInstance().initialize(this);

        // load feedback data
        IMFeedbackHttp.getInstance().fetchFeedback();

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The tab host must be set up before any addTab call. Fragments are placed in
        // R.id.content.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.content);

        faq_tab_view_tab = getLayoutInflater().inflate(R.layout.imsdk_feedback_faq_tab_view_tab, null);
        message_tab_view_tab = getLayoutInflater().inflate(R.layout.imsdk_feedback_message_tab_view_tab, null);

        faq_tab_view_tab_faqImage = (ImageView) faq_tab_view_tab.findViewById(R.id.feedback_faq_image_indicator);
        faq_tab_view_tab_faqText = (TextView) faq_tab_view_tab.findViewById(R.id.feedback_faq_text_indicator);

        message_tab_view_tab_messageImage = (ImageView) message_tab_view_tab
                .findViewById(R.id.feedback_message_image_indicator);
        message_tab_view_tab_messageText = (TextView) message_tab_view_tab
                .findViewById(R.id.feedback_message_text_indicator);
        message_tab_view_tab_messageRedPot = (ImageView) message_tab_view_tab
                .findViewById(R.id.feedback_message_redpot_indicator);

        // add tab
        mTabHost.addTab(mTabHost.newTabSpec("FAQ").setIndicator(faq_tab_view_tab), IMFeedbackFaqFragment.class, null);

        mTabHost.addTab(
                mTabHost.newTabSpec("Message").setIndicator(message_tab_view_tab),
                IMFeedbackMessageFragment.class, null);

        // The tab listener is registered only after this call, so onTabChanged does not run for
        // the initial FAQ tab. Its starting look comes from the indicator layouts.
        mTabHost.setCurrentTabByTag("FAQ");
        currentTabId = "FAQ";

        // Cleared again in onDestroy, so the singleton does not keep posting to a destroyed
        // activity.
        IMFeedbackHttp.getInstance().setMainHandler(handler);

        // prepare for the red pot
        new Thread(new PrepareData4MessageButton()).start();

        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMFeedbackHttp.getInstance().setMainHandler(null);
    }

    @Override
    public void onTabChanged(String tabId) {
        currentTabId = tabId;
        mTabHost.setCurrentTabByTag(tabId);
        currentFragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());

        Log.i("onTabChanged", "tabId: " + tabId);

        if (tabId.equals("FAQ")) {
            faq_tab_view_tab_faqImage.setImageResource(R.drawable.faqico_01);
            faq_tab_view_tab_faqText.setTextColor(getResources().getColor(
                    R.color.imsdk_feedback_bottom_tab_text_color_select));
            message_tab_view_tab_messageImage.setImageResource(R.drawable.messageico_00);
            message_tab_view_tab_messageText.setTextColor(getResources().getColor(
                    R.color.imsdk_feedback_bottom_tab_text_color));
        } else
        if (tabId.equals("Message")) {
            faq_tab_view_tab_faqImage.setImageResource(R.drawable.faqico_00);
            faq_tab_view_tab_faqText.setTextColor(getResources().getColor(
                    R.color.imsdk_feedback_bottom_tab_text_color));
            message_tab_view_tab_messageImage.setImageResource(R.drawable.messageico_01);
            message_tab_view_tab_messageText.setTextColor(getResources().getColor(
                    R.color.imsdk_feedback_bottom_tab_text_color_select));
            // Opening the Message tab hides the unread red dot.
            message_tab_view_tab_messageRedPot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and false is always returned, so back is handled only
        // here. On FAQ it goes to the fragment's own back button listener, which can step back
        // inside the fragment. Any other tab closes the activity.
        currentFragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof IMFeedbackFaqFragment) {
                IMFeedbackFaqFragment tempFragment = (IMFeedbackFaqFragment) currentFragment;
                tempFragment.backButtonListener.onClick(null);
            } else if (currentFragment instanceof IMFeedbackMessageFragment) {
                finish();
            } else {
                finish();
            }
        }

        return false;
    }

    private class PrepareData4MessageButton implements Runnable {
        @Override
        public void run() {
            int num = 0;
            // Unread messages are counted for the language currently set on IMFeedbackHttp.
            num = IMFeedbackHttp.getInstance().getTotalUnreadMessageFromLocal(IMFeedbackHttp.language);
            if (num > 0 && handler != null) {
                handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
            }
        }
    }
}
