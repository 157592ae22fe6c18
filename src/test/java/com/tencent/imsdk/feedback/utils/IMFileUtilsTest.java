/*
 * Exercises the feedback utilities under Robolectric: IMFileUtils writing ConversationStatusBean
 * lists to files and editing them by conversation id, Helper's language, HTML, JSON-header and
 * time parsing, AppendObjectOutputStream without append, and the two waiting-dialog singletons
 * moving to a new activity. Most files go to the application cache directory through temp. The
 * status file's path is built from Constants and the static IMFeedbackHttp.openId, matching where
 * the updaters look, since they take no user argument.
 */
package com.tencent.imsdk.feedback.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import com.tencent.imsdk.feedback.IMFeedbackHttp;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IMFileUtilsTest {
	/**
	 * Paths under the application's cache directory, so each test writes inside the Robolectric
	 * sandbox.
	 */
	private static String temp(String name) {
		return RuntimeEnvironment.getApplication().getCacheDir() + File.separator + name;
	}

	/** Job 6: status beans written, appended (the new ones first) and read back. */
	@Test
	public void appendPutsNewStatusesFirst() {
		IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<ConversationStatusBean>();
		String target = temp("status");
		// With append false the file starts afresh; the next write, with append true, adds one
		// bean to it.
		fileUtils.objectWrite(new ConversationStatusBean(1, 2, "first", "2016-01-01 00:00:00", 3), target, false);
		fileUtils.objectWrite(new ConversationStatusBean(2, 2, "second", "2016-01-02 00:00:00", 3), target, true);
		ArrayList<ConversationStatusBean> read = fileUtils.objectRead(target);
		assertEquals(2, read.size());
		// Appended beans come back ahead of older ones: reading gives second, then first.
		assertEquals("second", read.get(0).getTitle());
		assertEquals("first", read.get(1).getTitle());
		// A write without append replaces everything, leaving only third.
		fileUtils.objectWrite(new ConversationStatusBean(3, 2, "third", "2016-01-03 00:00:00", 3), target, false);
		assertEquals(1, fileUtils.objectRead(target).size());
	}

	/** Job 6: the status file's entries change by conversation id; -1 (and a null time) leave a field as it was. */
	@Test
	public void statusUpdatesChangeOnlyTheConversationNamed() {
		String openId = IMFeedbackHttp.openId;
		// The updaters take no openId, so the static value is swapped here and restored in
		// finally, leaving other tests' user as it was.
		IMFeedbackHttp.openId = "status-test";
		try {
			String target = Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME + Constants.USERS_DIRECTORY
					+ IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_STATUS_FILE;
			IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<ConversationStatusBean>();
			ArrayList<ConversationStatusBean> beans = new ArrayList<ConversationStatusBean>();
			beans.add(new ConversationStatusBean(7, 2, "a", "2016-01-01 00:00:00", 1, 0));
			beans.add(new ConversationStatusBean(8, 2, "b", "2016-01-01 00:00:00", 1, 0));
			fileUtils.objectWrite(beans, target, false);

			// Only conversation 8 is named; id 99 matches no stored bean, so that later call must
			// change neither entry.
			IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(8, 1, 4);
			IMFileUtils.IMFileStatusUtils.updateLastDateByConversationID(8, "2016-02-02 00:00:00");
			IMFileUtils.IMFileStatusUtils.updateByConversationID(99, "2017-01-01 00:00:00", 0, 9);
			ArrayList<ConversationStatusBean> read = fileUtils.objectRead(target);
			assertEquals(2, read.size());
			// Bean 7 keeps its status 2 and its original date, showing that only id 8 was touched.
			assertEquals(2, read.get(0).getStatus());
			assertEquals("2016-01-01 00:00:00", read.get(0).getLastUpdate());
			assertEquals(1, read.get(1).getStatus());
			assertEquals(4, read.get(1).getUnreadMessageCount());
			assertEquals("2016-02-02 00:00:00", read.get(1).getLastUpdate());
		} finally {
			IMFeedbackHttp.openId = openId;
		}
	}

	/** Job 6: language names, the FAQ page's span, the reply header and the order of two times. */
	@Test
	public void helperReadsLanguagesPagesAndReplies() throws Exception {
		assertEquals("zh", Helper.changeLanguage("Chinese"));
		assertEquals("de", Helper.changeLanguage("DE"));
		// A name it does not know falls back to en; case does not matter, as DE giving de shows.
		assertEquals("en", Helper.changeLanguage("Klingon"));

		String page = temp("page.html");
		try (FileWriter out = new FileWriter(page)) {
			out.write("<html><body><h2>Title</h2>\n<p><span>The body</span></p></body></html>\n");
		}
		// Without a tag the span's text is read; with h2 that element's text is read instead.
		assertEquals("The body", Helper.readContentFromFaq(page));
		assertEquals("Title", Helper.readContentFromFaq(page, "h2"));

		// A code of 0 yields the data array from the String form; the byte[] form with code 3
		// yields null.
		JSONArray data = Helper.headerParse("{\"code\":0,\"data\":[{\"iFaqId\":\"1\"}]}");
		assertEquals("1", data.getJSONObject(0).getString("iFaqId"));
		assertNull(Helper.headerParse("{\"code\":3,\"msg\":\"no\"}".getBytes("UTF-8")));

		// True when the first time is earlier: 11:00 comes before 12:30, and the reverse gives
		// false.
		assertTrue(Helper.compareTime("2016-01-01 11:00:00", "2016-01-01 12:30:00"));
		assertFalse(Helper.compareTime("2016-01-01 12:30:00", "2016-01-01 11:00:00"));
	}

	/** Job 6: a stream opened without append replaces a file that holds objects, with its own header. */
	@Test
	public void objectStreamNotAppendingReplacesTheFile() throws Exception {
		File file = new File(temp("objects"));
		// Deleted so the first pass really starts with no file.
		file.delete();
		for (String text : new String[] { "old", "new" }) {
			// Each pass opens without append; had the second pass appended, the first object read
			// back would be old.
			try (OutputStream out = AppendObjectOutputStream.newInstance(file, false)) {
				((ObjectOutputStream) out).writeObject(text);
			}
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// A single stream reads one header, so the first object must be new.
			assertEquals("new", in.readObject());
		}
	}

	/** The waiting dialogs show on the screen that asks for them, not on the first screen that did. */
	@Test
	public void waitingDialogsShowOnTheScreenThatAsks() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity first = controller.get();
		WaitingDialogReport.getInstance(first).showDialog();
		WaitingDialogReport.getInstance(first).scheduleHideDialog();
		WaitingDialogConversation.getInstance(first).showDialog();
		WaitingDialogConversation.getInstance(first).scheduleHideDialog();
		// Both dialogs were last bound to the first activity, which is destroyed here, so
		// getInstance(second) has to rebind them.
		controller.destroy();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		WaitingDialogReport.getInstance(second).showDialog();
		// The dialog's context wraps the activity; unwrapping it must give the second screen.
		assertSame(second, ((ContextWrapper) WaitingDialogReport.getInstance(second).dialog.getContext()).getBaseContext());
		WaitingDialogReport.getInstance(second).scheduleHideDialog();
		WaitingDialogConversation.getInstance(second).showDialog();
		assertSame(second, ((ContextWrapper) WaitingDialogConversation.getInstance(second).dialog.getContext()).getBaseContext());
		WaitingDialogConversation.getInstance(second).scheduleHideDialog();
	}
}
