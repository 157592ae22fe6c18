package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.feedback.beans.FAQContentBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.WaitingDialog;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IMFeedbackActivityDeprecated extends Activity {

	private Context mContext;
	private SearchView searchView = null;
	private Button backBtn = null;
	private Button contactBtn = null;
	private ListView feedbackLv = null;
	private Button messageBtn = null;
	private FileAdapter feedbackLa = null;
	private TextView messageNumber;
	private ImageView messageRedPot;
	public String sLanguage = "en";
	public String sZone = "zone";
	public String sCharacter = "role";
	public File parent = null;
	// 0 = category page, 1 = question page
	private int currentDirectory = Constants.FIRST_DIRECTORY;
	private ArrayList<String> totalFAQContent;
	private ArrayList<String> categoryNameArrayList;
	private HashMap<String, String> fAQAndIDHashMap;
	private RelativeLayout relativeLyoutBottomBar;
	private LinearLayout topSerachBar;
	private TextView topTitle;
	private HashMap<String, ArrayList<String>> categoryNameAndItsFAQHashMap;
	// The category chosen on the category page, still there when a question is clicked later so it
	// can go into the item intent, and for a list update on the question page.
	private String category = "";

	/**
	 * Returns the list for page 0 (all categories) or page 1 (the questions of the given category).
	 * Page 1 with a null category, or an unknown page, returns null.
	 */
	private ArrayList<String> displayObjectInListView(int currentPager, String category) {
		ArrayList<String> listViewItemtmpArrayList = null;
		switch (currentPager) {
		case Constants.FIRST_DIRECTORY:
			listViewItemtmpArrayList = categoryNameArrayList;
			break;
		case Constants.Second_DIRECTORY:
			if (category != null) {
				listViewItemtmpArrayList = categoryNameAndItsFAQHashMap.get(category);
			}
			break;
		default:
			IMLogger.e("Can not find the page = " + currentPager);
		}
		return listViewItemtmpArrayList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WaitingDialog.getInstance().onResumeDialog(this);

		// The window feature and flags must be set before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.sLanguage = getIntent().getStringExtra("language_extra");
		this.sZone = getIntent().getStringExtra("zone_extra");
		this.sCharacter = getIntent().getStringExtra("character_extra");
		IMFeedbackHttp.setZone(this.sZone);
		IMFeedbackHttp.setsCharacter(this.sCharacter);
		// With no language extra, "English" is used, and Helper.changeLanguage then maps it like
		// any passed-in name.
		if (this.sLanguage == null) {
			this.sLanguage = "English";
		}
		this.sLanguage = Helper.changeLanguage(this.sLanguage);
		IMFeedbackHttp.setLanguage(this.sLanguage);
		this.dynamicLanguage(this.sLanguage);

		mContext = this;
		IMFeedbackHttp.getInstance().initialize(this);
		// Runs once the language passed in is set, so the request asks for that language.
		pullTotalInfoFromBackend(this.sLanguage);
		setContentView(R.layout.activity_feedback);
		
		Constants.CURRENT_PACKAGE_NAME = IMFeedbackActivityDeprecated.this.getPackageName();
		
		feedbackLa = new FileAdapter(this);
		backBtn = (Button) findViewById(R.id.feedback_back);
		contactBtn = (Button) findViewById(R.id.feedback_contact);
		feedbackLv = (ListView) findViewById(R.id.feedback_listview);
		topSerachBar = (LinearLayout) findViewById(R.id.top_serach_bar);
		searchView = (SearchView) findViewById(R.id.feedback_search_view);
		searchView.setOnQueryTextListener(searchListener);
		searchView.setSubmitButtonEnabled(true);
		searchView.setIconifiedByDefault(true); 
		searchView.setQueryHint(getResources().getString(R.string.feedback_serch_hint));
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			searchView.onActionViewExpanded();
        }
		topTitle = (TextView) findViewById(R.id.feedback_list);
		messageBtn = (Button) findViewById(R.id.feedback_message);
		messageRedPot = (ImageView) findViewById(R.id.feedback_message_redpot);
		relativeLyoutBottomBar = (RelativeLayout) findViewById(R.id.feedback_bottom_bar);

		messageRedPot.setVisibility(View.GONE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewsSwitch(View.VISIBLE);
				topTitle.setText(R.string.feedback_list_title);
				IMLogger.d("currentDirectory = " + currentDirectory);
				// On the question page, back returns to the category list. On the category page,
				// back closes the activity.
				if (currentDirectory == Constants.Second_DIRECTORY) {
					currentDirectory = Constants.FIRST_DIRECTORY;
					category = "";
				} else if (currentDirectory == Constants.FIRST_DIRECTORY){
					IMFeedbackActivityDeprecated.this.finish();
					return;
				}
				feedbackLa.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
			}
		});

		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMFeedbackActivityDeprecated.this, IMFeedbackReportActivity.class);
				IMFeedbackActivityDeprecated.this.startActivity(intent);
			}
		});

		messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageRedPot.setVisibility(View.GONE);
				Intent intent = new Intent(IMFeedbackActivityDeprecated.this, IMFeedbackNewMessageActivity.class);
				IMFeedbackActivityDeprecated.this.startActivity(intent);
			}
		});

		feedbackLv.setAdapter(feedbackLa);
		feedbackLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String item = feedbackLa.getItem(position);
				IMLogger.d("item = " + item);
				// The page is decided by whether the clicked text is a category name, not by
				// currentDirectory. A question whose joined text equals a category name would be
				// handled as a category.
				if (categoryNameArrayList.contains(item)) {
					currentDirectory = Constants.FIRST_DIRECTORY;
				} else {
					currentDirectory = Constants.Second_DIRECTORY;
				}
				if (currentDirectory == Constants.FIRST_DIRECTORY) {
					ArrayList<String> tmp = categoryNameAndItsFAQHashMap.get(item);
					// A category with no questions shows a toast and stays on the category page.
					if (tmp.size() > 0) {
						viewsSwitch(View.GONE);
						feedbackLa.replaceDisplayObjects(tmp);
						currentDirectory = Constants.Second_DIRECTORY;
						topTitle.setText(item);
						category = item;
						IMLogger.d("item category  = " + category);
					} else {
						Toast.makeText(mContext, R.string.empty_directory_hint,
								Toast.LENGTH_SHORT).show();
					}
				} else if (currentDirectory == Constants.Second_DIRECTORY) {

					Intent intent = new Intent(IMFeedbackActivityDeprecated.this, IMFeedbackItemActivity.class);

					// The key is the joined title and body string built in
					// splitCategoryAndFAQ2HashMap, not the shown title alone.
					String faqID = fAQAndIDHashMap.get(item);

					String eachDetailPath = Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME
							+ Constants.FAQ_DETAIL_DIRECTORY
							+ sLanguage + File.separator
							+ Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY
							+ faqID;

					IMLogger.d("Detail path = " + eachDetailPath);

					intent.putExtra("detail_path", eachDetailPath);
					intent.putExtra("faq_id", faqID);
					intent.putExtra("item_category", category);
					IMLogger.d("category = " + category);

					IMFeedbackActivityDeprecated.this.startActivity(intent);

				}
			}
		});
		new Thread(new PrepareData4MessageButton()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WaitingDialog.getInstance().onResumeDialog(this);
		Intent intent = this.getIntent();
		if (intent != null) {
			IMLogger.d(intent.getExtras());
		}
		searchView.setFocusable(true);
		searchView.setFocusableInTouchMode(true);
	    searchView.requestFocus();

		// Every resume starts a new loader thread. The list maps are built only the first time,
		// and later runs just post a refresh.
		new Thread(new PrepareData4ListView(sLanguage)).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dropped on pause and attached again in onResume, so it is never held by a
		// paused activity.
		WaitingDialog.getInstance().onDestroyDialog();
	}

	private class PrepareData4ListView implements Runnable {
		private String language = null;

		public PrepareData4ListView(String language) {
			super();
			this.language = language;
		}

		@Override
		public void run() {
			splitCategoryAndFAQ2HashMap(language, false);
			// The message carries no data, so the handler treats it as not forced and only
			// republishes the lists already built on this thread.
			handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_LISTVIEW);
		}

	}
	private class PrepareData4MessageButton implements Runnable {
		@Override
		public void run() {
			// The red dot is only ever shown from here, and only when at least one unread message
			// is stored locally. The handler check guards the post.
			if (IMFeedbackHttp.getInstance().getTotalUnreadMessageFromLocal(sLanguage) > 0) {
				if (handler != null) {
					handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
				}
			}
		}
	}

	/**
	 * Locale.setDefault changes the default for the whole process, not just this activity, and the
	 * resources are updated so later string lookups use it.
	 */
	private void dynamicLanguage(String language) {
		Locale myLocale = new Locale(language);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, null);
	}

	private void pullTotalInfoFromBackend(String sLanguage) {
		try {
			File dtLastUpdateFile = Helper.createNewFile(Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME
					+ Constants.FAQ_DETAIL_DIRECTORY
					+ sLanguage
					+ Constants.EACH_LANGUAGE_LASTUPDATE_FILE);
			// Used as the last-update time when the per-language file is empty or its first line
			// is blank, so the backend returns everything changed since then.
			String dtLastUpdate = "2015-08-01 14:00:00";
			if (dtLastUpdateFile.length() > 0) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(dtLastUpdateFile));
				String temp = bufferedReader.readLine();
				if (temp != null && temp.length() != 0) {
					dtLastUpdate = temp;
				}
				bufferedReader.close();
			}
			RequestParams params = new RequestParams();
			params.add("iAppId", String.valueOf(IMFeedbackHttp.gameId));
			params.add("sLanguage", sLanguage);
			params.add("dtLastUpdate", dtLastUpdate);
			// The shared HTTP instance posts its results to this activity's handler.
			IMFeedbackHttp.getInstance().setCommonHandler(handler);
			IMFeedbackHttp.getInstance().fetchAllFAQ(params, sLanguage);
			IMLogger.d("pullTotalInfoFromBackend  params:"+ params.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void viewsSwitch(int status) {
		topSerachBar.setVisibility(status);
		searchView.setVisibility(status);
		messageBtn.setVisibility(status);
		relativeLyoutBottomBar.setVisibility(status);
	}
	
	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextChange(String newText) {
			// A null, empty or all-whitespace query clears the filter. Other text changes do
			// nothing until the query is submitted.
			if (newText == null || newText.length() <= 0
					|| newText.trim().length() <= 0) {
				feedbackLa.getFilter().filter(null);
			} 
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Only the trimmed query is filtered, so leading or trailing spaces never affect
			// matching.
			feedbackLa.getFilter().filter(query.trim());
			searchView.clearFocus();
			return true;
		}
	};

	private synchronized void splitCategoryAndFAQ2HashMap(String language, boolean forceUpdate) {
		IMLogger.d(" forceUpdate = " + forceUpdate);

			// The maps are built when they are not built yet, and again from the stored FAQs on a
			// forced update (new FAQs came from the backend).
			if (forceUpdate || categoryNameAndItsFAQHashMap == null
					|| categoryNameArrayList == null
					|| totalFAQContent == null) {
				ArrayList<FAQContentBean> FAQArrayListTmp = IMFeedbackHttp.getInstance().getFAQContentList(language);
				// With no stored FAQs the fields stay as they were (null before the first build),
				// so the next call tries again. The handler then passes null lists to the adapter.
				if (FAQArrayListTmp == null || FAQArrayListTmp.size() == 0) {
					return;
				}
				categoryNameAndItsFAQHashMap = new HashMap<String, ArrayList<String>>();
				categoryNameArrayList = new ArrayList<String>();
				totalFAQContent = new ArrayList<String>();
				fAQAndIDHashMap = new HashMap<String, String>();
				IMLogger.d("Split FAQContent start ...  ");
				for (FAQContentBean FAQContentTmp : FAQArrayListTmp) {
					ArrayList<String> subFAQList = categoryNameAndItsFAQHashMap
							.get(FAQContentTmp.sCategoryName);
					// The first FAQ of a category adds the category name to both lists, so
					// categories keep the order in which they first appear in the FAQ list.
					if (subFAQList == null) {
						subFAQList = new ArrayList<String>();
						categoryNameArrayList.add(FAQContentTmp.sCategoryName);
						totalFAQContent.add(FAQContentTmp.sCategoryName);
					}

					String filePath = Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME
							+ Constants.FAQ_DETAIL_DIRECTORY
							+ sLanguage 
							+ File.separator
							+ Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY
							+ FAQContentTmp.iFaqId;

					String htmlBody = "";
					try {
						// A failed read leaves the body empty, so the entry can still be matched
						// by its title.
						htmlBody = Helper.readContentFromFaq(filePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// Title and body are joined so the list filter can match either
					String searchTitleAndContent = FAQContentTmp.sFaqTitle + "                                                                                                                                                                                                                                              " + htmlBody;
					IMLogger.d("searchTitleAndContent:" + searchTitleAndContent);
					// Two FAQs with the same joined text share one key, and the later ID replaces
					// the earlier one.
					fAQAndIDHashMap.put(searchTitleAndContent, FAQContentTmp.iFaqId);
					// totalFAQContent mixes category names and question strings, and it is the set
					// the adapter filters over.
					totalFAQContent.add(searchTitleAndContent);
					subFAQList.add(searchTitleAndContent);
					categoryNameAndItsFAQHashMap.put(FAQContentTmp.sCategoryName, subFAQList);

				}
				IMLogger.d("Split FAQContent end ...  ");
			}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.COMMON_UPDATE_QUESTION_LISTVIEW:
				IMLogger.d("COMMON_UPDATE_QUESTION_LISTVIEW");
				boolean isForceUpdate = false;
				// A forced update must arrive in the message data as "is_force_update". Messages
				// without data default to not forced.
				if (msg.peekData() != null) {
					isForceUpdate = msg.peekData().getBoolean("is_force_update", false);
				}
				if (feedbackLa != null) {
					if (isForceUpdate) {
						splitCategoryAndFAQ2HashMap(sLanguage, isForceUpdate);
					}
					// The lists are read here on the main thread after the background thread built
					// them, and the view then shows the page given by currentDirectory.
					feedbackLa.setTotalObjects(totalFAQContent);
					feedbackLa.replaceDisplayObjects(displayObjectInListView(currentDirectory, category));
				}
				break;
			case Constants.COMMON_UPDATE_QUESTION_BUTTON:
				messageRedPot.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

}
