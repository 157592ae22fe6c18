package com.tencent.imsdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.SdkTests;
import com.tencent.imsdk.feedback.beans.ConversationDetailBean;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.beans.FAQContentBean;
import com.tencent.imsdk.feedback.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.tool.net.AsyncHttpClient;
import com.tencent.imsdk.tool.net.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FeedbackServer;
import standin.StandInServer;

/**
 * Runs the feedback HTTP client against FeedbackServer, which records what arrives and serves the
 * answers, and checks what the client stores on disk and which Handler messages it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class IMFeedbackHttpTest {
	private Application app;
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Android recycles a Message once handleMessage returns, so a copy is kept rather than
			// the original.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void login() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandInServer.start();
		IMLogin.initialize(app);
		IMLogin.setChannel("Guest");
		// one login: a new one each test would change the player while a test runs
		if (IMLogin.getLoginResult().retCode != IMErrorDef.SUCCESS)
			IMLogin.login();
		// Waits in both cases: a login just started here, or one from an earlier test that has
		// already succeeded.
		waitFor(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS);
		IMFeedbackHttp.getInstance().initialize(app);
		// Every test runs in English unless it passes a language itself; the vote test counts its
		// votes under "en".
		IMFeedbackHttp.setLanguage("en");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue("timed out", SdkTests.waitFor(condition));
	}

	/**
	 * The parts are joined exactly as given; no separator is added here.
	 */
	private static String dir(String language) {
		return Constants.FILES_STORE_ROOT_PATH + app().getPackageName() + Constants.FAQ_DETAIL_DIRECTORY + language;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The first line of the last-update file holds the stored pull time; null if the file is
	 * empty.
	 */
	private static String firstLine(String path) throws Exception {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			return reader.readLine();
		}
	}

	/**
	 * Returns the message count from before the pull. Any new message ends the wait, so the
	 * asserts then check that the last one is a forced list update.
	 */
	private int fetchFaqs(String language, String since) throws Exception {
		RequestParams params = new RequestParams();
		params.add("iAppId", IMFeedbackHttp.gameId);
		params.add("sLanguage", language);
		params.add("dtLastUpdate", since);
		IMFeedbackHttp.getInstance().setCommonHandler(handler);
		int before = messages.size();
		IMFeedbackHttp.getInstance().fetchAllFAQ(params, language);
		waitFor(() -> messages.size() > before);
		Message msg = messages.get(messages.size() - 1);
		assertEquals(Constants.COMMON_UPDATE_QUESTION_LISTVIEW, msg.what);
		assertTrue(msg.getData().getBoolean(Constants.IS_FORCE_UPDATE));
		return before;
	}

	/** Job 1: the old-style feedback sends one GET with the player's and the device's fields; no text sends an empty one. */
	@Test
	public void feedbackSendsTheQuestionWithItsFields() throws Exception {
		new Feedback(app).send();
		int before = FeedbackServer.questions.size();
		new Feedback(app).send("My castle lost its walls");
		waitFor(() -> FeedbackServer.questions.size() > before);
		Map<String, String> question = FeedbackServer.questions.get(before);
		assertEquals("My castle lost its walls", question.get("question"));
		// Matches the game id the guest login returns (1001).
		assertEquals("1001", question.get("gameid"));
		assertEquals(IMLogin.getLoginResult().openId, question.get("openid"));
		assertEquals(Build.VERSION.RELEASE, question.get("os"));
		assertEquals(Build.MODEL, question.get("type"));
		assertEquals("Android", question.get("platform"));
		assertEquals("1", question.get("version"));

		// '&', '#', '+' and '%' all have meanings in a query string; the question must still
		// arrive unchanged.
		String text = "Keine Pfeile mehr & die Truhe bleibt zu #42, Gold+Silber (100%)";
		new Feedback(app).send(text);
		waitFor(() -> FeedbackServer.questions.size() > before + 1);
		assertEquals(text, FeedbackServer.questions.get(before + 1).get("question"));
		// Exactly seven fields, so nothing beyond those checked above is sent.
		assertEquals(7, FeedbackServer.questions.get(before + 1).size());
	}

	/** Job 2: the FAQ screens' pull stores the list, the detail pages and the time, then tells the screen. */
	@Test
	public void fetchAllFaqStoresListDetailsAndTime() throws Exception {
		// An early date, so the whole list comes back.
		fetchFaqs("en", "2015-08-01 14:00:00");
		ArrayList<FAQContentBean> faqs = IMFeedbackHttp.getInstance().getFAQContentList("en");
		assertTrue(faqs.size() >= 4);
		assertEquals("Account", faqs.get(0).sCategoryName);
		assertEquals("Payment", faqs.get(2).sCategoryName);
		assertEquals("A purchase did not arrive", faqs.get(2).sFaqTitle);
		assertEquals("Restart the game; the item is delivered on the next start.",
				Helper.readContentFromFaq(dir("en") + File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + "3"));
		// The stored pull time must parse back as a date.
		assertNotNull(Helper.getDateFromString(firstLine(dir("en") + Constants.EACH_LANGUAGE_LASTUPDATE_FILE)));
	}

	/** Job 2's rules: a later pull with the stored time gets only what changed; a server error keeps the FAQs. */
	@Test
	public void laterFaqPullsMergeOnlyChangesAndErrorsKeepTheFaqs() throws Exception {
		FeedbackServer.putFaq("de", "7", "Spiel", "101", "Erste Frage", "Erste Antwort");
		FeedbackServer.putFaq("de", "7", "Spiel", "103", "Dritte Frage", "Dritte Antwort");
		// Times in this format count whole seconds. Waiting more than one second puts the first
		// two FAQs in an earlier second than the pull, and so before the stored time.
		Thread.sleep(1100);
		fetchFaqs("de", "2015-08-01 14:00:00");
		String stored = firstLine(dir("de") + Constants.EACH_LANGUAGE_LASTUPDATE_FILE);
		String detail101 = dir("de") + File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + "101";
		// If the next pull sent 101 again, this detail file would be written anew; the check
		// further down relies on that.
		assertTrue(new File(detail101).delete());
		FeedbackServer.putFaq("de", "8", "Konto", "102", "Neue Frage", "Neue Antwort");
		FeedbackServer.putFaq("de", "7", "Spiel", "103", "Geaenderte Frage", "Geaenderte Antwort");
		fetchFaqs("de", stored);
		ArrayList<FAQContentBean> faqs = IMFeedbackHttp.getInstance().getFAQContentList("de");
		// 101 is kept, 103 is replaced in its own place, and the new 102 is added at the end.
		assertEquals(3, faqs.size());
		assertEquals("Erste Frage", faqs.get(0).sFaqTitle);
		assertEquals("Geaenderte Frage", faqs.get(1).sFaqTitle);
		assertEquals("102", faqs.get(2).iFaqId);
		assertFalse("an unchanged FAQ came again", new File(detail101).exists());
		assertEquals("Geaenderte Antwort",
				Helper.readContentFromFaq(dir("de") + File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + "103"));

		FeedbackServer.putFaq("de", "8", "Konto", "104", "Noch eine", "Antwort");
		String beforeError = firstLine(dir("de") + Constants.EACH_LANGUAGE_LASTUPDATE_FILE);
		// Without iAppId and with an unparseable date, this pull is expected to fail. FAQ 104,
		// added just above, must not appear.
		RequestParams params = new RequestParams();
		params.add("sLanguage", "de");
		params.add("dtLastUpdate", "yesterday");
		IMFeedbackHttp.getInstance().fetchAllFAQ(params, "de");
		waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("IMSDK").stream()
				.anyMatch(item -> item.msg.startsWith("pullFaq failed")));
		assertEquals(3, IMFeedbackHttp.getInstance().getFAQContentList("de").size());
		// A failed pull leaves the stored time unchanged.
		assertEquals(beforeError, firstLine(dir("de") + Constants.EACH_LANGUAGE_LASTUPDATE_FILE));
	}

	/**
	 * Posts straight to upUrl, not through IMFeedbackHttp. newOrOld 1 opens a conversation; 0 adds
	 * to the one given by conversationId. Returns the conversation id.
	 */
	private int addFeedback(String title, String content, int conversationId, int newOrOld) throws Exception {
		// An array, because the anonymous handler cannot assign a captured local.
		final IMAddFeedbackRetBaseBean[] ret = new IMAddFeedbackRetBaseBean[1];
		new AsyncHttpClient(false, 80, 443).post(app, IMFeedbackRequestInfo.upUrl,
				IMFeedbackRequestInfo.buildSendFeedbackRequestParams(title, content, 2, conversationId, newOrOld, 1),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							ret[0] = new IMAddFeedbackRetBaseBean(new String(response, "UTF-8"));
						} catch (Exception e) {
							// ret[0] stays null, so the wait below ends in "timed out".
							throw new RuntimeException(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						throw new RuntimeException(e);
					}
				});
		waitFor(() -> ret[0] != null);
		assertEquals(0, ret[0].code);
		return ret[0].data.conversationId;
	}

	/** Job 4: the report screen's params posted to upUrl open a conversation; its id comes back. */
	@Test
	public void sendingFeedbackOpensAConversation() throws Exception {
		int id = addFeedback("Lost gems", "My gems are gone since today", 0, 1);
		List<org.json.JSONObject> onServer = FeedbackServer.messages(id);
		assertEquals(1, onServer.size());
		assertEquals("My gems are gone since today", onServer.get(0).getString("sContent"));
	}

	private static String statusFile() {
		return Constants.FILES_STORE_ROOT_PATH + app().getPackageName() + Constants.USERS_DIRECTORY + IMFeedbackHttp.openId
				+ File.separator + Constants.CONVERSATION_STATUS_FILE;
	}

	/**
	 * Null if the id has no entry in the status file.
	 */
	private static ConversationStatusBean status(int id) {
		for (ConversationStatusBean bean : new IMFileUtils<ConversationStatusBean>().objectRead(statusFile()))
			if (bean.getConversiontId() == id)
				return bean;
		return null;
	}

	private void fetchFeedback() throws Exception {
		IMFeedbackHttp.getInstance().setMainHandler(handler);
		int before = messages.size();
		IMFeedbackHttp.getInstance().fetchFeedback();
		waitFor(() -> messages.size() > before);
		assertEquals(Constants.COMMON_UPDATE_QUESTION_BUTTON, messages.get(messages.size() - 1).what);
	}

	private int openConversation(String title, String content) throws Exception {
		int id = addFeedback(title, content, 0, 1);
		// addFeedback bypasses the client, so the status entry the screen would keep is written
		// here.
		new IMFileUtils<ConversationStatusBean>().objectWrite(new ConversationStatusBean(id,
				ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, title, "2016-01-01 00:00:00", 2), statusFile(), true);
		return id;
	}

	/**
	 * Job 3 and its rules: a support reply is stored and marks its conversation replied and unread; a conversation
	 * with nothing new keeps what the screen set; the player's own answer makes the status the player's.
	 */
	@Test
	public void fetchFeedbackStoresRepliesAndCountsUnread() throws Exception {
		// Measured against the current count, because conversations from other tests may already
		// be stored.
		int unreadBefore = IMFeedbackHttp.getInstance().getTotalUnreadMessageFromLocal("en");
		int id = openConversation("Slow game", "The map loads slowly");
		int other = openConversation("No sound", "The music stopped");
		FeedbackServer.supportReply(id, "Please clear the cache");
		FeedbackServer.supportReply(other, "Which phone do you use?");

		fetchFeedback();
		assertEquals(ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED, status(id).getStatus());
		assertEquals(1, status(id).getUnreadMessageCount());
		// One unread reply in each of the two conversations.
		assertEquals(unreadBefore + 2, IMFeedbackHttp.getInstance().getTotalUnreadMessageFromLocal("en"));
		String details = Constants.FILES_STORE_ROOT_PATH + app.getPackageName() + Constants.USERS_DIRECTORY
				+ IMFeedbackHttp.openId + Constants.CONVERSATION_DETAIL_DIRECTORY + id;
		ArrayList<ConversationDetailBean> stored = new IMFileUtils<ConversationDetailBean>().objectRead(details);
		// The player's first message and the reply.
		assertEquals(2, stored.size());
		assertEquals("Please clear the cache", stored.get(1).sContent);
		assertEquals(status(id).getLastUpdate(), stored.get(1).sLateUpdateDate);

		// Acts as the screen: it closes the conversation and marks it read. The next fetch brings
		// nothing new and must keep both values.
		IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(id, ConversationStatusBean.STATUS_END_SUPPORTER, 0);
		fetchFeedback();
		assertEquals(ConversationStatusBean.STATUS_END_SUPPORTER, status(id).getStatus());
		assertEquals(0, status(id).getUnreadMessageCount());

		// A follow-up in the same conversation returns that conversation's id.
		assertEquals(id, addFeedback("", "Done, still slow", id, 0));
		fetchFeedback();
		assertEquals(ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, status(id).getStatus());
		// The player's own message is not counted as unread.
		assertEquals(0, status(id).getUnreadMessageCount());
		assertEquals(3, new IMFileUtils<ConversationDetailBean>().objectRead(details).size());
		// The other conversation is left as it was.
		assertEquals(1, status(other).getUnreadMessageCount());
	}

	/** Job 5: a vote reaches the server as helpful or not. */
	@Test
	public void voteReachesTheServer() throws Exception {
		// The array is indexed by the vote value passed to voteFAQ. Counts are read before voting,
		// so earlier votes do not matter.
		int[] before = FeedbackServer.votes("en", "2");
		IMFeedbackHttp.getInstance().setmContext(app);
		IMFeedbackHttp.getInstance().voteFAQ(1, "2");
		IMFeedbackHttp.getInstance().voteFAQ(2, "2");
		// the client sends its requests side by side: either vote may arrive first
		waitFor(() -> FeedbackServer.votes("en", "2")[2] == before[2] + 1 && FeedbackServer.votes("en", "2")[1] == before[1] + 1);
	}
}
