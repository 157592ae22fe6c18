/* Stand-in for the voice-chat SDK: the wrapper the game talks to. */
package com.tencent.multitalk;

public interface IMultiTalkWrapper {
	int initEngine(String clientID);

	int reqAuth(String reqCode);

	boolean isMultiTalkReady();

	boolean enterMultiTalk(String roomID);

	boolean exitMultiTalk();

	void setMultiTalkMute(boolean isMuteOn);

	void setMultiTalkSpeaker(boolean isSpeakerOn);

	void setClientMute(String clientID, boolean isClientMute);
}
