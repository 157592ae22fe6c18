/*
 * Holds the fields of a feedback request with getters and setters, and builds the form parameters
 * for a feedback upload. buildSendFeedbackRequestParams is static and takes the user, device and
 * game values from static fields of IMFeedbackHttp, not from an instance of this class. The title,
 * content, category, conversation id, new-or-old flag and add type come from its arguments. Every
 * number is sent as a decimal string.
 */
package com.tencent.imsdk.feedback;

import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.tool.etc.IMLogger;

public class IMFeedbackRequestInfo {
    // 上传地址
    public static final String upUrl = "http://feedback.example/gjhkf/index.php/app/Conversation/add";

    // 游戏id
    private int iAppId;

    // 用户帐号id
    private String sOpenId;

    // 区服
    private String sArea;

    // 角色
    private String sCharacter;

    // 国家
    private String sCountry;

    // 语言
    private String sLanguage;

    // 平台
    private String sPlatform;

    // 游戏版本
    private String sVersion;

    // 渠道
    private String sChannel;

    // 申诉分类
    private int iFeedbackCategory;

    // 申诉主题
    private String sFeedbackTitle;

    // 申诉内容
    private String sFeedbackContent;

    // 手机机型
    private String sDevice;

    // 手机系统
    private String sOS;

    // 玩家IP
    private String sClientIp;

    /**
     * Sets each String field to its own field name as text, with sClientIp getting "sClientIP",
     * and sets both ints to 0. It is declared void, so it runs only when called by name, not when
     * the object is constructed.
     */
    public void IMFeedbackManager()
    {
        iAppId = 0;                                              // 游戏id
        sOpenId = "sOpenId";                        // 用户帐号id
        sArea = "sArea";                              // 区服
        sCharacter = "sCharacter";                 // 角色
        sCountry = "sCountry";                       // 国家
        sLanguage = "sLanguage";             // 语言
        sPlatform = "sPlatform";                       // 平台
        sVersion = "sVersion";                            // 游戏版本
        sChannel = "sChannel";                       // 渠道
        iFeedbackCategory = 0;                           // 申诉分类
        sFeedbackTitle = "sFeedbackTitle";                   // 申诉主题
        sFeedbackContent = "sFeedbackContent";                     // 申诉内容
        sDevice = "sDevice";                             // 手机机型
        sOS = "sOS";                                  // 手机系统
        sClientIp = "sClientIP";
    }

    /**
     * Plain setter and getter pairs. None of them checks its input, and a null String is stored as
     * given.
     */
    public void setIAppId( int appId ){ this.iAppId = appId; }
    public int getIAppId(){ return this.iAppId; }

    public void setSOpenId( String openId ){ this.sOpenId = openId; }
    public String getSOpenId(){ return this.sOpenId; }

    public void setSArea( String area ){ this.sArea = area; }
    public String getSArea(){ return this.sArea; }

    public void setSCharacter( String character ){ this.sCharacter = character; }
    public String getSCharacter(){ return this.sCharacter; }

    public void setSCountry( String country ){ this.sCountry = country; }
    public String getSCountry(){ return this.sCountry; }

    public void setSLanguage( String language ){ this.sLanguage = language; }
    public String getSLanguage(){ return this.sLanguage; }

    public void setSPlatform( String platform ){ this.sPlatform = platform; }
    public String getSPlatform(){ return this.sPlatform; }

    public void setSVersion( String version ){ this.sVersion = version; }
    public String getSVersion(){ return this.sVersion; }

    public void setSChannel( String channel ){ this.sChannel = channel; }
    public String getSChannel(){ return this.sChannel; }

    public void setIFeedbackCategory( int feedbackCategory ){ this.iFeedbackCategory = feedbackCategory; }
    public int getIFeedbackCategory(){ return this.iFeedbackCategory; }

    public void setSFeedbackTitle( String feedbackTitle ){ this.sFeedbackTitle = feedbackTitle; }
    public String getSFeedbackTitle(){ return this.sFeedbackTitle; }

    public void setSFeedbackContent( String feedbackContent ){ this.sFeedbackContent = feedbackContent; }
    public String getSFeedbackContent(){ return this.sFeedbackContent; }

    public void setSDevice( String device ){ this.sDevice = device; }
    public String getSDevice(){ return this.sDevice; }

    public void setSOS( String os ){ this.sOS = os; }
    public String getSOS(){ return this.sOS; }

    public void setSClientIp( String clientIp ){this.sClientIp = clientIp;}
    public String getSClientIp(){return this.sClientIp;}

    /**
     * Builds the upload form. Being static, it never reads the instance fields above.
     */
    public static RequestParams buildSendFeedbackRequestParams(String title, String content, int categoryId
            , int conversatinId, int newOrOld, int addType){
        RequestParams params = new RequestParams();
        // The game id and openId come from IMFeedbackHttp's statics, so they must be set before
        // this call. A gameId of 12 is sent as "12".
        params.add("iAppId", String.valueOf(IMFeedbackHttp.gameId));
        params.add("sOpenId", IMFeedbackHttp.openId);
        params.add("sArea", IMFeedbackHttp.sArea);
        params.add("sCharacter", IMFeedbackHttp.sCharacter);
        params.add("sCountry", IMFeedbackHttp.sCountry);
        params.add("sLanguage", IMFeedbackHttp.language);
        params.add("sPlatform", IMFeedbackHttp.platform);
        params.add("sDevice", IMFeedbackHttp.sDevice);
        params.add("sOS", IMFeedbackHttp.sOS);
        params.add("sVersion", IMFeedbackHttp.version);
        params.add("sChannel", IMFeedbackHttp.channel);
        // The caller-supplied fields start here. categoryId and the ints below go through
        // String.valueOf, so a conversatinId of 0 becomes "0".
        params.add("iFeedbackCategory", String.valueOf(categoryId));
        params.add("sFeedbackTitle", title);
        params.add("sFeedbackContent", content);

        // Both values are sent exactly as passed, with no range check.
        params.add("iNewOrOld", String.valueOf(newOrOld));
        params.add("iConversationId", String.valueOf(conversatinId));


        // addType is passed through unchanged as a decimal string.
        params.add("iAddType", String.valueOf(addType));

        // Logs the full parameter set at debug level, including the title and content.
        IMLogger.d(params.toString());
        return params;
    }

}
