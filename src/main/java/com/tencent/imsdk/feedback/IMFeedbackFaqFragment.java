/*
 * Shows a two-level FAQ browser: a list of category names, and after a tap, the FAQ entries of
 * that category, each of which opens a detail screen. onCreateView reads language, zone and role
 * from the hosting activity's intent and applies the language to the resources. It then wires the
 * views and asks the backend for FAQs changed since a stored last-update time, handing the backend
 * the fragment's handler. splitCategoryAndFAQ2HashMap turns the stored FAQ list into the category
 * list, the per-category lists, the flat list and the entry-to-id map. onResume runs it on a
 * worker thread, and the handler pushes the result into the adapter. currentDirectory and category
 * record which level is on screen.
 */
package com.tencent.imsdk.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.feedback.beans.FAQContentBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IMFeedbackFaqFragment extends Fragment{

	private ListView faq_listview;
	private Button faq_back_button,faq_contactus_button;
	private TextView faq_helpcenter_textview; 
	private TabWidget feedback_bottom_tabwidget;

	private SearchView faq_listview_searchview;
	private LinearLayout faq_top_searchview_linearlayout;
	public File parent = null;
	/**
	 * Overwritten in onCreateView from the intent, falling back to "en", then normalised by
	 * Helper.changeLanguage; it is also part of every FAQ detail file path.
	 */
	public String sLanguage = "en";
	
	/**
	 * Replaced by the intent extra, which may be null, and passed to IMFeedbackHttp unchanged.
	 */
	public String sZone = "zone";
	
	public String sCharacter = "role";

	// Layer info
	// 0: category list
	// 1: FAQs of one category
	private int currentDirectory = Constants.FIRST_DIRECTORY;

	/**
	 * Maps each category name to its entries, where an entry is the FAQ title joined with the body
	 * text read from its detail file.
	 */
	private HashMap<String,ArrayList<String>> categoryNameAndItsFAQHashMap;
	/**
	 * Maps the exact entry string to its FAQ id, so a tapped entry can be turned into a detail
	 * file path.
	 */
	private HashMap<String,String> fAQAndIDHashMap;
	/**
	 * Category names in first-seen order, shown on the first level; a tapped item found here is
	 * treated as a category.
	 */
	private ArrayList<String> categoryNameArrayList;
	/**
	 * All category names, each followed by its entries, in input order; handed to the adapter
	 * through setTotalObjects.
	 */
	private ArrayList<String> totalFAQContent;
	private FileAdapter faq_adapter;
	private Context mContext;
	/**
	 * Name of the open category, or "" on the first level; the handler uses it to show the same
	 * category again after a refresh.
	 */
	private String category = "";

	private String country = "";

	SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// A submitted query is trimmed before filtering, and the search box loses focus.
			faq_adapter.getFilter().filter(query.trim());
			faq_listview_searchview.clearFocus();
			return true;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			// Blank or whitespace-only text filters with null; for example "  " gives
			// filter(null). Other text is passed untrimmed while typing.
			if(newText!=null && newText.length()>0 && newText.trim().length()>0){
				faq_adapter.getFilter().filter(newText);
			}else{
				faq_adapter.getFilter().filter(null);
			}
			return true;
		}
	};

	public View.OnClickListener backButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// On the second level, back returns to the category list and restores the search bar,
			// tab bar and title; on the first level it closes the activity.
			if (currentDirectory == Constants.Second_DIRECTORY) {
				currentDirectory = Constants.FIRST_DIRECTORY;
				category = "";
				searchViewBarSwitch(View.VISIBLE);
				feedback_bottom_tabwidget.setVisibility(View.VISIBLE);
				faq_helpcenter_textview.setText(R.string.imsdk_feedback_faq_list_title);
			} else if (currentDirectory == Constants.FIRST_DIRECTORY) {
				getActivity().finish();
				return;
			}
			// currentDirectory is now the first level, so this reloads the category name list.
			faq_adapter.replaceDisplayObjects(displayObjectInListView(currentDirectory, null));
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.imsdk_feedback_faq_tab_view_content, container,false);

		// The country is read before the language is applied, so dynamicLanguage pairs the chosen
		// language with the device's country.
		country = getCurrentFromLocale();
		//--------------------------get language info 
		Intent intent=getActivity().getIntent();
		if (intent != null) {
			
			sLanguage = intent.getStringExtra("language_extra");
			sZone     = intent.getStringExtra("zone_extra");
			sCharacter= intent.getStringExtra("character_extra");
		}
		IMFeedbackHttp.setZone(sZone);
		IMFeedbackHttp.setsCharacter(sCharacter);
		// Only the language gets a default; a missing zone or role has already been passed on as
		// null.
		if(sLanguage==null){
			sLanguage = "en";
		}
		sLanguage = Helper.changeLanguage(sLanguage);
		IMFeedbackHttp.setLanguage(sLanguage);
		dynamicLanguage(sLanguage);
		//--------------------------  language getting completed  -----------------------------//
		mContext = getActivity();
		// Stored globally because every FAQ detail path starts with the package name, and the item
		// activity reads it.
		Constants.CURRENT_PACKAGE_NAME = getActivity().getPackageName();
		faq_adapter = new FileAdapter(getActivity());
	
		faq_back_button=(Button) view.findViewById(R.id.faq_back_button);	
		faq_contactus_button=(Button) view.findViewById(R.id.faq_contactus_button);
		faq_listview = (ListView)view.findViewById(R.id.faq_listview);

		faq_top_searchview_linearlayout=(LinearLayout) view.findViewById(R.id.faq_top_searchview_linearlayout);
		faq_listview_searchview = (SearchView) view.findViewById(R.id.faq_listview_searchview);
		faq_listview_searchview.setOnQueryTextListener(searchListener);
		faq_listview_searchview.setSubmitButtonEnabled(true);
		faq_listview_searchview.setIconifiedByDefault(true);
		faq_listview_searchview.setQueryHint(getResources().getString(R.string.imsdk_feedback_faq_search_hint));
		// This second call wins, so the search field is shown expanded rather than as an icon.
		faq_listview_searchview.setIconifiedByDefault(false);//default is true

		faq_helpcenter_textview=(TextView)view.findViewById(R.id.faq_helpcenter_textview);
		// The tab bar belongs to the hosting activity and is hidden while a category's entries are
		// shown.
		feedback_bottom_tabwidget = (TabWidget)getActivity().findViewById(android.R.id.tabs);//tab bar

		faq_back_button.setOnClickListener(backButtonListener);
		 
		faq_contactus_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), IMFeedbackReportActivity.class);
				startActivity(intent);
			}
		});

		faq_listview.setAdapter(faq_adapter);
		faq_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View v, int position, long id) {
				String item = faq_adapter.getItem(position);
				IMLogger.d("item = " + item);
				// The level is decided by the tapped string itself, not by the current state: any
				// item found in the category list counts as a category tap.
				if(categoryNameArrayList.contains(item)){
					currentDirectory = Constants.FIRST_DIRECTORY;
				}else{
					currentDirectory = Constants.Second_DIRECTORY;
				}

				//如果点击的 是category 则显示 details info 如果是details info则显示它的details 内容
				if (currentDirectory == Constants.FIRST_DIRECTORY) {
					ArrayList<String> tmp = categoryNameAndItsFAQHashMap.get(item);
					// Only a category with at least one entry opens; the search bar and tab bar
					// are hidden while it is shown.
					if (tmp.size() > 0) {
						searchViewBarSwitch(View.GONE);
						feedback_bottom_tabwidget.setVisibility(View.GONE);
						faq_adapter.replaceDisplayObjects(tmp);
						currentDirectory = Constants.Second_DIRECTORY;
						//点击了类别名字 则把类别名字显示出来
						faq_helpcenter_textview.setText(item);
						// The chosen category is kept so the detail page can show it as its title
						// and a list update on this page shows its FAQs again.
						category = item;
						IMLogger.d("item category  = " + category);
					}
				} else if (currentDirectory == Constants.Second_DIRECTORY) {
					//打开 图文显示的 view 把它的所有相关的信息 传递过去。
					Intent intent = new Intent(getActivity(), IMFeedbackItemActivity.class);
					// The id is looked up by the full displayed string. The path is root, package,
					// FAQ detail directory, language, separator, per-language directory and id,
					// the same layout splitCategoryAndFAQ2HashMap reads bodies from.
					String faqID = fAQAndIDHashMap.get(item);
					String eachDetailPath = Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME +
							Constants.FAQ_DETAIL_DIRECTORY +sLanguage+File.separator+
							Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY+faqID;
					IMLogger.d("Detail path = " + eachDetailPath);
					intent.putExtra("detail_path", eachDetailPath);
					intent.putExtra("faq_id",faqID);
					intent.putExtra("item_category",category);
					IMLogger.d("category = " + category);
					//Now load the fileview.
					startActivity(intent);
				}
			}
		});
		// IMFeedbackHttp.language was set to sLanguage a few lines above.
		pullTotalInfoFromBackend(IMFeedbackHttp.language);
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		Intent intent=getActivity().getIntent();
		if (intent != null) {
			IMLogger.d(intent.getExtras());
		}

		// Clears the search text without submitting it before the lists are rebuilt.
		faq_listview_searchview.setQuery("", false);
		// Builds the lists off the UI thread; the result reaches the UI through handler message
		// COMMON_UPDATE_QUESTION_LISTVIEW.
		new Thread(new PrepareData4ListView(sLanguage)).start();
	}
	
	/**
	 * Returns the default locale's country, or "" if reading it throws.
	 */
	private String getCurrentFromLocale() {
		String country = "";
		try {
			country = Locale.getDefault().getCountry();
		} catch (Exception e) {
			e.printStackTrace();
			IMLogger.d(e.getMessage());
		}
		return country;
	}
	
	/**
	 * Builds the lists off the UI thread, then posts COMMON_UPDATE_QUESTION_LISTVIEW without data,
	 * so the handler does not force a second build.
	 */
	private class PrepareData4ListView implements Runnable{
		
		//--------------splitCategoryAndFAQ2HashMap start thread---------------------
		
		private String language;
		
		public PrepareData4ListView(String language){
			this.language = language;
		}
		
		@Override
		public void run() {
			splitCategoryAndFAQ2HashMap(language, false);
			handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_LISTVIEW);
		}

	}
	
	private class PrepareData4MessageButton implements Runnable{

		@Override
		public void run() {
			// Posts COMMON_UPDATE_QUESTION_BUTTON only when the locally stored unread count for
			// the current language is above zero.
			if(IMFeedbackHttp.getInstance().getTotalUnreadMessageFromLocal(IMFeedbackHttp.language)>0 &&
					handler!=null){
				handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
			}
		}
		
	}

	/**
	 * @param page 0 means homepage include FAQ , 1 means category include specific FAQ  	
	 */
	private ArrayList<String> displayObjectInListView(int page, String category) {
		// Returns the shared list itself: the category names on the first level, or the category's
		// entries on the second; a null category or an unknown page gives null.
		ArrayList<String> list = null;
		switch (page) {
		case Constants.FIRST_DIRECTORY:
			list = categoryNameArrayList;
			break;
		case Constants.Second_DIRECTORY:
			if (category != null) {
				//Load the questions of that category into the list.
				list = categoryNameAndItsFAQHashMap.get(category);
			}
			break;
		default:
			IMLogger.e("Can not find the page = " + page);
			break;
		}
		return list;
	}

	/**
	 * CHANGE THE LANGUAGE.
	 */
	@SuppressWarnings("deprecation")
	private void dynamicLanguage(String language){
		// Sets both the process default locale and the activity's resource configuration, so later
		// string lookups use this language.
		Locale locale = new Locale(language, country);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getResources().updateConfiguration(config, null);
	}

	/**
	 * 向后台的获取 全部的信息
	 * @param language
     */
	private void pullTotalInfoFromBackend(String language){
		
		// An IOException here is only printed, and no request is sent.
		try{
			//如果文件没有内容 则 为2015-08-01 14:00:00
			final File dtLastUpdateFile = Helper.createNewFile(Constants.FILES_STORE_ROOT_PATH+Constants.CURRENT_PACKAGE_NAME+
					Constants.FAQ_DETAIL_DIRECTORY+IMFeedbackHttp.language+Constants.EACH_LANGUAGE_LASTUPDATE_FILE);
			
			// Used when the last-update file is empty or its first line is empty.
			String dtLastUpdate = "2015-08-01 14:00:00";
			if(dtLastUpdateFile.length()>0){
				
				BufferedReader bufferedReader = new BufferedReader(new FileReader(dtLastUpdateFile));
				String temp = bufferedReader.readLine();
				if(temp!=null && temp.length()!=0){
					dtLastUpdate = temp;
				}
				bufferedReader.close();
			}
			
			RequestParams params = new RequestParams(); 
			params.add("iAppId",String.valueOf(IMFeedbackHttp.gameId)); 
			params.add("sLanguage",IMFeedbackHttp.language); 
			params.add("dtLastUpdate",dtLastUpdate); 
		
			// The handler is registered before the fetch so the backend's reply can reach it.
			IMFeedbackHttp.getInstance().setCommonHandler(handler);
			IMFeedbackHttp.getInstance().fetchAllFAQ(params, language);
			IMLogger.d("pullTotalInfoFromBackend  params:"+params.toString());
		}catch(IOException e){
			e.printStackTrace();
		}
	}



	private Handler handler = new Handler() {
		
	    public void handleMessage(Message msg) {
	    	
	        switch (msg.what) {
		        case Constants.COMMON_UPDATE_QUESTION_LISTVIEW: {
		        	IMLogger.d("COMMON_UPDATE_QUESTION_LISTVIEW");
		        	// A message may carry is_force_update; when true, the maps are rebuilt here
		        	// from the stored FAQs before display. Otherwise the worker thread has already
		        	// built them.
		        	boolean isForceUpdate = false;
		        	if(msg.peekData()!=null){
		        		isForceUpdate = msg.peekData().getBoolean("is_force_update", false);
		        	}
		        	if (faq_adapter != null) {
		        		
		        		if(isForceUpdate){
		        			splitCategoryAndFAQ2HashMap(sLanguage,isForceUpdate);
		        		}
		        		faq_adapter.setTotalObjects(totalFAQContent);
		        		// Shows the current level again; inside a category, category still holds
		        		// its name, so that category's refreshed entries appear.
		        		faq_adapter.replaceDisplayObjects(displayObjectInListView(currentDirectory, category));
		        	}
		            break;
		        }
	        }
	    }
	};
	 
	//search view bar 
	private void searchViewBarSwitch(int visable){
		faq_top_searchview_linearlayout.setVisibility(visable);
		faq_listview_searchview.setVisibility(visable);
	}

	/***************** Split the FAQ Content ********************/
	private synchronized void splitCategoryAndFAQ2HashMap(String language,boolean forceUpdate){
		IMLogger.d(" forceUpdate = " + forceUpdate);
		// Builds the maps when they are not built yet, and again from the stored FAQs on a forced
		// update (new FAQs came from the backend).
		if(forceUpdate || (categoryNameAndItsFAQHashMap==null || categoryNameArrayList == null 
				|| totalFAQContent==null)){
			
			// Reads the locally stored FAQ list for the language.
			ArrayList<FAQContentBean> FAQArrayListTmp = IMFeedbackHttp.getInstance().getFAQContentList(language);
			
			// An empty or null FAQ list leaves every collection as it was (unset before the first
			// build), so a later call tries again.
			if(FAQArrayListTmp!=null && FAQArrayListTmp.size()!=0){
				
				categoryNameAndItsFAQHashMap = new HashMap<String,ArrayList<String>>();
				categoryNameArrayList = new ArrayList<String>();
				totalFAQContent = new ArrayList<String>();
				fAQAndIDHashMap = new HashMap<String,String>();
				//Deal with the FAQ split into hashMap
				IMLogger.d("Split FAQContent start ...  ");
				for(FAQContentBean FAQContentTmp : FAQArrayListTmp){
					
					// The first time a category appears, its list is created and its name is
					// appended to both the category and total lists. For FAQs A1, B1, A2 in
					// categories A, B, A, the categories are [A, B] and the total list is [A, A1,
					// B, B1, A2].
					ArrayList<String> subFAQList = categoryNameAndItsFAQHashMap.get(FAQContentTmp.sCategoryName);
					
					if(null==subFAQList){
						subFAQList = new ArrayList<String>();
						categoryNameArrayList.add(FAQContentTmp.sCategoryName);
						totalFAQContent.add(FAQContentTmp.sCategoryName);
					}
					String filePath  = Constants.FILES_STORE_ROOT_PATH+Constants.CURRENT_PACKAGE_NAME+Constants.FAQ_DETAIL_DIRECTORY
							+sLanguage+  File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY
							+FAQContentTmp.iFaqId;
					String htmlBody = "";
					try {
						// Reads text from the stored detail file, passing "span"; if the read
						// fails the body stays empty and the entry is the title plus padding.
						htmlBody = Helper.readContentFromFaq(filePath,"span");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// One string serves as list item, map key and searchable text, so two FAQs
					// with the same title and body share a key and the later id wins.
					String searchTitleAndContent = FAQContentTmp.sFaqTitle
							+ "                                                                                                                                                                                                                                              "+htmlBody;
					IMLogger.d("searchTitleAndContent:"+searchTitleAndContent);
					fAQAndIDHashMap.put(searchTitleAndContent, FAQContentTmp.iFaqId);
					totalFAQContent.add(searchTitleAndContent);
					subFAQList.add(searchTitleAndContent);
					
					categoryNameAndItsFAQHashMap.put(FAQContentTmp.sCategoryName, subFAQList);
				}
				IMLogger.d("Split FAQContent end ...  ");
			}
		}
		
	}

}
