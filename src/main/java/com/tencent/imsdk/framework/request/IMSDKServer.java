/*
 * Keeps one lazily made server object holding one AsyncHttpClient, shared by every request.
 * doRequest encodes the request's name-value list as a UTF-8 form entity and posts it. It passes
 * status, headers, body and error straight through to the request's own callbacks without reading
 * them.
 */
package com.tencent.imsdk.framework.request;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;

/**
 * Sends HttpRequests: the form body is posted to the request's URL, and the reply comes back to the request on the
 * caller's looper.
 */
public class IMSDKServer {
    private static volatile IMSDKServer instance = null;
    private final AsyncHttpClient client = new AsyncHttpClient();

    private IMSDKServer() {
    }

    public static IMSDKServer getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built object, and the second check under the lock stops two threads from each making
        // one.
        if (instance == null) {
            synchronized (IMSDKServer.class) {
                if (instance == null) {
                    instance = new IMSDKServer();
                }
            }
        }
        return instance;
    }

    public void doRequest(final HttpRequest request) {
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(request.getBodyForPost(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is reported at once on the calling thread, with status 0 and no
            // headers or body, and nothing is sent.
            request.onRequestFailure(0, null, null, e);
            return;
        }
        IMLogger.d("doRequest " + request.getUrl());
        client.post(null, request.getUrl(), entity, HttpRequestParams.HTTP_REQ_CONTENT_TYPE, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                request.onRequestSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                request.onRequestFailure(statusCode, headers, responseBody, error);
            }
        });
    }
}
