/*
 * Connects the share interface to Google+ through `PlusShare` intents. Each plain share method
 * only reports NOSUPPORT. Each dialog variant runs a proxy task: `onPostProxy` builds an intent
 * with a `createURLIntent` or `createBitmapIntent` helper and starts it with `SHARE_REQUEST_CODE`,
 * and `onActivityResult` maps the result code onto the callback. A per-task `callbackFlag` records
 * that the missing-app error was already delivered, so a result arriving later does not report a
 * second outcome. The one instance is looked up lazily from the module registry through a holder
 * class.
 */
package com.tencent.imsdk.google.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.plus.PlusShare;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.IMProxyRunner;
import com.tencent.imsdk.IMProxyTask;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.sns.base.IMShareBase;
import com.tencent.imsdk.tool.etc.IMLogger;

import org.json.JSONObject;

/**
 * google plus 分享类
 *
 */
public class GoogleShare extends IMShareBase {
    /**
     * Tags every dialog launch. The tasks' `onActivityResult` handlers read only the result code
     * and never compare the request against this value.
     */
    public static final int SHARE_REQUEST_CODE = 822;

    /**
     * The JVM initializes this holder on the first `getInstance` call, so the registry lookup runs
     * once and class-initialization locking guards it. If the registry returns another type, the
     * cast throws during that initialization.
     */
    private static final class GoogleShareHolder {
        static final GoogleShare instance = (GoogleShare) IMModules.getInstance().getModule(GoogleShare.class);
    }

    public static final GoogleShare getInstance() {
        return GoogleShareHolder.instance;
    }

    /**
     * Any non-null url, including an empty string, is parsed and set as the content URL. Only null
     * leaves a text-only intent.
     */
    public Intent createURLIntent(String content, String url) {

        PlusShare.Builder shareIntent = new PlusShare.Builder(currentContext).setType("text/plain").setText(content);

        if (url != null) {

            shareIntent.setContentUrl(Uri.parse(url));
        }

        return shareIntent.getIntent();
    }

    /**
     * Same plain-text builder as the String overload, but a null Uri is skipped and non-web
     * schemes are attached as a stream.
     */
    public Intent createURLIntent(String content, Uri uri) {

        PlusShare.Builder shareIntent = new PlusShare.Builder(currentContext).setType("text/plain").setText(content);

        if (uri != null) {

            // An "http" or "https" scheme (any case) is shared as a link. Any other scheme, or none,
            // goes down the stream path with the MIME type from the content resolver.
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {

                shareIntent.setContentUrl(uri);
            } else {

                shareIntent.setType(currentContext.getContentResolver().getType(uri));
                shareIntent.addStream(uri);
            }
        }

        return shareIntent.getIntent();
    }

    /**
     * Unlike the URL helpers, no type is set up front. `setType` runs only after a successful
     * media-store insert, using the type the resolver reports for the new image.
     */
    public Intent createBitmapIntent(String title, String content, Bitmap bitmap) {

        PlusShare.Builder shareIntent = new PlusShare.Builder(currentContext).setText(content);

        if (bitmap != null) {

            // Writes the bitmap into the device media store, so every image share leaves a stored
            // copy behind. The URI string that comes back is logged and then parsed; when the insert
            // fails (null) only the text is shared.
            String share_image = MediaStore.Images.Media.insertImage(currentContext.getContentResolver(), bitmap, title, content);

            IMLogger.d("share image uri : " + share_image);

            if (share_image != null) {
                Uri local_media = Uri.parse(share_image);
                shareIntent.setType(currentContext.getContentResolver().getType(local_media));
                shareIntent.addStream(local_media);
            }
        }
        return shareIntent.getIntent();
    }

    @Override
    public boolean initialize(Context context) {

        return super.initialize(context);
    }

    /**
     * Returns quietly when the callback is null. Otherwise it reports NOSUPPORT without showing
     * any UI.
     */
    @Override
    public void shareText(String content, String description, JSONObject jsonObject, IMCallback<IMResult> callback) {

        if (callback != null) {

            callback.onError(new IMException(IMErrorDef.NOSUPPORT, "google+ doesnt support this action, try shareDialog"));
        }

    }

    @Override
    public void shareTextDialog(final String title, final String content, JSONObject jsonObject, final IMCallback<IMResult> callback) {

        IMProxyRunner.getInstance().startProxyTask((new IMProxyTask(currentContext) {

            // Set only on the missing-app path, and only when a callback exists. Both result
            // branches check it before calling back.
            private boolean callbackFlag = false;

            @Override
            public void onPreProxy() {

            }

            @Override
            public void onPostProxy(Activity activity) {

                // The empty url is not null, so `createURLIntent` still calls `setContentUrl`,
                // here with an empty Uri.
                Intent shareIntent = createURLIntent(content, "");

                try {
                    activity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {

                    if (callback != null) {

                        callback.onError(new IMException(IMErrorDef.NOPACKAGE, "no google plus app found"));
                        callbackFlag = true;
                    }

                    // Finishes the activity passed to this task, because no share screen was
                    // started for it to wait on.
                    activity.finish();
                }
            }

            @Override
            public void onActivityResult(int request, int result, Intent data) {

                // Only `RESULT_CANCELED` and `RESULT_OK` lead to a callback. Any other code ends
                // this task with no callback at all.
                if (result == Activity.RESULT_CANCELED) {

                    if (callback != null && callbackFlag == false) {

                        callback.onCancel();
                    }

                } else if (result == Activity.RESULT_OK) {

                    if (callback != null && callbackFlag == false) {

                        callback.onSuccess(new IMResult(IMErrorDef.SUCCESS, "SUCCESS"));
                    }
                }
            }
        }));

    }

    @Override
    public void shareLink(String link, String title, String description, String imageUri, JSONObject jsonObject, IMCallback<IMResult> callback) {

        if (callback != null) {

            callback.onError(new IMException(IMErrorDef.NOSUPPORT, "google+ doesnt support this action, try shareDialog"));
        }
    }

    @Override
    public void shareLinkDialog(final String link, String title, final String description, String imageUri, JSONObject jsonObject, final IMCallback<IMResult> callback) {


        IMProxyRunner.getInstance().startProxyTask((new IMProxyTask(currentContext) {

            private boolean callbackFlag = false;

            @Override
            public void onPreProxy() {

            }

            @Override
            public void onPostProxy(Activity activity) {

                // The description becomes the post text and the link becomes the content URL. A
                // null link gives a text-only intent.
                Intent shareIntent = createURLIntent(description, link);

                try {
                    activity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {

                    if (callback != null) {

                        callback.onError(new IMException(IMErrorDef.NOPACKAGE, "no google plus app found"));
                        callbackFlag = true;
                    }

                    activity.finish();
                }
            }

            @Override
            public void onActivityResult(int request, int result, Intent data) {

                // Same mapping as the text dialog: cancel goes to `onCancel`, OK goes to
                // `onSuccess`, and other codes produce no callback.
                if (result == Activity.RESULT_CANCELED) {

                    if (callback != null && callbackFlag == false) {

                        callback.onCancel();
                    }

                } else if (result == Activity.RESULT_OK) {

                    if (callback != null && callbackFlag == false) {

                        callback.onSuccess(new IMResult(IMErrorDef.SUCCESS, "SUCCESS"));
                    }
                }
            }
        }));
    }

    @Override
    public void shareImage(Uri image, String title, String description, JSONObject jsonObject, IMCallback<IMResult> callback) {

        if (callback != null) {

            callback.onError(new IMException(IMErrorDef.NOSUPPORT, "google+ doesnt support this action, try shareDialog"));
        }
    }

    @Override
    public void shareImageDialog(final Uri image, String title, final String description, JSONObject jsonObject, final IMCallback<IMResult> callback) {

        IMProxyRunner.getInstance().startProxyTask((new IMProxyTask(currentContext) {

            private boolean callbackFlag = false;

            @Override
            public void onPreProxy() {

            }

            @Override
            public void onPostProxy(Activity activity) {

                // Goes through the Uri overload, so the image's scheme decides whether it is
                // shared as a link or as a stream.
                Intent shareIntent = createURLIntent(description, image);

                try {
                    activity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {

                    if (callback != null) {

                        callback.onError(new IMException(IMErrorDef.NOPACKAGE, "no google plus app found"));
                        callbackFlag = true;
                    }

                    activity.finish();
                }
            }

            @Override
            public void onActivityResult(int request, int result, Intent data) {

                // For example, result 0 (`RESULT_CANCELED`) gives `onCancel` and result -1
                // (`RESULT_OK`) gives `onSuccess` with `SUCCESS`.
                if (result == Activity.RESULT_CANCELED) {

                    if (callback != null && callbackFlag == false) {

                        callback.onCancel();
                    }

                } else if (result == Activity.RESULT_OK) {

                    if (callback != null && callbackFlag == false) {

                        callback.onSuccess(new IMResult(IMErrorDef.SUCCESS, "SUCCESS"));
                    }

                } else {

                    if (callback != null && callbackFlag == false) {

                        callback.onSuccess(new IMResult(IMErrorDef.SYSTEM, "share activity result : " + result));
                    }
                }
            }
        }));
    }

    @Override
    public void shareImage(Bitmap image, String title, String description, JSONObject jsonObject, IMCallback<IMResult> callback) {

        // As with the other plain variants, a null callback makes this a no-op.
        if (callback != null) {

            callback.onError(new IMException(IMErrorDef.NOSUPPORT, "google+ doesnt support this action, try shareDialog"));
        }
    }

    @Override
    public void shareImageDialog(final Bitmap image, final String title, final String description, JSONObject jsonObject, final IMCallback<IMResult> callback) {

        IMLogger.d("in google share image dialog");

        IMProxyRunner.getInstance().startProxyTask((new IMProxyTask(currentContext) {

            private boolean callbackFlag = false;

            @Override
            public void onPreProxy() {

            }

            @Override
            public void onPostProxy(Activity activity) {

                // The bitmap is written to the media store here, inside `onPostProxy`, so the
                // insert runs only once the task has an activity. If the insert returns null, the
                // share continues as text only.
                Intent shareIntent = createBitmapIntent(title, description, image);

                try {
                    // The launch needs an app that handles the intent; when none exists, the catch
                    // below reports NOPACKAGE and finishes the activity.
                    activity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {

                    if (callback != null) {

                        callback.onError(new IMException(IMErrorDef.NOPACKAGE, "no google plus app found"));
                        callbackFlag = true;
                    }

                    activity.finish();
                }
            }

            @Override
            public void onActivityResult(int request, int result, Intent data) {
                // Logs both codes for diagnosis, although the branches below read only the result
                // code.
                IMLogger.d("share bitmap request code : " + request + ", result code : " + result);

                if (result == Activity.RESULT_CANCELED) {

                    if (callback != null && callbackFlag == false) {

                        callback.onCancel();
                    }

                } else if (result == Activity.RESULT_OK) {

                    if (callback != null && callbackFlag == false) {

                        callback.onSuccess(new IMResult(IMErrorDef.SUCCESS, "SUCCESS"));
                    }

                } else {

                    if (callback != null && callbackFlag == false) {

                        callback.onSuccess(new IMResult(IMErrorDef.SYSTEM, "share activity result : " + result));
                    }
                }
            }
        }));
    }
}
