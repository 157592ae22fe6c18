package com.tencent.imsdk.tool.net;

/**
 * The SDK's HTTP client: loopj's asynchronous client, under the SDK's own name.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
    /**
     * URL encoding is off for every instance, so callers must pass URLs that are already encoded.
     */
    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
        // The SDK's URLs come encoded; loopj's own pass would decode "%26", "%23" and "%2B" and break them.
        setURLEncodingEnabled(false);
    }
}
