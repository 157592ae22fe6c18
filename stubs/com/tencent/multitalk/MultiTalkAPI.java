/*
 * Stand-in for the voice-chat SDK. No audio is carried: it keeps the SDK's state (initialised, type, engine client,
 * authorisation, room, mute, speaker, muted clients) so that each call's result follows from the calls before it.
 * There is one wrapper, always at hand; init and unInit switch the SDK on and off, and unInit drops its state.
 * While it is on, it listens for the game activity's volume-key broadcasts and steps the volume it keeps (0 to 10).
 */
package com.tencent.multitalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.TreeSet;
import java.util.Set;

public class MultiTalkAPI implements IMultiTalkWrapper {
	public static final String TAG = "MultiTalk";
	private static MultiTalkSdkType type = MultiTalkSdkType.WX;
	private static MultiTalkAPI instance = new MultiTalkAPI();
	private static boolean initialised;
	private static final String VOLUME_UP = "MultiTalkAPI_KEYCODE_VOLUME_UP";
	private static final String VOLUME_DOWN = "MultiTalkAPI_KEYCODE_VOLUME_DOWN";
	private static Context listening;
	private static final BroadcastReceiver volumeKeys = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int step = VOLUME_UP.equals(intent.getAction()) ? 1 : -1;
			instance.volume = Math.max(0, Math.min(10, instance.volume + step));
			instance.log();
		}
	};

	String clientID;
	boolean authorised;
	String roomID;
	boolean mute;
	boolean speaker;
	int volume = 5;
	final Set<String> mutedClients = new TreeSet<String>();

	public static void SetMultiTalkType(MultiTalkSdkType sdkType) {
		type = sdkType;
	}

	public static MultiTalkSdkType getMultiTalkType() {
		return type;
	}

	public static boolean needInit() {
		return !initialised;
	}

	public static boolean init(Context context) {
		if (context == null)
			return false;
		if (!initialised) {
			IntentFilter filter = new IntentFilter(VOLUME_UP);
			filter.addAction(VOLUME_DOWN);
			listening = context;
			listening.registerReceiver(volumeKeys, filter);
		}
		initialised = true;
		return true;
	}

	public static boolean unInit(Context context) {
		if (!initialised)
			return false;
		initialised = false;
		listening.unregisterReceiver(volumeKeys);
		instance = new MultiTalkAPI();
		return true;
	}

	public static IMultiTalkWrapper getInstance() {
		return instance;
	}

	public int initEngine(String id) {
		if (!initialised)
			return MultiTalkInitErrType.MultiTalkInitErrTypeFail.ordinal();
		clientID = id;
		return MultiTalkInitErrType.MultiTalkInitErrTypeSucc.ordinal();
	}

	public int reqAuth(String reqCode) {
		authorised = clientID != null;
		return (authorised ? MultiTalkInitErrType.MultiTalkInitErrTypeSucc
				: MultiTalkInitErrType.MultiTalkInitErrTypeFail).ordinal();
	}

	public boolean isMultiTalkReady() {
		return authorised;
	}

	public boolean enterMultiTalk(String room) {
		if (!authorised || roomID != null)
			return false;
		roomID = room;
		return true;
	}

	public boolean exitMultiTalk() {
		if (roomID == null)
			return false;
		roomID = null;
		mutedClients.clear();
		return true;
	}

	public void setMultiTalkMute(boolean isMuteOn) {
		mute = isMuteOn;
		log();
	}

	public void setMultiTalkSpeaker(boolean isSpeakerOn) {
		speaker = isSpeakerOn;
		log();
	}

	public void setClientMute(String id, boolean isClientMute) {
		if (isClientMute)
			mutedClients.add(id);
		else
			mutedClients.remove(id);
		log();
	}

	/** One log line with the state the last call left, as the engine would apply it. */
	private void log() {
		Log.i(TAG, "room " + roomID + " mute " + mute + " speaker " + speaker + " muted " + mutedClients
				+ " volume " + volume);
	}
}
