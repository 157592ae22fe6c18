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
	private int seenLogs;

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = controller.create().get();
		say("created " + activity.getClass().getName());
		controller.start().resume().visible();
		say("started, resumed and visible");
		screenshot(activity.getWindow().getDecorView(), "screen-main.png");
		shell(activity);
		feedbackCentre();
	}

	/** The calls the game's scripts make on the app shell. */
	private void shell(MainActivity activity) {
		activity.CSharpEnableInput();
		say("CSharpEnableInput");
		say("GetLocalUtilInfo -> " + activity.GetLocalUtilInfo());
		say("GetFreeMemory -> " + activity.GetFreeMemory());
		activity.SetBrightness(0.5f);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		say("SetBrightness(0.5) then GetBrightness -> " + activity.GetBrightness());
	}

	/** The feedback centre as the game opens it (FAQ tab, a category, an FAQ, contact us, messages, a conversation, the
	 *  older screens), with a picture of each; the stand-in feedback server answers and plays the support team. */
	private void feedbackCentre() throws Exception {
		java.util.function.Predicate<java.util.function.BooleanSupplier> waitFor = condition -> {
			for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
			}
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			return condition.getAsBoolean();
		};
		standin.StandInServer.start();
		com.tencent.imsdk.sns.api.IMLogin.initialize(org.robolectric.RuntimeEnvironment.getApplication());
		com.tencent.imsdk.sns.api.IMLogin.setChannel("Guest");
		com.tencent.imsdk.sns.api.IMLogin.login();
		say("feedback: guest login -> " + waitFor.test(() -> com.tencent.imsdk.sns.api.IMLogin.getLoginResult().retCode == 1));
		android.content.Intent extras = new android.content.Intent().putExtra("language_extra", "English")
				.putExtra("zone_extra", "zone1").putExtra("character_extra", "hero");
		com.tencent.imsdk.feedback.IMFeedbackActivity centre = Robolectric.buildActivity(
				com.tencent.imsdk.feedback.IMFeedbackActivity.class, extras).setup().get();
		android.widget.ListView faqs = (android.widget.ListView) centre.findViewById(com.tencent.imsdk.feedback.R.id.faq_listview);
		say("feedback: FAQ categories -> " + waitFor.test(() -> faqs.getAdapter().getCount() >= 2) + ", " + faqs.getAdapter().getCount());
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-faq.png");
		say("feedback: open category " + faqs.getAdapter().getItem(1));
		faqs.performItemClick(null, 1, 0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-faq-category.png");
		faqs.performItemClick(null, 0, 0);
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
		say("feedback: report sent, screen closed -> " + waitFor.test(report::isFinishing));
		int conversationId = 1001;
		for (; conversationId < 1100; conversationId++)
			if (standin.FeedbackServer.messages(conversationId) != null && standin.FeedbackServer.messages(conversationId)
					.get(0).getString("sContent").startsWith("Since this morning"))
				break;
		standin.FeedbackServer.supportReply(conversationId, "We found it near the lake and brought it back.");
		com.tencent.imsdk.feedback.IMFeedbackHttp.getInstance().fetchFeedback();
		say("feedback: the support team answered, unread -> " + waitFor.test(() -> com.tencent.imsdk.feedback.IMFeedbackHttp
				.getInstance().getTotalUnreadMessageFromLocal("en") > 0));

		centre = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackActivity.class, extras).setup().get();
		View redDot = centre.findViewById(com.tencent.imsdk.feedback.R.id.feedback_message_redpot_indicator);
		say("feedback: message tab red dot -> " + waitFor.test(() -> redDot.getVisibility() == View.VISIBLE));
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-faq-reddot.png");
		((android.widget.TabHost) centre.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Message");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.widget.ListView messages = (android.widget.ListView) centre.findViewById(com.tencent.imsdk.feedback.R.id.feedback_ticket_listview);
		say("feedback: messages -> " + messages.getAdapter().getCount());
		screenshot(centre.getWindow().getDecorView(), "screen-feedback-messages.png");
		messages.performItemClick(null, 0, 0);
		android.content.Intent open = org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity();
		Activity conversation = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackConversationActivity.class, open).setup().get();
		((android.widget.EditText) conversation.findViewById(com.tencent.imsdk.feedback.R.id.feedback_conversation_input)).setText("Thank you!");
		conversation.findViewById(com.tencent.imsdk.feedback.R.id.feedback_conversation_send).performClick();
		android.widget.ListView lines = (android.widget.ListView) conversation.findViewById(com.tencent.imsdk.feedback.R.id.feedback_conversation_listview);
		say("feedback: conversation " + open.getStringExtra("consaTitle") + ", reply shown -> " + waitFor.test(() -> lines.getAdapter().getCount() == 3));
		screenshot(conversation.getWindow().getDecorView(), "screen-feedback-conversation.png");

		Activity older = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackActivityDeprecated.class, extras).setup().get();
		android.widget.ListView olderFaqs = (android.widget.ListView) older.findViewById(com.tencent.imsdk.feedback.R.id.feedback_listview);
		say("feedback: older screen's categories -> " + waitFor.test(() -> olderFaqs.getAdapter().getCount() >= 2));
		screenshot(older.getWindow().getDecorView(), "screen-feedback-older.png");
		Activity newMessages = Robolectric.buildActivity(com.tencent.imsdk.feedback.IMFeedbackNewMessageActivity.class).setup().get();
		screenshot(newMessages.getWindow().getDecorView(), "screen-feedback-older-messages.png");
	}

	/** Prints a line, then the messages the game would have received since the last line. */
	void say(String line) {
		System.out.println("[start] " + line);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; seenLogs < logs.size(); seenLogs++) {
			ShadowLog.LogItem item = logs.get(seenLogs);
			if (item.msg != null && item.msg.startsWith("UnitySendMessage "))
				System.out.println("[start]   " + item.msg);
		}
	}

	void screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screenshot " + file.getPath() + " (" + view.getWidth() + "x" + view.getHeight() + ")");
	}
}
