/*
 * Stand-in for the voice-chat SDK. No audio is carried: it keeps the SDK's state (initialised, type, engine client,
 * authorisation, room, mute, speaker, muted clients) so that each call's result follows from the calls before it.
 */
package com.tencent.multitalk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MultiTalkAPI implements IMultiTalkWrapper {
	private static MultiTalkSdkType type = MultiTalkSdkType.WX;
	private static MultiTalkAPI instance;

	String clientID;
	boolean authorised;
	String roomID;
	boolean mute;
	boolean speaker;
	final Set<String> mutedClients = new HashSet<String>();

	public static void SetMultiTalkType(MultiTalkSdkType sdkType) {
		type = sdkType;
	}

	public static MultiTalkSdkType getMultiTalkType() {
		return type;
	}

	public static boolean needInit() {
		return instance == null;
	}

	public static boolean init(Context context) {
		if (context == null)
			return false;
		instance = new MultiTalkAPI();
		return true;
	}

	public static boolean unInit(Context context) {
		if (instance == null)
			return false;
		instance = null;
		return true;
	}

	public static IMultiTalkWrapper getInstance() {
		return instance;
	}

	public int initEngine(String id) {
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
	}

	public void setMultiTalkSpeaker(boolean isSpeakerOn) {
		speaker = isSpeakerOn;
	}

	public void setClientMute(String id, boolean isClientMute) {
		if (isClientMute)
			mutedClients.add(id);
		else
			mutedClients.remove(id);
	}
}
