/*
 * Drives MainActivity and the two UnityPlayerActivity classes under Robolectric and checks each
 * bridge method through what it leaves behind: log lines under a tag, started intents, scheduled
 * alarms, broadcasts, download requests and posted notifications. Most tests begin with start(),
 * then read results through the logs, injected and volumeBroadcasts helpers. The activity posts
 * some of its work to the main thread, so several checks run ShadowLooper.idleMainLooper() before
 * the effect can be seen. The engine view, crash reporter and voice SDK are observed mostly
 * through the messages they log.
 */
package com.nordanix.wefire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.multitalk.MultiTalkAPI;
import com.tencent.multitalk.MultiTalkInitErrType;
import com.tencent.multitalk.MultiTalkSdkType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() takes the activity through create, start and resume, so the engine view is already
	 * attached when a test begins.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Message texts logged under the tag during this test, oldest first; tests often read only the
	 * last entries because setup logs lines too.
	 */
	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out.add(item.msg);
		return out;
	}

	/**
	 * Counts UnityPlayer log lines that start with injectEvent, one per input event handed to the
	 * engine view; 0 means the activity kept every event to itself.
	 */
	private static int injected() {
		int n = 0;
		for (String msg : logs(UnityPlayer.TAG))
			if (msg.startsWith("injectEvent"))
				n++;
		return n;
	}

	/**
	 * Dispatch returns true both before and after CSharpEnableInput, so the activity consumes
	 * input either way; only the injectEvent count shows whether anything reached the engine: 0
	 * before, then 3 for one key, one touch and one generic motion.
	 */
	@Test
	public void startsWithTheEngineViewAndSwallowsInputUntilEnabled() {
		MainActivity activity = start();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// Setup has already initialised the crash reporter, logging its arguments with debug
		// false.
		assertTrue(logs("CrashReport").contains("initCrashReport 900014862 version 1.0.0.1 debug false"));

		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		assertTrue(activity.dispatchKeyEvent(key));
		assertTrue(activity.dispatchTouchEvent(touch));
		assertTrue(activity.dispatchGenericMotionEvent(touch));
		assertEquals(0, injected());

		activity.CSharpEnableInput();
		assertTrue(activity.dispatchKeyEvent(key));
		assertTrue(activity.dispatchTouchEvent(touch));
		assertTrue(activity.dispatchGenericMotionEvent(touch));
		assertEquals(3, injected());
	}

	@Test
	public void aRotationReachesTheEngineViewWithoutRestartingTheGame() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange recreates an activity unless it declares that it handles the change
		// itself; assertSame shows the same instance took the change, and the engine view logs
		// configurationChanged followed by the orientation, 2 for landscape.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		assertTrue(logs(UnityPlayer.TAG).contains("configurationChanged " + Configuration.ORIENTATION_LANDSCAPE));
	}

	@Test
	public void installApkOpensThePackageInstaller() throws Exception {
		MainActivity activity = start();
		// Null, empty and nonexistent paths are each rejected with -1, and none of them starts an
		// intent.
		assertEquals(-1, activity.installAPK(null));
		assertEquals(-1, activity.installAPK(""));
		assertEquals(-1, activity.installAPK(new File(activity.getFilesDir(), "missing.apk").getPath()));

		File dir = new File(activity.getFilesDir(), "update");
		dir.mkdirs();
		File apk = new File(dir, "game.apk");
		new FileOutputStream(apk).close();
		// The folder and file start readable by the owner only, so the permission checks after the
		// call show that installAPK itself widened them to rwxr-xr-x and rw-r--r--.
		Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwx------"));
		Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
		// 0 means the VIEW intent was started, carrying a file: Uri and the package-archive MIME
		// type.
		assertEquals(0, activity.installAPK(apk.getPath()));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.toPath())));
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));

		// With checkActivities(true), Robolectric throws ActivityNotFoundException when no
		// activity resolves the intent, and installAPK answers that case with -3.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals(-3, activity.installAPK(apk.getPath()));
	}

	@Test
	public void reportsVersionAndFreeMemoryAndDownloadsInTheSystem() throws Exception {
		MainActivity activity = start();
		JSONObject info = new JSONObject(activity.GetLocalUtilInfo());
		assertEquals("1.0.0", info.getString("VersionName"));
		assertEquals(1, info.getInt("VersionCode"));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		// GetFreeMemory returns availMem from the ActivityManager memory info, so the shadowed
		// 123456789 comes back unchanged.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(123456789L, activity.GetFreeMemory());

		// DownloadInSys enqueues exactly one DownloadManager request: the given URI, a non-empty
		// title, a fixed description, and WeFire_Special.apk in the app's external files folder as
		// destination.
		activity.DownloadInSys("http://dl.example/game.apk");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(Uri.parse("http://dl.example/game.apk"), request.getUri());
		assertFalse(request.getTitle().toString().isEmpty());
		assertEquals("版本下载中，敬请稍后", request.getDescription());
		assertEquals(new File(activity.getExternalFilesDir(null), "WeFire_Special.apk").getPath(),
				request.getDestination().getPath());
	}

	@Test
	public void brightnessChangesOnceTheHandlerRuns() {
		MainActivity activity = start();
		// SetBrightness posts the change to the main thread, so until the looper runs,
		// GetBrightness still reads the default BRIGHTNESS_OVERRIDE_NONE (-1).
		activity.SetBrightness(0.3f);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.GetBrightness(), 0f);
		ShadowLooper.idleMainLooper();
		assertEquals(0.3f, activity.GetBrightness(), 0f);
	}

	/**
	 * Presses volume up, then volume down, and returns the actions of every broadcast sent since
	 * the last clear, in order; clearing afterwards means each call reports only its own presses.
	 */
	private static List<String> volumeBroadcasts(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents())
			actions.add(intent.getAction());
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		return actions;
	}

	@Test
	public void voiceChatGoesThroughTheVoiceSdk() {
		MainActivity activity = start();
		activity.CSharpEnableInput();
		// Uninitialising first makes the voice SDK start uninitialised, whatever an earlier test
		// left in it.
		activity.UnInitMultiTalk();
		int succ = MultiTalkInitErrType.MultiTalkInitErrTypeSucc.ordinal();
		int fail = MultiTalkInitErrType.MultiTalkInitErrTypeFail.ordinal();
		// The later call wins: type 0 and then 2 leaves MultiTalkSdkType.WX selected.
		activity.SetMultiTalkType(0);
		activity.SetMultiTalkType(2);
		assertEquals(MultiTalkSdkType.WX, MultiTalkAPI.getMultiTalkType());

		// Until an InitMultiTalk succeeds, every step fails: an empty id fails init, auth and
		// enter fail with or without arguments, and the volume keys broadcast nothing.
		assertEquals(fail, activity.InitMultiTalk(""));
		assertEquals(fail, activity.AuthMultiTalk(""));
		assertFalse(activity.EnterMultiTalk(""));
		assertEquals(fail, activity.AuthMultiTalk("code"));
		assertFalse(activity.EnterMultiTalk("room1"));
		assertEquals(Arrays.asList(), volumeBroadcasts(activity));

		assertEquals(succ, activity.InitMultiTalk("me"));
		assertEquals(succ, activity.AuthMultiTalk("code"));
		assertTrue(activity.EnterMultiTalk("room1"));
		activity.SetMultiTalkMute(true);
		activity.SetMultiTalkSpeaker(true);
		activity.SetClientMute("you", true);
		List<String> sdk = logs(MultiTalkAPI.TAG);
		// The SDK logs a state line after each change; the last one shows the room, mute, speaker,
		// the muted member list and the current volume, 5.
		assertEquals("room room1 mute true speaker true muted [you] volume 5", sdk.get(sdk.size() - 1));
		assertEquals(Arrays.asList("MultiTalkAPI_KEYCODE_VOLUME_UP", "MultiTalkAPI_KEYCODE_VOLUME_DOWN"),
				volumeBroadcasts(activity));
		// The volume broadcasts take effect when the main looper runs: up and then down log volume
		// 6 and then 5 again.
		ShadowLooper.idleMainLooper();
		sdk = logs(MultiTalkAPI.TAG);
		assertEquals(Arrays.asList("room room1 mute true speaker true muted [you] volume 6",
				"room room1 mute true speaker true muted [you] volume 5"), sdk.subList(sdk.size() - 2, sdk.size()));
		// After switching to type 1 the volume keys no longer broadcast, even while still in the
		// room.
		activity.SetMultiTalkType(1);
		assertEquals(Arrays.asList(), volumeBroadcasts(activity));

		// Exit and UnInit each return true once and false when repeated, so the result shows
		// whether there was anything to leave.
		assertTrue(activity.ExitMultiTalk());
		assertFalse(activity.ExitMultiTalk());
		assertTrue(activity.UnInitMultiTalk());
		assertFalse(activity.UnInitMultiTalk());
	}

	@Test
	public void localNotificationsAreScheduledClearedAndPosted() throws Exception {
		MainActivity activity = start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Text that is not JSON, and a date not in yyyy-MM-dd HH:mm:ss form, are both dropped
		// without scheduling an alarm.
		activity.XGLocalNotification("not json");
		activity.XGLocalNotification("{\"title\":\"Raid\",\"content\":\"Boss\",\"date\":\"tomorrow\"}");
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Each valid notification schedules an RTC_WAKEUP alarm at its date parsed in the default
		// time zone. Its PendingIntent targets PushReceiver with the title, the content and
		// mLocalNotifySeq, which counts from 0: 0 for Raid, 1 for Gift.
		activity.XGLocalNotification("{\"title\":\"Raid\",\"content\":\"Boss is up\",\"date\":\"2030-01-02 03:04:05\"}");
		activity.XGLocalNotification("{\"title\":\"Gift\",\"content\":\"Claim it\",\"date\":\"2030-01-03 03:04:05\"}");
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm first = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, first.type);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-02 03:04:05").getTime(),
				first.triggerAtTime);
		Intent sent = shadowOf(first.operation).getSavedIntent();
		assertEquals(PushReceiver.class.getName(), sent.getComponent().getClassName());
		assertEquals("Raid", sent.getStringExtra("title"));
		assertEquals("Boss is up", sent.getStringExtra("content"));
		assertEquals(0, sent.getIntExtra("mLocalNotifySeq", -1));
		assertEquals(1, shadowOf(scheduled.get(1).operation).getSavedIntent().getIntExtra("mLocalNotifySeq", -1));

		// A bare broadcast to PushReceiver, without title or content extras, posts nothing; only
		// sending the alarm's own intent posts the notification.
		activity.sendBroadcast(new Intent(activity, PushReceiver.class));
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(notifications).size());
		first.operation.send();
		ShadowLooper.idleMainLooper();
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Raid", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Boss is up", posted.extras.getString(Notification.EXTRA_TEXT));

		// XGClearLocalNotifications cancels every scheduled alarm and restarts the sequence, so
		// the next notification gets 0 again.
		activity.XGClearLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		activity.XGLocalNotification("{\"title\":\"Raid\",\"content\":\"Again\",\"date\":\"2030-01-04 03:04:05\"}");
		assertEquals(0, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("mLocalNotifySeq", -1));
	}

	@Test
	public void testCrashesReachTheCrashReporter() {
		MainActivity activity = start();
		// DoANRCrash and DoNativeCrash return normally here, while DoJavaCrash throws a
		// RuntimeException; all three log their test name under CrashReport first, in call order.
		activity.DoANRCrash();
		activity.DoNativeCrash();
		try {
			activity.DoJavaCrash();
			fail();
		} catch (RuntimeException expected) {
		}
		List<String> reported = logs("CrashReport");
		assertEquals(Arrays.asList("testANRCrash", "testNativeCrash", "testJavaCrash"),
				reported.subList(reported.size() - 3, reported.size()));
	}

	@Test
	public void bothUnityPlayerActivitiesStart() {
		// Both UnityPlayerActivity classes, from different packages, must place the engine view
		// first in the content view.
		for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(UnityPlayerActivity.class,
				com.tencent.imsdk.unity.runtime.UnityPlayerActivity.class)) {
			Activity activity = Robolectric.buildActivity(type).setup().get();
			ViewGroup content = activity.findViewById(android.R.id.content);
			assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		}
	}
}
