package com.tencent.imsdk.framework.request;

import com.tencent.imsdk.tool.etc.SafeJSONObject;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * A request to one of the SDK's servers: IMSDKServer.doRequest posts getBodyForPost() as a form to getUrl() and
 * hands the reply to onRequestSuccess or onRequestFailure.
 */
public abstract class HttpRequest {
    /**
     * Whether the request wants its body encoded; the push requests send theirs plain.
     */
    protected boolean isEncode;

    protected abstract String getUrl();

    protected abstract String getClientSecret();

    protected abstract String getReqValue(String key);

    protected abstract SafeJSONObject getBody();

    /**
     * IMSDKServer encodes this list as a UTF-8 form. It is the only body that gets sent.
     */
    protected abstract List<NameValuePair> getBodyForPost();

    protected abstract void onRequestSuccess(int statusCode, Header[] headers, byte[] response);

    /**
     * Also called with status 0, null headers and a null body when the form cannot be encoded,
     * before anything is sent.
     */
    protected abstract void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error);
}
