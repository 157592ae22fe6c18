/*
 * Holds the values a push tag request sends; each field starts empty, and the request builders
 * omit empty fields.
 */
package com.tencent.imsdk.push.request;

public class PushParams {
	public String mInnerToken = "";
	public String mOpenId = "";
	public String iAccessId = "";
	public String sToken = "";
	public String sAccount = "";
	public String sDeviceId = "";
	public String mTag = "";
	public String mGameId = "";
	public String mChannel = "";
	public String mPlatform = "";
	public String mValidKey = ""; // 鉴权密钥
	
}
