package com.tencent.imsdk.tool.net;

/**
 * Reply handler for the SDK's HTTP client: loopj's handler, under the SDK's own name. Its callbacks run on the
 * looper of the thread that made it.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
