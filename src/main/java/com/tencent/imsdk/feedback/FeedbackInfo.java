/*
 * Holds one player question and the game and device fields sent with it, and builds the GET
 * request URL in toString(). Each field is set through its setter before that call.
 */
package com.tencent.imsdk.feedback;

import android.net.Uri;

/**
 * One player question for the feedback server; toString() gives the GET request that sends it.
 * The question must come URL-encoded; the other fields are encoded here.
 */
public class FeedbackInfo {
    public static final String FEEDBACK_URL = "http://feedback.example/gjhkf/index.php/app/Feedback/add";

    private String gameID;
    private String openID;
    private String os;
    private String platform;
    private String question;
    private String type;
    private String version;

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Each field except the question goes through Uri.encode, so a platform of "Android 4.4"
        // is sent as "Android%204.4". The question is appended as given, last.
        return FEEDBACK_URL + "?gameid=" + Uri.encode(gameID) + "&openid=" + Uri.encode(openID) + "&os=" + Uri.encode(os)
                + "&platform=" + Uri.encode(platform) + "&type=" + Uri.encode(type) + "&version=" + Uri.encode(version)
                + "&question=" + question;
    }
}
