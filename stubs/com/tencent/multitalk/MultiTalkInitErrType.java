/* Stand-in for the voice-chat SDK: results of initEngine and reqAuth, returned as ordinals. */
package com.tencent.multitalk;

public enum MultiTalkInitErrType {
	MultiTalkInitErrTypeSucc, MultiTalkInitErrTypeFail
}
