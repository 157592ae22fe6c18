/* Stand-in for the voice-chat SDK: the SDK types, in the order the game indexes them. */
package com.tencent.multitalk;

public enum MultiTalkSdkType {
	WX, QQ
}
