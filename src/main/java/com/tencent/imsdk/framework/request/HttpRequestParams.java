/*
 * Gathers, as static constants, field names used in HTTP exchanges plus the form content type.
 * They are grouped by area: common app and device fields, notices, ads, push and webview. The
 * class has no state or methods.
 */
package com.tencent.imsdk.framework.request;

public class HttpRequestParams {

    /**
     * Standard MIME type for form bodies, which encode fields as key=value pairs joined by & with
     * reserved characters percent-escaped.
     */
    public final static String HTTP_REQ_CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Common app, user and device field names, declared ahead of the notice, ad, push and webview
     * groups.
     */
    public final static String APP_ID = "appid";
    public final static String GAME_VERSION = "gameVersion";
    public final static String OPEN_ID = "openid";
    public final static String DEVICE_TOKEN = "";
    public final static String APN = "apn";
    public final static String RESOLUTION = "resolution";
    public final static String OS_VERSION = "osVersion";
    public final static String PLATFORM_ID = "2";
    public final static String MSDK_VERSION = "msdkVersion";
    public final static String PROTOCOL_VERSION = "protocolVer";

    /**
     * Holds the same string as NOTICE_INVALID_ID below, so both names refer to one field.
     */
    public final static String NOTICE_INVALID_LIST = "invalidMsgid";
    public final static String NOTICE_SCREEN_DIR = "screenDir";
    public final static String NOTICE_SCREEN_DPI = "screenDpi";
    public final static String TRADEMARK = "tradeMark";
    public final static String OS = "os";

    /**
     * Notice fields: identity, title, content, pictures with their hash, links, scene and the
     * send, start, end and last times.
     */
    public final static String NOTICE_TYPE = "noticeType";
    public final static String NOTICE_VERSION = "noticeVersion";
    public final static String NOTICE_LIST = "list";
    public final static String NOTICE_INVALID_ID = "invalidMsgid";
    public final static String NOTICE_ID = "msgid";
    public final static String NOTICE_TITLE = "title";
    public final static String NOTICE_CONTENT = "msgContent";
    public final static String NOTICE_PIC_LIST = "picUrlList";
    public final static String NOTICE_PIC_HASH = "hashValue";
    public final static String NOTICE_URL = "msgUrl";
    public final static String NOTICE_PIC_URL = "picUrl";
    public final static String NOTICE_CONTENT_TYPE = "contentType";
    public final static String NOTICE_CONTENT_WEB_URL = "contentUrl";
    public final static String NOTICE_SCENE = "scene";
    public final static String NOTICE_SEND_TIME = "sendTime";
    public final static String NOTICE_START_TIME = "beginTime";
    public final static String NOTICE_END_TIME = "endTime";
    public final static String NOTICE_LAST_TIME = "lastTime";

    public final static String NOTICE_RET = "ret";

    /**
     * Ad fields: the info list key plus per-ad id, type and jump URL.
     */
    public final static String AD_ADINFO_LIST = "adInfoList";
    public final static String AD_ID = "adid";
    public final static String AD_TYPE = "adType";
    public final static String AD_JUMP_URL = "jumpUrl";

    /**
     * Ad position fields: the position list key, material and position ids, the ad ids for a
     * position, its URL, loop time, timestamp and ad version.
     */
    public final static String AD_ADPOSINFO_LIST = "adPosList";
    public final static String MAT_ID = "matid";
    public final static String AD_POS_ID = "posid";
    public final static String AD_POS_ADS = "adids";
    public final static String AD_POS_URL = "adUrl";
    public final static String AD_POS_LOOP_TIME = "pLooptime";
    public final static String AD_TIME_STAMP = "timestamp";
    public final static String AD_VERSION = "adVersion";


    /**
     * Push fields; keys are case-sensitive literals, so a new field must copy the exact spelling,
     * including its lowercase prefix.
     */
    public static final String PUSH_CODE = "code";
    public static final String PUSH_ACCOUNT_TYPE = "accountType";
    public static final String PUSH_DESC = "desc";
    public static final String PUSH_GAME_ID = "iGameId";
    public static final String PUSH_PLATFORM_ID = "iPlatform";
    public static final String PUSH_CHANNEL_ID = "iChannel";
    public static final String PUSH_OPENID = "iOpenid";
    public static final String PUSH_INNER_TOKEN = "sInnerToken";
    public static final String PUSH_VALID_KEY = "sValidKey";

    /**
     * More push fields, for account, token, mid, access id and device id.
     */
    public final static String PUSH_XG_ACCOUNT = "sAccount";
    public final static String PUSH_XG_TOKEN = "sToken";
    public final static String PUSH_XG_ID = "mid";
    public final static String PUSH_XG_ACCESS_ID = "iAccessId";
    public final static String PUSH_XG_DEVICE_ID = "sDeviceId";

    public final static String PUSH_TAG = "sTags";
    public final static String PUSH_REQUEST_TYPE = "rptType";

    /**
     * An int value, 1, unlike the String key names around it.
     */
    public static final int PUSH_CODE_SUCCESS = 1;

    /**
     * The webview keys repeat the push keys' strings, with sTicket in place of accountType, so the
     * two groups use the same field names wherever they overlap.
     */
    public static final String WEBVIEW_CODE = "code";
    public static final String WEBVIEW_DESC = "desc";
    public static final String WEBVIEW_GAME_ID = "iGameId";
    public static final String WEBVIEW_PLATFORM_ID = "iPlatform";
    public static final String WEBVIEW_CHANNEL_ID = "iChannel";
    public static final String WEBVIEW_OPENID = "iOpenid";
    public static final String WEBVIEW_TICKET = "sTicket";
    public static final String WEBVIEW_INNER_TOKEN = "sInnerToken";
    public static final String WEBVIEW_VALID_KEY = "sValidKey";

    public static final int WEBVIEW_CODE_SUCCESS = 1;
}
