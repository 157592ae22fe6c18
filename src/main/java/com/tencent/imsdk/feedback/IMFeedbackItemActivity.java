/*
 * Shows one FAQ's stored detail file full-screen in a WebView, with its category as the heading,
 * and lets the user vote once on whether it helped. The FAQ id, file path and category come as
 * intent extras set when an entry is tapped in the FAQ list. The vote goes through IMFeedbackHttp,
 * which is given this activity as its context.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.tool.etc.IMLogger;

public class IMFeedbackItemActivity extends Activity {

	private Button faq_detail_back_button,faq_detail_helpful_yes_button,faq_detail_helpful_no_button;
	private WebView faq_item_webview;
	private TextView faq_detail_category_textview;
	private String faq_detail_file_path,faq_detail_category,faq_detail_faqId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.imsdk_feedback_faq_item_view);

		// Needed when this screen starts without the FAQ list having set the package name.
		if (Constants.CURRENT_PACKAGE_NAME == null) {//如果当前的包名为空 则取本app的包名
			Constants.CURRENT_PACKAGE_NAME = getPackageName();
		}

		//--------------------从intent读取 FAQ id、详情路径 和 类别
		Intent intent = getIntent();
		// Without extras, the id, path and category stay null: no page loads and the heading is
		// empty.
		if(intent!=null){
			if(intent.getExtras()!=null){
				
				faq_detail_faqId = intent.getStringExtra("faq_id");
				faq_detail_file_path = intent.getStringExtra("detail_path");
				faq_detail_category = intent.getStringExtra("item_category");
			}else{
				IMLogger.e("Extras is Empty ... ");
			}
		}
		faq_detail_back_button = (Button) findViewById(R.id.feedback_webview_back);
		faq_detail_category_textview = (TextView) findViewById(R.id.feedback_webview_category);
		faq_item_webview = (WebView) findViewById(R.id.feedback_item_webview);
		faq_detail_helpful_yes_button = (Button) findViewById(R.id.feedback_helpfulornot_yes);
		faq_detail_helpful_no_button = (Button) findViewById(R.id.feedback_helpfulornot_no);
		faq_detail_category_textview.setText(faq_detail_category);
		if(faq_detail_file_path!=null){
			// The extra holds a plain file system path, so the file scheme is prefixed for the
			// WebView.
			faq_item_webview.loadUrl("file://" + faq_detail_file_path);
		}
		
		faq_detail_back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		
		// The context is set before any vote can be sent.
		IMFeedbackHttp.getInstance().setmContext(this);
		
		faq_detail_helpful_yes_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				IMFeedbackHttp.getInstance().voteFAQ(1, faq_detail_faqId);//1 为有用
				// Both buttons are disabled after either vote, so each opening of this screen
				// sends at most one vote.
				faq_detail_helpful_yes_button.setEnabled(false);
				faq_detail_helpful_no_button.setEnabled(false);
			}
		});
		faq_detail_helpful_no_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				IMFeedbackHttp.getInstance().voteFAQ(2, faq_detail_faqId);//2 为没用
				faq_detail_helpful_yes_button.setEnabled(false);
				faq_detail_helpful_no_button.setEnabled(false);
			}
		});
	}
}
