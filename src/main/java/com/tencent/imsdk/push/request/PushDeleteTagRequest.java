/*
 * Sends a request to the push server's delete-tag endpoint and reports the result to a
 * caller-supplied handler. The caller fills a PushParams object. When the body is built, its
 * non-empty fields become form pairs, and an MD5 signature over those same fields is written back
 * into that object's mValidKey and appended as sValidKey. Both the success and failure callbacks
 * wrap the raw reply in a PushDeleteTagResponse, log it and pass it to the same handler, so the
 * handler must tell the outcomes apart from the parsed response.
 */
package com.tencent.imsdk.push.request;

import android.text.TextUtils;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.framework.request.HttpRequest;
import com.tencent.imsdk.framework.request.HttpResponseHandler;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MD5;
import com.tencent.imsdk.tool.etc.SafeJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushDeleteTagRequest extends HttpRequest {
	/**
	 * getUrl uses its own literal equal to this value, so changing the constant alone does not
	 * change the request path.
	 */
	public static final String PUSH_DELETETAG_ACTION = "/deltag";
	private PushParams mPushParams = null;
	private HttpResponseHandler<PushDeleteTagResponse> mHandler = null;
	/**
	 * params must be non-null before the body is built, since getBodyForPost reads its fields
	 * without a check; handler may be null.
	 */
	public PushDeleteTagRequest(PushParams params, HttpResponseHandler<PushDeleteTagResponse> handler) {
		this.mPushParams = params;
		this.mHandler = handler;		
		this.isEncode = false;
	}
	@Override
	protected String getUrl() {
		String url = "";
		try {
			// If the configuration lookup throws, the exception is printed and the empty string is
			// returned as the URL.
			url = IMConfig.getPushServerUrl() + "/deltag";
			IMLogger.d("url: " + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	@Override
	protected String getClientSecret() {
		// No client secret, request value or JSON body is supplied; these three overrides all
		// return null.
		return null;
	}
	@Override
	protected String getReqValue(String key) {
		return null;
	}
	@Override
	protected SafeJSONObject getBody() {
		return null;
	}
	@Override
	protected void onRequestSuccess(int statusCode, Header[] headers,
			byte[] response) {

		PushDeleteTagResponse pushDeleteResponse = new PushDeleteTagResponse();
		pushDeleteResponse.parseSuccessResponse(statusCode, headers, response);	
		IMLogger.d("pushDeleteResponse==" + pushDeleteResponse.toString());
		// With no handler the parsed result is only written to the log.
		if(this.mHandler != null){
			this.mHandler.onResponse(pushDeleteResponse);
		}
	}
	@Override
	protected void onRequestFailure(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable error) {
		PushDeleteTagResponse pushDeleteResponse = new PushDeleteTagResponse();
		pushDeleteResponse.parseFailureResponse(statusCode, headers, errorResponse, error);
		IMLogger.d(pushDeleteResponse.toString());
		if(this.mHandler != null){
			this.mHandler.onResponse(pushDeleteResponse);
		}
	}
	@Override
	protected List<NameValuePair> getBodyForPost() {
		// Signing map: a field for which TextUtils.isEmpty is true, whether null or "", is left
		// out, so it is neither signed nor sent.
		Map<String, String> mapParams = new HashMap<String, String>();
		if( !TextUtils.isEmpty(mPushParams.mTag)){
			mapParams.put("sTags", mPushParams.mTag);
		}
		if( !TextUtils.isEmpty(mPushParams.mOpenId)){
			mapParams.put("iOpenid", mPushParams.mOpenId);
		}
		if( !TextUtils.isEmpty(mPushParams.iAccessId)){
			mapParams.put("iAccessId", mPushParams.iAccessId);
		}
		if( !TextUtils.isEmpty(mPushParams.sToken)){
			mapParams.put("sToken", mPushParams.sToken);
		}
		if( !TextUtils.isEmpty(mPushParams.sAccount)){
		    mapParams.put("sAccount", mPushParams.sAccount);
		}
		if( !TextUtils.isEmpty(mPushParams.sDeviceId)){
		    mapParams.put("sDeviceId", mPushParams.sDeviceId);
		}
		if( !TextUtils.isEmpty(mPushParams.mInnerToken)){
		    mapParams.put("sInnerToken", mPushParams.mInnerToken);
		}
		
		if( !TextUtils.isEmpty(mPushParams.mGameId)){
		    mapParams.put("iGameId", mPushParams.mGameId);
		}
		if( !TextUtils.isEmpty(mPushParams.mChannel)){
		    mapParams.put("iChannel", mPushParams.mChannel);
		}
		if( !TextUtils.isEmpty(mPushParams.mPlatform)){
		    mapParams.put("iPlatform", mPushParams.mPlatform);
		}
		// The signature overwrites any mValidKey the caller set and is stored on the shared params
		// object; mValidKey itself is never put in the map, so it is not part of its own input.
		mPushParams.mValidKey = MD5.getMd5(mapParams);
		
		// These checks must mirror the map above, or the sent fields would differ from the signed
		// ones; for example, with only mTag "a" and mOpenId "b" set, the body is sTags=a,
		// iOpenid=b, then sValidKey holding the hash of those two.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if( !TextUtils.isEmpty(mPushParams.mTag)){
		    list.add(new BasicNameValuePair("sTags", mPushParams.mTag));
		}
		if( !TextUtils.isEmpty(mPushParams.mOpenId)){
		    list.add(new BasicNameValuePair("iOpenid", mPushParams.mOpenId));
		}
		if( !TextUtils.isEmpty(mPushParams.iAccessId)){
			list.add(new BasicNameValuePair("iAccessId", mPushParams.iAccessId));
		}
		if( !TextUtils.isEmpty(mPushParams.sToken)){
			list.add(new BasicNameValuePair("sToken", mPushParams.sToken));
		}
		if( !TextUtils.isEmpty(mPushParams.sAccount)){
	        list.add(new BasicNameValuePair("sAccount", mPushParams.sAccount));
        }
		if( !TextUtils.isEmpty(mPushParams.sDeviceId)){
		    list.add(new BasicNameValuePair("sDeviceId", mPushParams.sDeviceId));
		}
		if( !TextUtils.isEmpty(mPushParams.mInnerToken)){
		    list.add(new BasicNameValuePair("sInnerToken", mPushParams.mInnerToken));
		}
		if( !TextUtils.isEmpty(mPushParams.mGameId)){
		    list.add(new BasicNameValuePair("iGameId", mPushParams.mGameId));
		}
		if( !TextUtils.isEmpty(mPushParams.mChannel)){
		    list.add(new BasicNameValuePair("iChannel", mPushParams.mChannel));
		}
		if( !TextUtils.isEmpty(mPushParams.mPlatform)){
		    list.add(new BasicNameValuePair("iPlatform", mPushParams.mPlatform));
		}
		
		// Left out only if MD5.getMd5 returned null or an empty string.
		if( !TextUtils.isEmpty(mPushParams.mValidKey)){
			list.add(new BasicNameValuePair("sValidKey", mPushParams.mValidKey));
		}
		return list;
	}
}
