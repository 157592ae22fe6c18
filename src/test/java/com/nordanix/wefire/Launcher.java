/*
 * Runs the app under Robolectric with native graphics, then walks through what the game would do,
 * in this order: MainActivity's lifecycle, its script-facing methods, a guest login, pay calls,
 * the feedback screens and further SDK requests. Asynchronous work is awaited by waitFor, which
 * drains the main looper while polling, or by queues and latches for callbacks on other threads.
 * say prints each step, then the log lines starting "UnitySendMessage " that appeared since the
 * last step, using seenLogs as its position.
 */
package com.nordanix.wefire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): starts the app as Android does, saves a picture of each screen to target/, and
 * plays the game scripts' part by calling the public methods they call, printing what comes back. Not a test: the
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	/**
	 * Index of the first entry in ShadowLog.getLogs() that say has not scanned yet; it only grows,
	 * so each log line is echoed at most once.
	 */
	private int seenLogs;

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// create() alone runs onCreate; start, resume and visible follow, and the screenshot waits
		// until visible has attached the decor view to a window.
		MainActivity activity = controller.create().get();
		say("created " + activity.getClass().getName());
		controller.start().resume().visible();
		say("started, resumed and visible");
		// With the @Config qualifiers the screen is 360×640 dp at xhdpi, 2 px per dp, so the
		// picture should be near 720×1280 pixels.
		screenshot(activity.getWindow().getDecorView(), "screen-main.png");
		shell(activity);
		// pay reads the openId that this login leaves in IMLogin's result, so this call must stay
		// before it.
		guestLogin(activity);
		pay();
		feedbackCentre();
		sdk(activity);
	}

	/** The calls the game's scripts make on the app shell. */
	private void shell(MainActivity activity) {
		activity.CSharpEnableInput();
		say("CSharpEnableInput");
		say("GetLocalUtilInfo -> " + activity.GetLocalUtilInfo());
		say("GetFreeMemory -> " + activity.GetFreeMemory());
		activity.SetBrightness(0.5f);
		// Runs whatever SetBrightness posted to the main thread, so GetBrightness reads the value
		// after the change has been applied.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		say("SetBrightness(0.5) then GetBrightness -> " + activity.GetBrightness());
		activity.SetMultiTalkType(0);
		say("SetMultiTalkType(0) -> " + com.tencent.multitalk.MultiTalkAPI.getMultiTalkType());
		say("InitMultiTalk(player1) -> " + activity.InitMultiTalk("player1"));
		say("AuthMultiTalk(auth-code) -> " + activity.AuthMultiTalk("auth-code"));
		say("EnterMultiTalk(room1) -> " + activity.EnterMultiTalk("room1"));
		activity.SetMultiTalkMute(true);
		activity.SetMultiTalkSpeaker(true);
		activity.SetClientMute("player2", true);
		List<ShadowLog.LogItem> talk = ShadowLog.getLogsForTag("MultiTalk");
		// These three calls return nothing, so the last line logged under the MultiTalk tag stands
		// for their result; with no such line, get(size - 1) throws IndexOutOfBoundsException.
		say("SetMultiTalkMute/SetMultiTalkSpeaker/SetClientMute -> " + talk.get(talk.size() - 1).msg);
		say("ExitMultiTalk -> " + activity.ExitMultiTalk());
		say("UnInitMultiTalk -> " + activity.UnInitMultiTalk());
		android.app.AlarmManager alarms = (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
		activity.XGLocalNotification("{\"title\":\"Raid\",\"content\":\"The boss is up\",\"date\":\"2030-01-02 20:00:00\"}");
		// The count comes from Robolectric's record of scheduled alarms; printing it again after
		// XGClearLocalNotifications shows how many alarms clearing left.
		say("XGLocalNotification -> alarms set " + org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms().size());
		activity.XGClearLocalNotifications();
		say("XGClearLocalNotifications -> alarms set " + org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms().size());
		// The file is never created, so this prints what installAPK returns for a path with no APK
		// behind it.
		say("installAPK(missing.apk) -> " + activity.installAPK(new File(activity.getFilesDir(), "missing.apk").getPath()));
		com.nordanix.advertising.AdvertisingInfo ad = com.nordanix.advertising.AdvertisingInfo.getAdvertisingInfo();
		say("getAdvertisingInfo -> " + ad.advertisingId + " opted out " + ad.userOptedOutFromAdvertising);
		com.ZalneRix.HWInfo.MemoryInfo memory = new com.ZalneRix.HWInfo.MemoryInfo();
		say("MemoryInfo -> SD " + memory.getSDAvailableMemSize() + "/" + memory.getSDTotleMemSize() + ", ROM "
				+ memory.getRomAvailableMemSize() + "/" + memory.getRomTotleMemSize() + " bytes free/total");
		com.tencent.tp.bugtrace.BugtraceAgent.getInstance().ReportException("NullReferenceException", "Player.Update ()");
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("NativeBridge");
		// The report is read back from the newest NativeBridge log line; newlines become spaces so
		// it prints on one line.
		say("ReportException -> " + sent.get(sent.size() - 1).msg.replace("\n", " "));
		com.tencent.tp.TssSdkRuntime.init(activity);
		say("getAppModulus -> " + new com.tencent.tp.signature.PackageSignature().getAppModulus());
	}

	/** The game scripts' pay calls (PayHelper), as a guest; the billing stand-in answers unpaid, nothing for sale. */
	private void pay() throws Exception {
		String openId = com.tencent.imsdk.sns.api.IMLogin.getLoginResult().openId;
		// waits until the pay thread has run what was posted to it, then runs what it posted to the main thread
		java.util.concurrent.Callable<Boolean> paySettle = () -> {
			java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			// A handler thread runs its posts in order, so once this marker has counted down,
			// everything posted to the pay thread before it has run; await returns false if that
			// takes over 5 s, and the main looper is drained either way.
			com.tencent.imsdk.unity.pay.PayHandler.getHandler().post(done::countDown);
			boolean ran = done.await(5, java.util.concurrent.TimeUnit.SECONDS);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			return ran;
		};
		// The same request text, carrying the guest's openId, is used for both pay and getSku.
		String request = "{\"appId\":\"1450000000\",\"openId\":\"" + openId + "\",\"resId\":\"app_icon\",\"zoneId\":\"1\",\"productID\":\"gem_60\"}";
		say("PayHelper.initialize([\"MidasGoogle\"], key) -> " + com.tencent.imsdk.unity.pay.PayHelper.initialize("[\"MidasGoogle\"]", "launcher-key"));
		paySettle.call();
		say("PayHelper.unitySetChannel(MidasGoogle) -> " + com.tencent.imsdk.unity.pay.PayHelper.unitySetChannel("MidasGoogle"));
		com.tencent.imsdk.unity.pay.PayHelper.pay(request);
		paySettle.call();
		say("PayHelper.pay(gem_60 as guest " + openId + ")");
		com.tencent.imsdk.unity.pay.PayHelper.getSku(request);
		paySettle.call();
		say("PayHelper.getSku(gem_60)");
		com.tencent.imsdk.unity.pay.PayHelper.getProductExtend(1, "[{\"productid\":\"gem_60\"}]", "OnGetProductExtend");
		say("PayHelper.getProductExtend(1, gem_60, OnGetProductExtend)");
	}

	/** The feedback centre as the game opens it (FAQ tab, a category, an FAQ, contact us, messages, a conversation, the
	 *  older screens), with a picture of each; the stand-in feedback server answers and plays the support team. */
	private void feedbackCentre() throws Exception {
		// The same language, zone and character extras open both centres and the older screen.
		android.content.Intent extras = new android.content.Intent().putExtra("language_extra", "English")
				.putExtra("zone_extra", "zone1").putExtra("character_extra", "hero");
		com.tencent.imsdk.feedback.IMFeedbackActivity centre = Robolectric.buildActivity(
				com.tencent.imsdk.feedback.IMFeedbackActivity.class, extras).setup().get();
		android.widget.ListView faqs = (android.widget.ListView) centre.findViewById(com.tencent.imsdk.feedback.R.id.faq_listview);
		// Categories arrive after the server answers, so this waits for at least two rows; opening
		// row 1 next needs a second row to exist.
		say("feedback: FAQ categories -> " + waitFor(() -> faqs.getAdapter().getCount() >= 2) + ", " + faqs.getAdapter().getCount());
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-faq.png");
		say("feedback: open category " + faqs.getAdapter().getItem(1));
		faqs.performItemClick(null, 1, 0);
		// Lets the category's rows replace the list before the picture is taken.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-faq-category.png");
		faqs.performItemClick(null, 0, 0);
		// Robolectric records started activities instead of launching them; the recorded intent is
		// then used to build IMFeedbackItemActivity here.
		android.content.Intent faq = org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity();
		say("feedback: an FAQ opens " + faq.getComponent().getShortClassName() + " " + faq.getExtras());
		Activity item = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackItemActivity.class, faq).setup().get();
		screenshot(item.getWindow().getDecorView(), "screen-feedback-faq-item.png");
		item.findViewById(com.tencent.imsdk.feedback.R.id.feedback_helpfulornot_yes).performClick();
		say("feedback: voted yes, buttons enabled -> " + item.findViewById(com.tencent.imsdk.feedback.R.id.feedback_helpfulornot_yes).isEnabled());

		Activity report = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackReportActivity.class).setup().get();
		((android.widget.EditText) report.findViewById(com.tencent.imsdk.feedback.R.id.feedback_report_title)).setText("My horse is gone");
		((android.widget.EditText) report.findViewById(com.tencent.imsdk.feedback.R.id.feedback_report_content)).setText(
				"Since this morning my horse is not in the stable.");
		screenshot(report.getWindow().getDecorView(), "screen-feedback-report.png");
		report.findViewById(com.tencent.imsdk.feedback.R.id.feedback_report_send).performClick();
		// Sending is awaited by the report screen closing itself.
		say("feedback: report sent, screen closed -> " + waitFor(report::isFinishing));
		int conversationId = 1001;
		// Finds the new report's conversation among ids 1001 to 1099 by its first message's text;
		// if none matches, the loop ends with conversationId at 1100 and the reply goes there.
		for (; conversationId < 1100; conversationId++)
			if (standin.FeedbackServer.messages(conversationId) != null && standin.FeedbackServer.messages(conversationId)
					.get(0).getString("sContent").startsWith("Since this morning"))
				break;
		standin.FeedbackServer.supportReply(conversationId, "We found it near the lake and brought it back.");
		// Fetches so the reply is held locally; the wait then checks the unread count for "en".
		com.tencent.imsdk.feedback.IMFeedbackHttp.getInstance().fetchFeedback();
		say("feedback: the support team answered, unread -> " + waitFor(() -> com.tencent.imsdk.feedback.IMFeedbackHttp
				.getInstance().getTotalUnreadMessageFromLocal("en") > 0));

		// A fresh centre is built after the reply is held locally, and its red dot is awaited.
		centre = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackActivity.class, extras).setup().get();
		View redDot = centre.findViewById(com.tencent.imsdk.feedback.R.id.feedback_message_redpot_indicator);
		say("feedback: message tab red dot -> " + waitFor(() -> redDot.getVisibility() == View.VISIBLE));
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-faq-reddot.png");
		((android.widget.TabHost) centre.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Message");
		// Lets the Message tab's list fill in before its rows are counted.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.widget.ListView messages = (android.widget.ListView) centre.findViewById(com.tencent.imsdk.feedback.R.id.feedback_ticket_listview);
		say("feedback: messages -> " + messages.getAdapter().getCount());
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-messages.png");
		messages.performItemClick(null, 0, 0);
		// As with the FAQ, the started conversation is taken from the recorded intent and built
		// here.
		android.content.Intent open = org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity();
		Activity conversation = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackConversationActivity.class, open).setup().get();
		((android.widget.EditText) conversation.findViewById(com.tencent.imsdk.feedback.R.id.feedback_conversation_input)).setText("Thank you!");
		conversation.findViewById(com.tencent.imsdk.feedback.R.id.feedback_conversation_send).performClick();
		android.widget.ListView lines = (android.widget.ListView) conversation.findViewById(com.tencent.imsdk.feedback.R.id.feedback_conversation_listview);
		// Three rows are awaited: the report text and the reply added by supportReply, plus the
		// "Thank you!" just sent.
		say("feedback: conversation " + open.getStringExtra("consaTitle") + ", reply shown -> " + waitFor(() -> lines.getAdapter().getCount() == 3));
		screenshot(conversation.getWindow().getDecorView(), "screen-feedback-conversation.png");

		Activity older = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackActivityDeprecated.class, extras).setup().get();
		android.widget.ListView olderFaqs = (android.widget.ListView) older.findViewById(com.tencent.imsdk.feedback.R.id.feedback_listview);
		say("feedback: older screen's categories -> " + waitFor(() -> olderFaqs.getAdapter().getCount() >= 2));
		screenshot(older.getWindow().getDecorView(), "screen-feedback-older.png");
		Activity newMessages = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackNewMessageActivity.class).setup().get();
		screenshot(newMessages.getWindow().getDecorView(), "screen-feedback-older-messages.png");
	}

	/**
	 * The SDK calls the game's scripts make (the stand-in SDK server answers): guest login, config update, push tags,
	 * location info, the player's profile.
	 */
	private void sdk(MainActivity activity) throws Exception {
		// Callbacks may arrive on other threads, so each pushes a line into this shared queue;
		// poll waits up to 10 s and returns null, printed as "null", if nothing came.
		final java.util.concurrent.BlockingQueue<String> answers = new java.util.concurrent.LinkedBlockingQueue<String>();

		com.tencent.imsdk.config.api.IMConfiguration.initialize(activity);
		com.tencent.imsdk.config.api.IMConfiguration.updateConfiguration(new com.tencent.imsdk.IMCallback<java.util.HashMap<String, String>>() {
			public void onSuccess(java.util.HashMap<String, String> configs) { answers.add("stored " + configs); }
			public void onCancel() { answers.add("cancelled"); }
			public void onError(com.tencent.imsdk.IMException e) { answers.add("error " + e.getMessage()); }
		});
		say("IMConfiguration.updateConfiguration -> " + answers.poll(10, java.util.concurrent.TimeUnit.SECONDS));

		com.tencent.imsdk.push.api.IMPushManager.getInstance().init();
		com.tencent.imsdk.push.api.IMPushManager.getInstance().setTagRequest(java.util.Arrays.asList("a", "b"),
				new com.tencent.imsdk.push.api.IMPushRequestInterface() {
					public void onRequestSuccess() { answers.add("onRequestSuccess"); }
					public void onRequestFail() { answers.add("onRequestFail"); }
				});
		say("IMPushManager.setTagRequest [a, b] -> " + answers.poll(10, java.util.concurrent.TimeUnit.SECONDS));

		com.tencent.imsdk.lbs.IMLocationManagerConcrete location = new com.tencent.imsdk.lbs.IMLocationManagerConcrete();
		location.initialize(activity);
		location.setLocationListener(new com.tencent.imsdk.IMCallback<com.tencent.imsdk.lbs.base.IMLocationResult>() {
			public void onSuccess(com.tencent.imsdk.lbs.base.IMLocationResult result) { answers.add("retCode " + result.retCode + " " + result.retMsg); }
			public void onCancel() { answers.add("cancelled"); }
			public void onError(com.tencent.imsdk.IMException e) { answers.add("error " + e.getMessage()); }
		});
		location.requestLocationInfo(true);
		say("IMLocationManagerConcrete.requestLocationInfo -> " + answers.poll(10, java.util.concurrent.TimeUnit.SECONDS));

		say("UserHelper.initialize -> " + com.tencent.imsdk.unity.user.UserHelper.initialize());
		com.tencent.imsdk.unity.user.UserHelper.getInfo(1);
		com.tencent.imsdk.unity.user.UserHelper.updateInfo(2, "{\"nickName\":\"Player\"}");
		// Waits up to 100 × 50 ms = 5 s for a log line under UnityPlayer.TAG containing
		// "OnUpdateInfo 2|", the 2 being the number passed to updateInfo; getInfo(1) has no wait
		// of its own, and the loop ends quietly on timeout.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag(com.unity3d.player.UnityPlayer.TAG).stream()
				.noneMatch(item -> item.msg.contains("OnUpdateInfo 2|")); i++)
			Thread.sleep(50);
		say("UserHelper.getInfo(1), updateInfo(2, {\"nickName\":\"Player\"})");
	}

	/** The game logs in as a guest on the stand-in SDK server; the pay, feedback and SDK calls run as that player. */
	private void guestLogin(MainActivity activity) throws Exception {
		// The server is started before IMLogin so the login request has something to answer it.
		standin.StandInServer.start();
		com.tencent.imsdk.sns.api.IMLogin.initialize(activity);
		com.tencent.imsdk.sns.api.IMLogin.setChannel("Guest");
		com.tencent.imsdk.sns.api.IMLogin.login();
		// waitFor's result is ignored here; if retCode never reaches 1, the JSON printed on the
		// next line shows the result as it stands.
		waitFor(() -> com.tencent.imsdk.sns.api.IMLogin.getLoginResult().retCode == 1);
		say("IMLogin Guest -> " + com.tencent.imsdk.sns.api.IMLogin.getLoginResult().toJSONString());
	}

	/** Waits up to 10 s for the condition, running what is posted to the main thread meanwhile. */
	boolean waitFor(java.util.function.BooleanSupplier condition) {
		// 500 rounds of a 20 ms park (20_000_000 ns) give the 10 s limit; each round drains the
		// main looper first.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
		}
		// One last drain and check, so a condition met during the final park still counts; a
		// timeout returns false rather than throwing.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	/** Prints a line, then the messages the game would have received since the last line. */
	void say(String line) {
		System.out.println("[start] " + line);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; seenLogs < logs.size(); seenLogs++) {
			ShadowLog.LogItem item = logs.get(seenLogs);
			// Only lines starting "UnitySendMessage " are echoed; entries with a null message are
			// skipped.
			if (item.msg != null && item.msg.startsWith("UnitySendMessage "))
				System.out.println("[start]   " + item.msg);
		}
	}

	void screenshot(View view, String name) throws Exception {
		// The view must already be laid out: Bitmap.createBitmap throws when width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target folder must exist, or FileOutputStream throws FileNotFoundException.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screenshot " + file.getPath() + " (" + view.getWidth() + "x" + view.getHeight() + ")");
	}
}
