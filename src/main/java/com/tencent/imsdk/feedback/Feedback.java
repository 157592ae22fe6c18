package com.tencent.imsdk.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.feedback.base.FeedbackDeprecateBase;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.AsyncHttpClient;
import com.tencent.imsdk.tool.net.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * Sends one feedback entry as an HTTP GET whose URL is built from device, app and login details.
 * initialize must run first: the no-argument constructor leaves the client and context null, and
 * send then does nothing.
 */
public class Feedback extends FeedbackDeprecateBase {
    private Context mContext;
    private AsyncHttpClient asyncHttpClient;

    public Feedback() {
    }

    public Feedback(Context context) {
        initialize(context);
    }

    public void initialize(Context context) {
        IMConfig.initialize(context);
        IMLogin.initialize(context);
        // Ports 80 and 443 are the standard HTTP and HTTPS ports.
        asyncHttpClient = new AsyncHttpClient(false, 80, 443);
        this.mContext = context;
    }

    private String constructFeedbackRequestURL(String feedbackContent) {
        FeedbackInfo info = new FeedbackInfo();
        try {
            String packageName = mContext.getPackageName();
            // If the package lookup throws here, none of the fields below are set, and the URL is
            // built from an empty FeedbackInfo.
            int version = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            IMLoginResult loginResult = IMLogin.getLoginResult();

            info.setGameID(IMConfig.getFeedbackGameId());
            // With no login result the open id is sent as an empty string.
            info.setOpenID(loginResult == null ? "" : "" + loginResult.openId);
            info.setOs(Build.VERSION.RELEASE);
            info.setPlatform("Android");
            // The text is URL-encoded as UTF-8 because it goes into the query URL. A null text is
            // sent as an empty question.
            info.setQuestion(feedbackContent == null ? "" : URLEncoder.encode(feedbackContent, "UTF-8"));
            info.setType(Build.MODEL);
            info.setVersion("" + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public void send() {
        send(null);
    }

    public void send(String feedbackContent) {
        if (asyncHttpClient != null && mContext != null) {
            // The URL is built on the caller's thread. Only the request itself is posted to the
            // shared SDK handler thread.
            final String url = constructFeedbackRequestURL(feedbackContent);
            Handler handler = IMHandlerThread.getHandler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    asyncHttpClient.get(mContext, url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            IMLogger.d("Feedback success");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // The outcome is only logged. There is no retry and the caller is
                            // never told.
                            IMLogger.d("Feedback error :" + e.getMessage());
                        }
                    });
                }
            });
        }
    }
}
