/*
 * Shows the player view mUnityPlayer, inherited from ApolloPlayerActivity, full screen, passes
 * input to it, and offers public helpers for package info, memory, screen size, brightness, APK
 * download and install, MultiTalk voice chat, local notifications and crash tests. Input is gated
 * by bEnableInput: every dispatch and on-event override returns true, consuming the event, until
 * CSharpEnableInput sets it. Local notifications share mLocalNotifySeq: XGLocalNotification takes
 * request codes from it for alarms that broadcast to PushReceiver, and XGClearLocalNotifications
 * cancels those codes and resets it. XGLocalNotification does nothing until onStart has fetched
 * mNotificationManager.
 */
package com.nordanix.wefire;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.msdkwrap.MSDKWrapper;
import com.tencent.multitalk.IMultiTalkWrapper;
import com.tencent.multitalk.MultiTalkAPI;
import com.tencent.multitalk.MultiTalkInitErrType;
import com.tencent.multitalk.MultiTalkSdkType;
import com.tsf4g.apollo.ApolloPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ApolloPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("WeFire", "MainActivity onCreate");
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		// A missing "hide_status_bar" setting counts as true, so the status bar is hidden by
		// default.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The player view fills the activity and takes focus so that key events reach it.
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		MSDKWrapper.init(this);

		// 初始化崩溃上报
		CrashReport.UserStrategy customStrategy = new CrashReport.UserStrategy(
				getApplicationContext());
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// A versionName of "1.2" with versionCode 15 gives the reported version "1.2.15"; if
			// the lookup fails the strategy keeps its default and crash reporting still starts
			// below.
			customStrategy.setAppVersion(pInfo.versionName + "."
					+ pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getClass().getSimpleName(), "Name not found", e);
		}
		CrashReport.initCrashReport(getApplicationContext(), "900014862", false,
				customStrategy);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * One-way switch: nothing in this class sets bEnableInput back to false, so input stays
	 * enabled once this is called.
	 */
	public void CSharpEnableInput() {
		bEnableInput = true;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		// ACTION_MULTIPLE events (repeats or character strings) go straight to the player; other
		// keys take the normal path, which ends in onKeyDown or onKeyUp below.
		return !bEnableInput ? true : (event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer
				.injectEvent(event) : super.dispatchKeyEvent(event));
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return !bEnableInput ? true : super.dispatchTouchEvent(ev);
	}

	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		return !bEnableInput ? true : super.dispatchGenericMotionEvent(ev);
	}

	public boolean dispatchKeyShortcutEvent(KeyEvent ev) {
		return !bEnableInput ? true : super.dispatchKeyShortcutEvent(ev);
	}

	/**
	 * Accessibility events are suppressed in the same way while input is disabled.
	 */
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent ev) {
		return !bEnableInput ? true : super
				.dispatchPopulateAccessibilityEvent(ev);
	}

	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return !bEnableInput ? true : super.dispatchTrackballEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release is handed to the player, with no volume-key special case as in
		// onKeyDown.
		return !bEnableInput ? true : mUnityPlayer.injectEvent(event);
	}

	// You can modify the volume key events
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!bEnableInput)
			return true;

		// When the MultiTalk type is WX and it is ready, volume keys become broadcasts and are
		// consumed, so neither system volume nor the player sees them; otherwise they fall through
		// to injectEvent.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (MultiTalkAPI.getMultiTalkType() == MultiTalkSdkType.WX
					&& MultiTalkAPI.getInstance().isMultiTalkReady()) {
				Intent intent = new Intent("MultiTalkAPI_KEYCODE_VOLUME_UP");
				this.sendBroadcast(intent);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (MultiTalkAPI.getMultiTalkType() == MultiTalkSdkType.WX
					&& MultiTalkAPI.getInstance().isMultiTalkReady()) {
				Intent intent = new Intent("MultiTalkAPI_KEYCODE_VOLUME_DOWN");
				this.sendBroadcast(intent);
				return true;
			}
			break;
		default:
			break;
		}

		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !bEnableInput ? true : mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return !bEnableInput ? true : mUnityPlayer.injectEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("ApolloTest resultCode", Integer.toString(resultCode));

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("ApolloTest", "onNewIntent");
		super.onNewIntent(intent);
	}

	static {
		// Runs once when the class is loaded, so the "apollo" native library is present before any
		// instance exists.
		System.loadLibrary("apollo");
	}

	/**
	 * Directories give false; only an existing regular file counts.
	 */
	public boolean isFileExist(String file) {
		File file_ = new File(file);
		return file_.exists() && file_.isFile();
	}

	/**
	 * Returns -1 for a null, empty or non-file path, -3 when no activity can open an APK, and 0
	 * once the installer screen is started; the outcome of the install itself is not reported.
	 */
	public int installAPK(String path) {
		if (null == path || 0 == path.length()
				|| false == isFileExist(path)) {
			return -1;
		}

		File file = new File(path);

		// Files in internal storage must be readable by the package installer
		if (!path.startsWith(Environment
				.getExternalStorageDirectory().getPath())) {
			String homePath = getFilesDir().getPath();
			String strFileChmod = file.getAbsolutePath();
			// Walks from the file up through its parents, making each world-readable and each
			// directory world-traversable, and stops at getFilesDir(); for files/update/a.apk it
			// touches a.apk and update. A path outside that directory is walked up to the root,
			// where getParent returns null.
			while (null != strFileChmod && !homePath.equals(strFileChmod)) {
				File target = new File(strFileChmod);
				target.setReadable(true, false);
				if (target.isDirectory()) {
					target.setExecutable(true, false);
				}
				strFileChmod = target.getParent();
			}
		}

		int ret = -1;
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		try {
			startActivity(intent);
			ret = 0;
		} catch (ActivityNotFoundException exc) {
			exc.printStackTrace();
			return -3;
		}

		return ret;
	}

	/**
	 * Gives for example {"VersionName":"1.2","VersionCode":15}, or "{}" if the package lookup
	 * fails.
	 */
	public String GetLocalUtilInfo() {
		JSONObject jsonRet = new JSONObject();
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			
			try {
				jsonRet.put("VersionName", packageInfo.versionName);
				jsonRet.put("VersionCode", packageInfo.versionCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getClass().getSimpleName(), "Name not found", e);
		}
		return jsonRet.toString();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public long GetFreeSDCardSize() {
		// Returns the fixed value 1024*1024*1024 = 1073741824 without querying storage; the int
		// product fits because 2^30 is below 2^31.
		return 1024 * 1024 * 1024;
	}

	/**
	 * Computes the diagonal in inches as sqrt((widthPixels/xdpi)^2 + (heightPixels/ydpi)^2);
	 * 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, a diagonal of about 5.51, below 6, so true.
	 */
	private boolean GetIsPhone() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// 得到当前设备的尺寸信息：
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double diagonal = Math.sqrt(x + y);
		int threshold = 6;
		if (diagonal < threshold) {
			return true;
		} else {
			return false;
		}
	}

	public long GetFreeMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is the memory in bytes the system reports as available, not this process's own
		// usage.
		return mi.availMem;
	}

	/**
	 * The APK is saved as WeFire_Special.apk in the root of this app's external files directory,
	 * and the notification stays visible after completion; the download id from enqueue is not
	 * kept.
	 */
	public void DownloadInSys(String url) {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		final DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle("全民突击");
		request.setDescription("版本下载中，敬请稍后");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(this, null,
				"WeFire_Special.apk");
		downloadManager.enqueue(request);
	}

	private static final int UTIL_SET_BRIGHTNESS = 1;
	private static final int GET_LUMCHMPDATA = 4;
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper; only
	 * UTIL_SET_BRIGHTNESS is handled and any other what value is ignored.
	 */
	Handler UtilHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UTIL_SET_BRIGHTNESS: {
				Bundle data = msg.getData();
				float value = data.getFloat("val");
				Window w = getWindow();
				WindowManager.LayoutParams lpa = w.getAttributes();
				// Values from 0 to 1 override the screen brightness; a negative value returns
				// control to the system setting.
				lpa.screenBrightness = value;
				w.setAttributes(lpa);
			}
				break;
			default:
				break;
			}
		}
	};

	// Initializes the MultiTalk SDK on first use; returns null if that fails
	private IMultiTalkWrapper getMultiTalkInstance() {
		boolean isInitSuccess;
		// The SDK is initialised lazily by whichever MultiTalk method runs first; a failed init
		// yields null and every caller treats that as its failure case.
		if (MultiTalkAPI.needInit()) {
			isInitSuccess = MultiTalkAPI.init(getApplicationContext());
			if (isInitSuccess == false) {
				Log.e(TAG, "getMultiTalkInstance WXMultiTalkWrapper.init error");
				return null;
			}
		}
		return MultiTalkAPI.getInstance();
	}

	public void SetMultiTalkType(int multiTalkType) {
		MultiTalkSdkType[] types = MultiTalkSdkType.values();
		// Maps an ordinal onto MultiTalkSdkType, so 0 selects the first constant; values at or
		// past the end are logged and ignored.
		if (multiTalkType >= types.length) {
			Log.e(TAG,
					"SetMultiTalkType multiTalkType >= types.length, multiTalkType:"
							+ multiTalkType);
			return;
		}
		MultiTalkAPI.SetMultiTalkType(types[multiTalkType]);
	}

	/**
	 * Returns the ordinal of MultiTalkInitErrTypeFail for an empty clientID or an unavailable SDK,
	 * otherwise the engine's own code, so callers compare results against MultiTalkInitErrType
	 * ordinals.
	 */
	public int InitMultiTalk(String clientID) {
		if (null == clientID || clientID.equals("")) {
			Log.e(TAG, "InitMultiTalk null == clientID");
			return MultiTalkInitErrType.MultiTalkInitErrTypeFail.ordinal();
		}
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			return MultiTalkInitErrType.MultiTalkInitErrTypeFail.ordinal();
		} else {
			Log.i(TAG, "InitMultiTalk");
			return multiTalkInstance.initEngine(clientID);
		}
	}

	/**
	 * Same result scheme as InitMultiTalk, using reqAuth's code on success.
	 */
	public int AuthMultiTalk(String reqCode) {
		if (null == reqCode || reqCode.equals("")) {
			Log.e(TAG, "AuthMultiTalk null == reqCode");
			return MultiTalkInitErrType.MultiTalkInitErrTypeFail.ordinal();
		}
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			Log.e(TAG, "AuthMultiTalk null == WXMultiTalkWrapper.getInstance");
			return MultiTalkInitErrType.MultiTalkInitErrTypeFail.ordinal();
		} else {
			Log.i(TAG, "AuthMultiTalk");
			return multiTalkInstance.reqAuth(reqCode);
		}
	}

	public boolean UnInitMultiTalk() {
		// Calls unInit directly without going through getMultiTalkInstance, so it never triggers
		// initialisation.
		return MultiTalkAPI.unInit(getApplicationContext());
	}

	/**
	 * Gives false for an empty room id or an unavailable SDK, otherwise the SDK's own result.
	 */
	public boolean EnterMultiTalk(String roomID) {
		if (null == roomID || roomID.equals("")) {
			Log.e(TAG, "EnterMultiTalk null == roomID");
			return false;
		}
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			Log.e(TAG, "EnterMultiTalk null == WXMultiTalkWrapper.getInstance");
			return false;
		} else {
			Log.i(TAG, "EnterMultiTalk");
			return multiTalkInstance.enterMultiTalk(roomID);
		}
	}

	/**
	 * This and the setters below go through getMultiTalkInstance, so calling them first may
	 * initialise the SDK as a side effect.
	 */
	public boolean ExitMultiTalk() {
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			Log.e(TAG, "ExitMultiTalk null == WXMultiTalkWrapper.getInstance");
			return false;
		} else {
			return multiTalkInstance.exitMultiTalk();
		}
	}

	public void SetMultiTalkMute(boolean isMuteOn) {
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			Log.e(TAG,
					"SetMultiTalkMute null == WXMultiTalkWrapper.getInstance");
		} else {
			multiTalkInstance.setMultiTalkMute(isMuteOn);
		}
	}

	public void SetMultiTalkSpeaker(boolean isSpeakerOn) {
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			Log.e(TAG,
					"SetMultiTalkSpeaker null == WXMultiTalkWrapper.getInstance");
		} else {
			multiTalkInstance.setMultiTalkSpeaker(isSpeakerOn);
		}
	}

	public void SetClientMute(String clientID, boolean isClientMute) {
		IMultiTalkWrapper multiTalkInstance = getMultiTalkInstance();
		if (multiTalkInstance == null) {
			Log.e(TAG,
					"SetMultiTalkSpeaker null == WXMultiTalkWrapper.getInstance");
		} else {
			// clientID is passed on without the empty check the other methods apply.
			multiTalkInstance.setClientMute(clientID,
					isClientMute);
		}
	}

	/**
	 * The change is posted to UtilHandler rather than applied here, so the window update runs on
	 * the handler's thread whichever thread calls this.
	 */
	public void SetBrightness(float val) {
		Message msg = new Message();
		msg.what = UTIL_SET_BRIGHTNESS;
		Bundle data = new Bundle();
		data.putFloat("val", val);
		msg.setData(data);
		UtilHandler.sendMessage(msg);
	}

	/**
	 * Reads the window directly, so a value given to SetBrightness shows only after its message is
	 * handled; it is -1 (no override) if never set.
	 */
	public float GetBrightness() {
		Window w = getWindow();
		WindowManager.LayoutParams lpa = w.getAttributes();
		return lpa.screenBrightness;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetched on every start; XGLocalNotification's null check depends on it.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void XGClearLocalNotifications() {
		Log.i(TAG, "XGClearLocalNotifications");
		// Must match the intent used in XGLocalNotification; extras don't count in PendingIntent
		// matching, so each request code finds the alarm scheduled with it.
		Intent intent = new Intent(MainActivity.this, PushReceiver.class);
		AlarmManager alarms = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
		// Cancels every request code XGLocalNotification has handed out from mLocalNotifySeq,
		// and at least codes 0 to 49.
		for (int i = 0; i < Math.max(50, mLocalNotifySeq); i++) {
			PendingIntent operation = PendingIntent.getBroadcast(
					MainActivity.this, i, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarms.cancel(operation);
		}
		// The next scheduled notification starts again from request code 0.
		mLocalNotifySeq = 0;
	}

	/**
	 * Expects JSON with "title", "content" and "date" in "yyyy-MM-dd HH:mm:ss" form, read in the
	 * device's default time zone; a missing key or an unparsable date logs and returns without
	 * scheduling.
	 */
	public void XGLocalNotification(String data) {

		Log.i(TAG, "XGLocalNotification");
		if (mNotificationManager != null) {
			String titleStr;
			String msgContent, dateStr;

			try {
				JSONObject obj = new JSONObject(data);
				titleStr = obj.getString("title");
				msgContent = obj.getString("content");
				dateStr = obj.getString("date");

				Log.i(TAG, "title:" + titleStr);
				Log.i(TAG, "content:" + msgContent);
				Log.i(TAG, "dateStr:" + dateStr);
			} catch (JSONException e) {
				Log.e(TAG, "XGLocalNotification Json Error");
				return;
			}

			java.util.Date date = new java.util.Date();
			SimpleDateFormat formater = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.util.Date when;
			try {
				when = formater.parse(dateStr);
				Log.i(TAG, "when:" + formater.format(when));
			} catch (ParseException e) {
				Log.e(TAG, "XGLocalNotification DateStr to Date failed");
				return;
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(when);

			// The Calendar round trip yields the same epoch milliseconds as the parsed date.
			long whenTime = calendar.getTimeInMillis();
			Log.i(TAG, "XGLocalNotification cur:  "
					+ System.currentTimeMillis() + "    want: " + whenTime);
			
			Intent intent = new Intent(MainActivity.this, PushReceiver.class);
			intent.putExtra("title", titleStr);
			intent.putExtra("content", msgContent);
			intent.putExtra("mLocalNotifySeq", mLocalNotifySeq);
			Log.i(TAG, "mLocalNotifySeq: "+mLocalNotifySeq);
			// Post-increment gives the first alarm code 0 and the next code 1, so each alarm gets
			// its own PendingIntent instead of replacing an earlier one; the extra above carries
			// the same number.
			PendingIntent operation = PendingIntent.getBroadcast(
					MainActivity.this, mLocalNotifySeq++, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarms = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device at that wall-clock time; a time already past fires
			// promptly.
			alarms.set(AlarmManager.RTC_WAKEUP, whenTime, operation);
		}
	}

	public void enableCrashReportLog(boolean enable) {
	}

	/**
	 * Packs the arguments under keys "type", "envType", "zoneId" and "arg0" to "arg2" into a
	 * PAY_SDK message for MSDKHandler.
	 */
	public void OpenPayView(int type, int envType, String zoneId, String extArg0, String extArg1, String extArg2)
	{
		Message msg = new Message();
		msg.what = PAY_SDK;
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putInt("envType", envType);
		data.putString("zoneId", zoneId);
		data.putString("arg0", extArg0);
		data.putString("arg1", extArg1);
		data.putString("arg2", extArg2);
		msg.setData(data);
		// 需要切换回主线程再执行
		MSDKHandler.sendMessage(msg);
		}
	/**
	 * PAY_SDK and GET_LUMCHMPDATA are MSDKHandler's message codes; UTIL_SET_BRIGHTNESS belongs to
	 * UtilHandler.
	 */
	private static final int PAY_SDK = 3;
	Handler MSDKHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Sends "zoneId" and "envType" to MSDKHandler under GET_LUMCHMPDATA.
	 */
	public void GetMpInfo(String zoneId, int envType)
	{
		Message msg = new Message();
		msg.what = GET_LUMCHMPDATA;
		Bundle data = new Bundle();
		data.putString("zoneId", zoneId);
		data.putInt("envType", envType);
		msg.setData(data);

		// 需要切换回主线程再执行
		MSDKHandler.sendMessage(msg);
	}

	/**
	 * This and the two methods below ask the crash library to raise a test crash of the named
	 * kind.
	 */
	public void DoJavaCrash() {
		CrashReport.testJavaCrash();
	}

	public void DoANRCrash() {
		CrashReport.testANRCrash();
	}

	public void DoNativeCrash() {
		CrashReport.testNativeCrash();
	}

	protected NotificationManager mNotificationManager;
	/**
	 * Next request code for a local-notification alarm; reset to 0 by XGClearLocalNotifications.
	 */
	protected int mLocalNotifySeq = 0;
	protected boolean bEnableInput = false;
	/**
	 * PushReceiver logs under the same literal tag.
	 */
	public static final String TAG = "WeFFF";
}
