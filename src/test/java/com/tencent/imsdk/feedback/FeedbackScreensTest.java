/*
 * Runs the feedback screens under Robolectric against FeedbackServer: FAQ categories, search and
 * detail pages, the message lists, the report screen, a conversation, and the older
 * IMFeedbackActivityDeprecated screen. The @Before method gives each test a guest login and
 * English FAQs already on the device. Screens load their data on other threads, so checks go
 * through waitFor, which fails the test after 10 s. Conversations come either from the report
 * screen or from ConversationStatusBean objects written straight into the player's status file.
 * They are found again by title through stored(), and titles and ids carry nonce.
 */
package com.tencent.imsdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.SdkTests;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.feedback.utils.WaitingDialogConversation;
import com.tencent.imsdk.feedback.utils.WaitingDialogReport;
import com.tencent.imsdk.sns.api.IMLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FeedbackServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
	/**
	 * A per-run number, under 100000 in size, added to titles and conversation ids so that lookups
	 * by title find this run's records and not ones already stored.
	 */
	static int nonce = (int) (System.nanoTime() % 100000);

	/**
	 * Logs in only when the static login result is not already a success, so later tests reuse the
	 * earlier guest session.
	 */
	@Before
	public void login() throws Exception {
		StandInServer.start();
		IMLogin.initialize(RuntimeEnvironment.getApplication());
		IMLogin.setChannel("Guest");
		if (IMLogin.getLoginResult().retCode != IMErrorDef.SUCCESS)
			IMLogin.login();
		waitFor(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS);
		IMFeedbackHttp.getInstance().initialize(RuntimeEnvironment.getApplication());
		// the FAQs on the device before a screen reads them (a screen's own pull rewrites them when they come)
		if (IMFeedbackHttp.getInstance().getFAQContentList("en").size() < 4) {
			pullFaqs("en");
			waitFor(() -> IMFeedbackHttp.getInstance().getFAQContentList("en").size() >= 4);
		}
	}

	/** Pulls every FAQ of the language; the screen that pulled last hears of them. */
	static void pullFaqs(String language) {
		RequestParams params = new RequestParams();
		params.add("iAppId", IMFeedbackHttp.gameId);
		params.add("sLanguage", language);
		params.add("dtLastUpdate", "2015-08-01 14:00:00");
		IMFeedbackHttp.getInstance().fetchAllFAQ(params, language);
	}

	/** The list shows first; a pull brings a new category, then (inside it) one more FAQ of it. */
	static void listTakesPulledFaqs(ListView list, String language, String first) throws Exception {
		// After the first pull the list reads [first, Later xx]. Clicking that category opens it
		// on Deux, and a second putFaq under the same category, pulled again, turns the list into
		// [Deux, Trois] without leaving it, so an open category takes pulled FAQs too.
		String second = "Later " + language;
		FeedbackServer.putFaq(language, "6", second, "60", "Deux", "B");
		pullFaqs(language);
		waitFor(() -> items(list).equals(List.of(first, second)));
		click(list, second);
		FeedbackServer.putFaq(language, "6", second, "61", "Trois", "C");
		pullFaqs(language);
		waitFor(() -> items(list).equals(List.of("Deux", "Trois")));
	}

	/**
	 * Asserts the wait succeeded, so a condition still false after 10 s fails the test at the
	 * wait.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue(SdkTests.waitFor(condition));
	}

	/**
	 * The extras the feedback screens are opened with, language English, zone z1 and character c1;
	 * tests change only the language.
	 */
	static Intent extras() {
		return new Intent().putExtra("language_extra", "English").putExtra("zone_extra", "z1").putExtra("character_extra", "c1");
	}

	/**
	 * Each adapter item as a string, cut at the first Constants.FEEDBACK_BLANK, so only the part
	 * before it is compared.
	 */
	static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(String.valueOf(list.getAdapter().getItem(i)).split(Constants.FEEDBACK_BLANK)[0]);
		return items;
	}

	/**
	 * Clicks the row by its adapter position; if the item is missing, the test fails with the
	 * items shown.
	 */
	static void click(ListView list, String item) {
		int at = items(list).indexOf(item);
		assertTrue(item + " in " + items(list), at >= 0);
		list.performItemClick(null, at, 0);
	}

	/**
	 * Path of the logged-in player's conversation status file, built from the app's package and
	 * IMFeedbackHttp.openId, so it changes with the account.
	 */
	static String statusFile() {
		return Constants.FILES_STORE_ROOT_PATH + RuntimeEnvironment.getApplication().getPackageName() + Constants.USERS_DIRECTORY
				+ IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_STATUS_FILE;
	}

	/**
	 * Reads the whole status file and returns the first bean with that title, or null while none
	 * has it; tests poll this to see a report or reply arrive.
	 */
	static ConversationStatusBean stored(String title) {
		for (ConversationStatusBean bean : new IMFileUtils<ConversationStatusBean>().objectRead(statusFile()))
			if (bean.getTitle().equals(title))
				return bean;
		return null;
	}

	/** The row of the message list that shows title. */
	static View row(ListView list, int titleId, String title) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row with getView(i, null, list) instead of reading laid-out children, so
			// a row can be found even when the list has not been drawn.
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(titleId)).getText().toString().equals(title))
				return row;
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Names the visible status icons in a fixed order: closed mail plus red dot gives mail+redpot,
	 * only the open envelope gives open, and no icon gives an empty string.
	 */
	static String icons(View row, int mail, int redpot, int open) {
		return (row.findViewById(mail).getVisibility() == View.VISIBLE ? "mail" : "")
				+ (row.findViewById(redpot).getVisibility() == View.VISIBLE ? "+redpot" : "")
				+ (row.findViewById(open).getVisibility() == View.VISIBLE ? "open" : "");
	}

	/** Sends a new conversation through the report screen; returns the screen. */
	static IMFeedbackReportActivity report(String title, String text) throws InterruptedException {
		// Clicking send only starts the request; callers wait on stored(), isFinishing or
		// WaitingDialogReport.count for the result.
		IMFeedbackReportActivity report = Robolectric.buildActivity(IMFeedbackReportActivity.class).setup().get();
		((EditText) report.findViewById(R.id.feedback_report_title)).setText(title);
		((EditText) report.findViewById(R.id.feedback_report_content)).setText(text);
		report.findViewById(R.id.feedback_report_send).performClick();
		return report;
	}

	/**
	 * Opens a conversation with the same three extras the message list puts in its intent: the
	 * bean, new_consaid false and the title as consaTitle.
	 */
	static IMFeedbackConversationActivity open(ConversationStatusBean bean) {
		Intent intent = new Intent().putExtra("conversation_instance", bean).putExtra("new_consaid", false)
				.putExtra("consaTitle", bean.getTitle());
		return Robolectric.buildActivity(IMFeedbackConversationActivity.class, intent).setup().get();
	}

	// job 1
	@Test
	public void faqTabOpensACategoryAndBackReturnsThenCloses() throws Exception {
		// Opening Account hides the search bar and tab row and shows the category name as header.
		// The first back restores the category list and the Help Center header without finishing;
		// the second finishes.
		IMFeedbackActivity activity = Robolectric.buildActivity(IMFeedbackActivity.class, extras()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.faq_listview);
		waitFor(() -> items(list).contains("Account") && items(list).contains("Payment"));
		click(list, "Account");
		assertEquals(View.GONE, activity.findViewById(R.id.faq_top_searchview_linearlayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(android.R.id.tabs).getVisibility());
		assertEquals("Account", ((TextView) activity.findViewById(R.id.faq_helpcenter_textview)).getText().toString());
		assertEquals(List.of("How do I keep my progress?", "Can I change my name?"), items(list));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(items(list).contains("Payment"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.faq_top_searchview_linearlayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(android.R.id.tabs).getVisibility());
		assertEquals("Help Center", ((TextView) activity.findViewById(R.id.faq_helpcenter_textview)).getText().toString());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void faqSearchFindsTitlesAndBodiesAndBlankBringsBackTheList() throws Exception {
		IMFeedbackActivity activity = Robolectric.buildActivity(IMFeedbackActivity.class, extras()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.faq_listview);
		SearchView search = (SearchView) activity.findViewById(R.id.faq_listview_searchview);
		waitFor(() -> items(list).contains("Payment"));
		search.setQuery("receipt", false);
		waitFor(() -> items(list).equals(List.of("Where is my receipt?")));
		// "delivered" is only in the body of its FAQ's detail page
		search.setQuery("delivered", false);
		waitFor(() -> items(list).equals(List.of("A purchase did not arrive")));
		// A query made only of spaces counts as blank and brings the categories back.
		search.setQuery("   ", false);
		waitFor(() -> items(list).contains("Account") && items(list).contains("Payment"));
	}

	@Test
	public void messageTabRedDotShowsAnUnreadReplyAndTabsSwitchColours() throws Exception {
		// A support reply to a conversation reported through the screen lights the Message tab's
		// red dot on a newly opened activity.
		String title = "Red dot " + nonce;
		report(title, "Where is my horse?");
		waitFor(() -> stored(title) != null);
		FeedbackServer.supportReply(stored(title).getConversiontId(), "In the stable");

		IMFeedbackActivity activity = Robolectric.buildActivity(IMFeedbackActivity.class, extras()).setup().get();
		View redDot = activity.findViewById(R.id.feedback_message_redpot_indicator);
		waitFor(() -> redDot.getVisibility() == View.VISIBLE);
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Message");
		// Opening the Message tab hides the dot (INVISIBLE, not GONE). The chosen tab switches to
		// the select colour and its _01 icon, while the other keeps the plain colour and its _00
		// icon; switching back swaps them.
		assertEquals(View.INVISIBLE, redDot.getVisibility());
		int chosen = activity.getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color_select);
		int other = activity.getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color);
		assertEquals(chosen, ((TextView) activity.findViewById(R.id.feedback_message_text_indicator)).getCurrentTextColor());
		assertEquals(other, ((TextView) activity.findViewById(R.id.feedback_faq_text_indicator)).getCurrentTextColor());
		assertEquals(R.drawable.messageico_01, shadowOf(((ImageView) activity.findViewById(R.id.feedback_message_image_indicator)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.faqico_00, shadowOf(((ImageView) activity.findViewById(R.id.feedback_faq_image_indicator)).getDrawable()).getCreatedFromResId());
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("FAQ");
		assertEquals(chosen, ((TextView) activity.findViewById(R.id.feedback_faq_text_indicator)).getCurrentTextColor());
		assertEquals(R.drawable.faqico_01, shadowOf(((ImageView) activity.findViewById(R.id.feedback_faq_image_indicator)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void faqListShowsPulledFaqsAfterAnEarlySearchAndEmptiesOnASearchThatMatchesNothing() throws Exception {
		// Choosing French makes the screen list the fr FAQs from the server.
		Intent french = extras().putExtra("language_extra", "French");
		IMFeedbackActivity activity = Robolectric.buildActivity(IMFeedbackActivity.class, french).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.faq_listview);
		SearchView search = (SearchView) activity.findViewById(R.id.faq_listview_searchview);
		search.setQuery("fresh", false); // before any FAQ is there
		FeedbackServer.putFaq("fr", "5", "Fresh", "50", "Un", "A");
		pullFaqs("fr");
		// The query typed before any FAQ existed still filters the FAQs pulled later, and it
		// matches Fresh despite the capital letter.
		waitFor(() -> items(list).equals(List.of("Fresh")));
		search.setQuery("nothing like it", false);
		// A query that matches nothing empties both the ListView and its adapter.
		waitFor(() -> list.getCount() == 0 && list.getAdapter().getCount() == 0);
		search.setQuery("", false);
		waitFor(() -> items(list).equals(List.of("Fresh")));
		listTakesPulledFaqs(list, "fr", "Fresh");
	}

	// job 2
	@Test
	public void faqOpensItsDetailPageAndOneVoteDisablesBothButtons() throws Exception {
		IMFeedbackActivity activity = Robolectric.buildActivity(IMFeedbackActivity.class, extras()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.faq_listview);
		waitFor(() -> items(list).contains("Payment"));
		click(list, "Payment");
		click(list, "Where is my receipt?");
		// Clicking a FAQ starts IMFeedbackItemActivity; the test builds that activity from the
		// started intent to check what it shows.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMFeedbackItemActivity.class.getName(), intent.getComponent().getClassName());

		IMFeedbackItemActivity item = Robolectric.buildActivity(IMFeedbackItemActivity.class, intent).setup().get();
		assertEquals("Payment", ((TextView) item.findViewById(R.id.feedback_webview_category)).getText().toString());
		String page = shadowOf((WebView) item.findViewById(R.id.feedback_item_webview)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("file://") && page.endsWith("FAQDetail/4"));
		assertTrue(new File(page.substring("file://".length())).length() > 0);
		// votes returns the server's counts for FAQ 4. One no vote raises index 2 by one, leaves
		// index 1 alone, and disables both buttons at once.
		int[] before = FeedbackServer.votes("en", "4");
		item.findViewById(R.id.feedback_helpfulornot_no).performClick();
		assertFalse(item.findViewById(R.id.feedback_helpfulornot_yes).isEnabled());
		assertFalse(item.findViewById(R.id.feedback_helpfulornot_no).isEnabled());
		waitFor(() -> FeedbackServer.votes("en", "4")[2] == before[2] + 1);
		assertEquals(before[1], FeedbackServer.votes("en", "4")[1]);
	}

	// job 3
	@Test
	public void messageListsShowEachStatusAndOpenTheConversation() throws Exception {
		IMFileUtils<ConversationStatusBean> files = new IMFileUtils<ConversationStatusBean>();
		ArrayList<ConversationStatusBean> beans = new ArrayList<ConversationStatusBean>();
		// Three conversations with statuses 0, 1 and 2 and successive update times; ids are 900000
		// + nonce × 10 + status, so nonce 42 gives 900420 to 900422.
		for (int status = 0; status < 3; status++)
			beans.add(new ConversationStatusBean(900000 + nonce * 10 + status, status, "Status " + status + " " + nonce, "2016-03-0" + (status + 1) + " 10:00:00", 0));
		files.objectWrite(beans, statusFile(), true);

		IMFeedbackActivity activity = Robolectric.buildActivity(IMFeedbackActivity.class, extras()).setup().get();
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Message");
		// Runs pending main-thread work after the tab switch, before the tab's list is read.
		ShadowLooper.idleMainLooper();
		ListView tab = (ListView) activity.findViewById(R.id.feedback_ticket_listview);
		IMFeedbackNewMessageActivity screen = Robolectric.buildActivity(IMFeedbackNewMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.feedback_ticket_listview);
		// Status 0 shows a closed envelope, 1 adds the red dot, and 2 shows an open envelope, both
		// in the tab list and on the separate message screen.
		String[] expected = { "mail", "mail+redpot", "open" };
		for (int status = 0; status < 3; status++) {
			String title = "Status " + status + " " + nonce;
			assertEquals(expected[status], icons(row(tab, R.id.message_title_textview, title), R.id.message_status_mail_closed,
					R.id.message_status_redpot, R.id.message_status_mail_open));
			View row = row(list, R.id.feedback_ticket_list_item_title, title);
			assertEquals(expected[status], icons(row, R.id.feedback_ticket_list_newmessageitem_mail,
					R.id.feedback_ticket_list_newmessage_redpot, R.id.feedback_ticket_list_newmessageitem_mail_open));
			assertEquals("2016-03-0" + (status + 1) + " 10:00:00", ((TextView) row.findViewById(R.id.feedback_ticket_list_item_updatetime)).getText().toString());
		}
		int at = 1; // the list is the status file's order: the newest write first
		list.performItemClick(null, at, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(IMFeedbackConversationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Status 1 " + nonce, intent.getStringExtra("consaTitle"));
		// The started intent carries the bean itself, with its id, its title and new_consaid
		// false, as open() builds it.
		assertEquals(900000 + nonce * 10 + 1, ((ConversationStatusBean) intent.getSerializableExtra("conversation_instance")).getConversiontId());
		assertFalse(intent.getBooleanExtra("new_consaid", true));
	}

	@Test
	public void messageListThatComesBackEmptyShowsNoRows() throws Exception {
		// One stored conversation makes the list non-empty; after the file is deleted, pausing and
		// resuming shows that the screen rereads it on resume and can come back empty.
		new IMFileUtils<ConversationStatusBean>().objectWrite(new ConversationStatusBean(700000 + nonce, 0, "Gone " + nonce, "2016-03-01 10:00:00", 0), statusFile(), true);
		ActivityController<IMFeedbackNewMessageActivity> screen = Robolectric.buildActivity(IMFeedbackNewMessageActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.feedback_ticket_listview);
		assertTrue(list.getAdapter().getCount() > 0);
		assertTrue(new File(statusFile()).delete());
		screen.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	// job 4
	@Test
	public void contactUsOpensTheReportWhichCreatesAListedConversation() throws Exception {
		// Contact us only starts IMFeedbackReportActivity; the report itself is sent from a
		// separately built report screen.
		IMFeedbackNewMessageActivity screen = Robolectric.buildActivity(IMFeedbackNewMessageActivity.class).setup().get();
		screen.findViewById(R.id.feedback_contact).performClick();
		assertEquals(IMFeedbackReportActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		String title = "Report " + nonce;
		// A report the server accepts finishes the screen. It is stored with
		// STATUS_PLAYER_NEW_FEEDBACK, its text is the first server message, and it is listed with
		// the open envelope.
		IMFeedbackReportActivity report = report(title, "The shop is closed");
		waitFor(report::isFinishing);
		ConversationStatusBean bean = stored(title);
		assertEquals(ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, bean.getStatus());
		assertEquals("The shop is closed", FeedbackServer.messages(bean.getConversiontId()).get(0).getString("sContent"));
		ListView list = (ListView) Robolectric.buildActivity(IMFeedbackNewMessageActivity.class).setup().get()
				.findViewById(R.id.feedback_ticket_listview);
		assertEquals("open", icons(row(list, R.id.feedback_ticket_list_item_title, title), R.id.feedback_ticket_list_newmessageitem_mail,
				R.id.feedback_ticket_list_newmessage_redpot, R.id.feedback_ticket_list_newmessageitem_mail_open));
	}

	@Test
	public void reportTheServerRefusesStaysOpenAndRecordsNothing() throws Exception {
		String title = "Empty " + nonce;
		// Empty text is refused: once the waiting dialog count is back to 0, the screen is still
		// open and no bean has that title.
		IMFeedbackReportActivity report = report(title, "");
		waitFor(() -> WaitingDialogReport.count == 0);
		assertFalse(report.isFinishing());
		assertEquals(null, stored(title));
	}

	// job 5
	@Test
	public void conversationShowsRepliesIsMarkedReadAndSendsAReply() throws Exception {
		String title = "Conversation " + nonce;
		report(title, "My sword is gone");
		waitFor(() -> stored(title) != null);
		int id = stored(title).getConversiontId();
		FeedbackServer.supportReply(id, "We gave it back");
		// fetchFeedback pulls the support reply and records it on the stored bean as one unread
		// message.
		IMFeedbackHttp.getInstance().fetchFeedback();
		waitFor(() -> stored(title).getUnreadMessageCount() == 1);

		// Opening the conversation lists the report and the reply, sets the unread count to 0 and
		// sets STATUS_END_SUPPORTER.
		IMFeedbackConversationActivity conversation = open(stored(title));
		assertEquals(title, ((TextView) conversation.findViewById(R.id.feedback_conversation_title)).getText().toString());
		ListView list = (ListView) conversation.findViewById(R.id.feedback_conversation_listview);
		assertEquals(2, list.getAdapter().getCount());
		View reply = list.getAdapter().getView(1, null, list);
		assertEquals("Support", ((TextView) reply.findViewById(R.id.feedback_conversation_item_author)).getText().toString());
		assertEquals("We gave it back", ((TextView) reply.findViewById(R.id.feedback_conversation_item_content)).getText().toString());
		assertTrue(((TextView) reply.findViewById(R.id.feedback_conversation_item_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(0, stored(title).getUnreadMessageCount());
		assertEquals(ConversationStatusBean.STATUS_END_SUPPORTER, stored(title).getStatus());

		((EditText) conversation.findViewById(R.id.feedback_conversation_input)).setText("Thanks");
		// Send does not add the row at once. The row appears only after the server accepts the
		// message, as the third one, and the status goes back to STATUS_PLAYER_NEW_FEEDBACK.
		conversation.findViewById(R.id.feedback_conversation_send).performClick();
		assertEquals(2, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 3);
		View mine = list.getAdapter().getView(2, null, list);
		assertEquals("ME", ((TextView) mine.findViewById(R.id.feedback_conversation_item_author)).getText().toString());
		assertEquals("Thanks", ((TextView) mine.findViewById(R.id.feedback_conversation_item_content)).getText().toString());
		assertEquals(3, FeedbackServer.messages(id).size());
		assertEquals(ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, stored(title).getStatus());
		// a screen opened later shows the reply too
		assertEquals(3, ((ListView) open(stored(title)).findViewById(R.id.feedback_conversation_listview)).getAdapter().getCount());
	}

	@Test
	public void replyTheServerRefusesIsNotShownOrStored() throws Exception {
		// a conversation this player has on the device but the server does not know
		ConversationStatusBean bean = new ConversationStatusBean(800000 + nonce, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, "Unknown " + nonce, "2016-03-01 10:00:00", 0);
		new IMFileUtils<ConversationStatusBean>().objectWrite(bean, statusFile(), true);
		IMFeedbackConversationActivity conversation = open(bean);
		ListView list = (ListView) conversation.findViewById(R.id.feedback_conversation_listview);
		((EditText) conversation.findViewById(R.id.feedback_conversation_input)).setText("Hello?");
		conversation.findViewById(R.id.feedback_conversation_send).performClick();
		// Once the waiting dialog has closed, the refused reply is not listed, the input keeps its
		// text, and the stored last update time is unchanged.
		waitFor(() -> WaitingDialogConversation.count == 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Hello?", ((EditText) conversation.findViewById(R.id.feedback_conversation_input)).getText().toString());
		assertEquals("2016-03-01 10:00:00", stored("Unknown " + nonce).getLastUpdate());
	}

	// job 6
	@Test
	public void deprecatedScreenListsSearchesOpensFaqsAndMessages() throws Exception {
		// The older screen does all of this in one activity: search is submitted, an opened
		// category hides the bottom bar and the message button, and its own back button leaves a
		// category before finishing.
		IMFeedbackActivityDeprecated activity = Robolectric.buildActivity(IMFeedbackActivityDeprecated.class, extras()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.feedback_listview);
		waitFor(() -> items(list).contains("Account") && items(list).contains("Payment"));
		SearchView search = (SearchView) activity.findViewById(R.id.feedback_search_view);
		search.setQuery("name", true);
		waitFor(() -> items(list).equals(List.of("Can I change my name?")));
		search.setQuery("", false);
		waitFor(() -> items(list).contains("Payment"));

		click(list, "Account");
		assertEquals(View.GONE, activity.findViewById(R.id.feedback_bottom_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.feedback_message).getVisibility());
		assertEquals("Account", ((TextView) activity.findViewById(R.id.feedback_list)).getText().toString());
		click(list, "How do I keep my progress?");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMFeedbackItemActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Account", intent.getStringExtra("item_category"));
		// The started intent carries the category and the detail path as extras, the path ending
		// in FAQDetail/1 for this FAQ.
		assertTrue(intent.getStringExtra("detail_path").endsWith("FAQDetail/1"));

		activity.findViewById(R.id.feedback_back).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_bottom_bar).getVisibility());
		assertTrue(items(list).contains("Payment"));
		// The message button clears the red dot and opens the message list.
		activity.findViewById(R.id.feedback_message).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.feedback_message_redpot).getVisibility());
		assertEquals(IMFeedbackNewMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.feedback_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deprecatedScreenPullsAndListsThePlayersLanguage() throws Exception {
		// Only the server has the Spanish category; the screen's own pull when it opens brings it,
		// with no pullFaqs call.
		FeedbackServer.putFaq("es", "9", "Cuenta " + nonce, "901", "Pregunta", "Respuesta");
		Intent spanish = extras().putExtra("language_extra", "Spanish");
		IMFeedbackActivityDeprecated activity = Robolectric.buildActivity(IMFeedbackActivityDeprecated.class, spanish).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.feedback_listview);
		waitFor(() -> items(list).contains("Cuenta " + nonce));
	}

	@Test
	public void deprecatedScreenShowsPulledFaqs() throws Exception {
		// The same sequence as the French test, on the older screen: its own pull shows Primo,
		// then later pulls add to the list and to an open category.
		FeedbackServer.putFaq("it", "5", "Primo", "50", "Uno", "A");
		Intent italian = extras().putExtra("language_extra", "Italian");
		ListView list = (ListView) Robolectric.buildActivity(IMFeedbackActivityDeprecated.class, italian).setup().get()
				.findViewById(R.id.feedback_listview);
		waitFor(() -> items(list).equals(List.of("Primo")));
		listTakesPulledFaqs(list, "it", "Primo");
	}
}
