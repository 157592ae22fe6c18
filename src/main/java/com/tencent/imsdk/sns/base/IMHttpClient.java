/*
 * Each get builds the full URL, then runs the request on one single-thread executor. There it
 * opens a blocking HttpURLConnection, treats only status 200 as success, reads the whole body and
 * decodes it as UTF-8. Requests therefore run one at a time in submission order, and failures
 * reach onError with IMErrorDef.NETWORK.
 */
package com.tencent.imsdk.sns.base;

import android.net.Uri;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous GET requests to the SDK server: the params go in the query, the reply's text reaches the callback
 * on the client's own thread.
 */
public class IMHttpClient {
    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;
    private ExecutorService executor;

    /**
     * Synchronized so that two first calls at once cannot each make an executor; later calls find
     * it set and do nothing.
     */
    public synchronized void initialize() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void get(final String url, final HashMap<String, String> params, final IMCallback<String> callback) {
        initialize();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // appendQueryParameter encodes keys and values; HashMap gives them no
                        // fixed order.
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                String target = builder.build().toString();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int status = connection.getResponseCode();
                    // Any other status, 201 or 404 alike, is an error and the body is not read.
                    if (status != HttpURLConnection.HTTP_OK) {
                        callback.onError(new IMException(IMErrorDef.NETWORK, "http status " + status));
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    callback.onSuccess(body.toString("UTF-8"));
                } catch (Exception e) {
                    IMLogger.e("get " + target + " failed: " + e);
                    // String.valueOf turns a null message into the text null.
                    callback.onError(new IMException(IMErrorDef.NETWORK, String.valueOf(e.getMessage())));
                }
            }
        });
    }
}
