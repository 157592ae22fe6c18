/*
 * Singleton that the feedback screens configure (context, handlers, player fields) and call to
 * pull FAQs and conversation messages, vote on FAQs and count unread replies. Each pull posts its
 * request from IMHandlerThread, parses the reply with Helper.headerParse, merges it into the files
 * IMFileUtils keeps, and then messages a registered screen handler. initialize must run first: it
 * sets the package name that every file path starts with and the player id that picks the user
 * folder. The static fields are shared with the screens, which read openId to find the same files.
 */
package com.tencent.imsdk.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.feedback.beans.ConversationDetailBean;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.beans.FAQContentBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.Helper;
import com.tencent.imsdk.feedback.utils.IMFileUtils;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.AsyncHttpClient;
import com.tencent.imsdk.tool.net.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback centre's link to the feedback server (the URLs in Constants). It keeps what the server gives in
 * files under Constants.FILES_STORE_ROOT_PATH + the package name, which the screens read:
 * <pre>
 *   /FAQs/language/FAQ                  the FAQ list (FAQContentBeans, written with IMFileUtils)
 *   /FAQs/language/Lastupdate           the time of the last FAQ pull, sent as dtLastUpdate by the next one
 *   /FAQs/language//FAQDetail/faqId     each FAQ's detail page (HTML, its body in a span)
 *   /Users/openId//ConverstationStatus  the player's conversations (ConversationStatusBeans)
 *   /Users/openId/Converstations/id     the messages of one conversation (ConversationDetailBeans)
 * </pre>
 * and tells the screens through their handlers: the common handler gets 100001 with is_force_update when new FAQs
 * are stored, the main handler 100002 when a reply is unread. Requests run on IMHandlerThread, and so do the
 * replies: their handlers are made there, as they answer on the looper of the thread that made them.
 */
public class IMFeedbackHttp {

    /**
     * Public and static, so other classes read them directly; the conversation screen uses openId.
     * initialize fills gameId, openId, channel, sCountry and version, and the setters fill the
     * rest.
     */
    public static String gameId;
    public static String openId;
    /**
     * Stays "en" until setLanguage is called; voteFAQ sends it with each vote.
     */
    public static String language = "en";
    public static String sArea;
    public static String sCharacter;
    public static String sCountry;
    public static String platform = "Android";
    /**
     * The device model and OS release, read once when the class loads.
     */
    public static String sDevice = Build.MODEL;
    public static String sOS = Build.VERSION.RELEASE;
    public static String version;
    public static String channel;

    /**
     * Volatile, so the double-checked getInstance cannot hand out a half-built object.
     */
    private static volatile IMFeedbackHttp instance;

    /**
     * Set by initialize or setmContext; each request is posted with it, so one of them must run
     * before any fetch or vote.
     */
    private Context mContext;
    /**
     * Either handler may be null; a message is sent only while its handler is set.
     */
    private Handler mainHandler;
    private Handler commonHandler;
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(false, 80, 443);

    private IMFeedbackHttp() {
    }

    public static IMFeedbackHttp getInstance() {
        if (instance == null) {
            synchronized (IMFeedbackHttp.class) {
                // The second null check, under the lock, stops two threads that both saw null from
                // making two instances.
                if (instance == null) {
                    instance = new IMFeedbackHttp();
                }
            }
        }
        return instance;
    }

    public static void setZone(String zone) {
        sArea = zone;
    }

    public static void setsCharacter(String character) {
        sCharacter = character;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    /**
     * Takes the game id from IMConfig and the player from the login; without a login the player is
     * Constants.FEEDBACK_DEFAULT_OPENID.
     */
    public void initialize(Context context) {
        mContext = context;
        // IMConfig keeps its first successful read, so this call adds nothing if the meta-data is
        // already loaded.
        IMConfig.initialize(context);
        IMLogin.initialize(context);
        // Every file path below starts with this, so no fetch or read should run before
        // initialize.
        Constants.CURRENT_PACKAGE_NAME = context.getPackageName();
        gameId = IMConfig.getFeedbackGameId();
        IMLoginResult loginResult = IMLogin.getLoginResult();
        // channel is set only here, after a successful login; otherwise it keeps its previous
        // value.
        if (loginResult.retCode == IMErrorDef.SUCCESS) {
            openId = loginResult.openId;
            channel = loginResult.channel;
        } else {
            openId = Constants.FEEDBACK_DEFAULT_OPENID;
        }
        sCountry = Locale.getDefault().getCountry();
        try {
            // If the lookup fails, version keeps its previous value, which is null on a first run.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            IMLogger.e("no package info: " + e.getMessage());
        }
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public void setCommonHandler(Handler handler) {
        commonHandler = handler;
    }

    private static String languageDirectory(String language) {
        // Example: language "fr" gives root + package + FAQ_DETAIL_DIRECTORY + "fr". The FAQ list,
        // the Lastupdate file and the detail pages are stored under it.
        return Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME + Constants.FAQ_DETAIL_DIRECTORY + language;
    }

    private static String userDirectory() {
        // Built from the static openId, so it follows whichever player initialize last picked.
        return Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME + Constants.USERS_DIRECTORY + openId;
    }

    /*********************************************
     ** FAQ
     *********************************************/
    /**
     * Pulls the FAQs changed since params' dtLastUpdate and stores them with their detail pages; a reply
     * with a non-zero code leaves the stored FAQs as they were.
     */
    public void fetchAllFAQ(final RequestParams params, final String language) {
        // Taken before the request, so the stamp stored as Lastupdate is no later than the data it
        // covers, and the next pull does not skip changes made while this one ran.
        final String pullTime = Helper.translateDate2String(null);
        // Both the post and its handler are made on IMHandlerThread. So the reply, and storeFAQs
        // with its blocking detail downloads, run there and not on the caller's thread.
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                asyncHttpClient.post(mContext, Constants.PULL_FAQ_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONArray data = Helper.headerParse(response);
                            // Null means the server reported failure; the body is logged as text
                            // so the refusal can be read.
                            if (data == null) {
                                IMLogger.e("pullFaq failed: " + new String(response, "UTF-8"));
                                return;
                            }
                            storeFAQs(data, language, pullTime);
                        } catch (IOException | JSONException e) {
                            IMLogger.e("pullFaq reply: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        IMLogger.e("pullFaq error: " + statusCode + " " + e);
                    }
                });
            }
        });
    }

    /**
     * Merges the pulled FAQs into the stored list and refreshes their detail pages. It then writes
     * the list and the pull stamp and notifies the common handler.
     */
    private void storeFAQs(JSONArray data, String language, String pullTime) throws JSONException, IOException {
        String directory = languageDirectory(language);
        IMFileUtils<FAQContentBean> fileUtils = new IMFileUtils<FAQContentBean>();
        // faqs.size() is used at once, so objectRead must return a list, empty when nothing is
        // stored.
        ArrayList<FAQContentBean> faqs = fileUtils.objectRead(directory + Constants.EACH_LANGUAGE_FAQ_FILE);
        // SyncHttpClient runs each detail request to completion on this thread before the loop
        // moves on.
        SyncHttpClient detailClient = new SyncHttpClient();
        for (int i = 0; i < data.length(); i++) {
            FAQContentBean faq = new FAQContentBean(data.getJSONObject(i));
            // a changed FAQ keeps its place in the list
            int at = faqs.size();
            for (int j = 0; j < faqs.size(); j++) {
                if (faqs.get(j).iFaqId.equals(faq.iFaqId)) {
                    at = j;
                    break;
                }
            }
            // Example: with stored ids 3 and 7 and pulled ids 7 and 9, 7 replaces index 1 and 9 is
            // appended, giving 3, 7, 9. FAQs that the pull omits stay in the list.
            if (at < faqs.size()) {
                faqs.set(at, faq);
            } else {
                faqs.add(faq);
            }
            // One path per FAQ id, so a changed FAQ's page overwrites the old one.
            final String detailPath = directory + File.separator + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY + faq.iFaqId;
            detailClient.get(faq.sUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] page) {
                    // Only a successful page is written. A failed one keeps any older copy and
                    // does not stop the loop.
                    writeFile(detailPath, page);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    IMLogger.e("FAQ detail " + detailPath + " error: " + statusCode + " " + e);
                }
            });
        }
        // Written after the loop, so the list changes only once every detail request has finished.
        fileUtils.objectWrite(faqs, directory + Constants.EACH_LANGUAGE_FAQ_FILE, false);
        // Stored only when everything before it succeeded, so after a failed pull the next one
        // asks from the older stamp.
        writeFile(directory + Constants.EACH_LANGUAGE_LASTUPDATE_FILE, pullTime.getBytes("UTF-8"));
        // Skipped while no common handler is set.
        if (commonHandler != null) {
            Message msg = commonHandler.obtainMessage(Constants.COMMON_UPDATE_QUESTION_LISTVIEW);
            Bundle bundle = new Bundle();
            bundle.putBoolean(Constants.IS_FORCE_UPDATE, true);
            msg.setData(bundle);
            commonHandler.sendMessage(msg);
        }
    }

    /**
     * Errors are logged, not thrown, so one failed write does not stop the caller. The stream is
     * closed in finally even when the write fails.
     */
    private static void writeFile(String path, byte[] content) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(Helper.createNewFile(path));
            out.write(content);
        } catch (IOException e) {
            IMLogger.e("write " + path + ": " + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                IMLogger.e("close " + path + ": " + e.getMessage());
            }
        }
    }

    /**
     * Reads only the local file, so it shows the FAQs as of the last successful pull.
     */
    public ArrayList<FAQContentBean> getFAQContentList(String language) {
        return new IMFileUtils<FAQContentBean>().objectRead(languageDirectory(language) + Constants.EACH_LANGUAGE_FAQ_FILE);
    }

    /**
     * Tells the server whether an FAQ helped: 1 yes, 2 no.
     */
    public void voteFAQ(int vote, String faqId) {
        // The parameters are built on the caller's thread from the static fields as they are now;
        // the request itself runs on IMHandlerThread.
        final RequestParams params = new RequestParams();
        params.add("iAppId", gameId);
        params.add("sOpenId", openId);
        params.add("sLanguage", language);
        params.add("iFaqId", faqId);
        params.add("iVote", String.valueOf(vote));
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                asyncHttpClient.post(mContext, Constants.VOTE_FAQ_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // The result is only logged; nothing is stored locally.
                        IMLogger.d("voteFaq success");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        IMLogger.e("voteFaq error: " + statusCode + " " + e);
                    }
                });
            }
        });
    }

    /*********************************************
     ** Conversations
     *********************************************/
    /**
     * Pulls the messages of the player's conversations, stores each conversation's messages and, where new ones came,
     * updates the status file: the last message's author gives the status, each new reply counts as unread.
     */
    public void fetchFeedback() {
        // Same pattern as fetchAllFAQ: the parameters are built now, and the request is posted
        // from IMHandlerThread.
        final RequestParams params = new RequestParams();
        params.add("iAppId", gameId);
        params.add("sOpenId", openId);
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                asyncHttpClient.post(mContext, Constants.PULL_FEEDBACK_REPONSE_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONArray data = Helper.headerParse(response);
                            if (data == null) {
                                // Null means the server reported failure; nothing is stored and
                                // the body is logged as text.
                                IMLogger.e("pullReponse failed: " + new String(response, "UTF-8"));
                                return;
                            }
                            storeResponses(data);
                        } catch (IOException | JSONException e) {
                            IMLogger.e("pullReponse reply: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        IMLogger.e("pullReponse error: " + statusCode + " " + e);
                    }
                });
            }
        });
    }

    /**
     * Groups the pulled rows by conversation id, then updates only the conversations already
     * listed in the status file. Ids the file lacks are dropped, because no conversation is
     * created here.
     */
    private void storeResponses(JSONArray data) throws JSONException {
        // Within each conversation, messages keep the order in which the rows came.
        LinkedHashMap<Integer, ArrayList<ConversationDetailBean>> conversations = new LinkedHashMap<Integer, ArrayList<ConversationDetailBean>>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject row = data.getJSONObject(i);
            // getInt throws on a row without iConversationId. That ends the whole update before
            // any file is written, because grouping finishes before the writes below.
            ArrayList<ConversationDetailBean> details = conversations.get(row.getInt("iConversationId"));
            if (details == null) {
                details = new ArrayList<ConversationDetailBean>();
                conversations.put(row.getInt("iConversationId"), details);
            }
            details.add(new ConversationDetailBean(row));
        }
        IMFileUtils<ConversationDetailBean> detailUtils = new IMFileUtils<ConversationDetailBean>();
        ArrayList<ConversationStatusBean> statusList = new IMFileUtils<ConversationStatusBean>()
                .objectRead(userDirectory() + File.separator + Constants.CONVERSATION_STATUS_FILE);
        for (ConversationStatusBean conversation : statusList) {
            ArrayList<ConversationDetailBean> details = conversations.get(conversation.getConversiontId());
            if (details == null) {
                continue;
            }
            String detailPath = userDirectory() + Constants.CONVERSATION_DETAIL_DIRECTORY + conversation.getConversiontId();
            ArrayList<ConversationDetailBean> stored = detailUtils.objectRead(detailPath);
            // a conversation without new messages keeps its status, which the conversation screen may have changed
            if (stored.size() == details.size()) {
                continue;
            }
            // Example: with 1 unread, 4 stored messages of which 2 are replies, and 6 pulled
            // messages of which 3 are replies, the result is 1 + 3 - 2 = 2 unread.
            int unread = conversation.getUnreadMessageCount() + countReplies(details) - countReplies(stored);
            // The pulled list replaces the stored one whole.
            detailUtils.objectWrite(details, detailPath, false);
            // A list in the map was made for a row and got that row, so it has at least one
            // element and this index is valid.
            ConversationDetailBean last = details.get(details.size() - 1);
            // Any author other than the two support types, such as the player, leaves the
            // player-new-feedback status.
            int status = ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK;
            if (last.sAddType == Constants.FEEDBACK_AUTHOR_SUPPORT_TEAM) {
                status = ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED;
            } else if (last.sAddType == Constants.FEEDBACK_AUTHOR_SUPPORT_TEAM_AUTO) {
                status = ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO;
            }
            // The last message's time becomes the conversation's last update.
            IMFileUtils.IMFileStatusUtils.updateByConversationID(conversation.getConversiontId(), last.sLateUpdateDate, status, unread);
        }
        // Counted from the file after all updates, so unread replies left from earlier pulls also
        // trigger the message.
        if (getTotalUnreadMessageFromLocal(language) > 0 && mainHandler != null) {
            mainHandler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
        }
    }

    /**
     * Counts every message not marked as the player's own, so automatic replies count as well.
     */
    private static int countReplies(ArrayList<ConversationDetailBean> details) {
        int replies = 0;
        for (ConversationDetailBean detail : details) {
            if (detail.sAddType != Constants.FEEDBACK_AUTHOR_ME) {
                replies++;
            }
        }
        return replies;
    }

    /**
     * The unread replies of all the player's conversations, from the status file.
     */
    public int getTotalUnreadMessageFromLocal(String language) {
        int total = 0;
        // Sums the unread counts stored in the status file, so the total reflects the last pull
        // and any counts the conversation screen reset.
        for (ConversationStatusBean conversation : new IMFileUtils<ConversationStatusBean>()
                .objectRead(userDirectory() + File.separator + Constants.CONVERSATION_STATUS_FILE)) {
            total += conversation.getUnreadMessageCount();
        }
        return total;
    }
}
