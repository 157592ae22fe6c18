/*
 * Serializable holder for the summary of one feedback conversation: its id, status code, title,
 * last-update times, category and unread count. Three constructors cover different sets of fields,
 * and getters and setters expose every field. The string constants name keys and the int constants
 * name status values, and the class itself reads none of them.
 */
package com.tencent.imsdk.feedback.beans;

import java.io.Serializable;

public class ConversationStatusBean implements Serializable {
    private static final long serialVersionUID = -8517747205522873955L;
    public static final String CONVERSATION_ID = "consaid";
    public static final String IS_NEW_CONVERSATION_ID = "new_consaid";
    public static final String TIME = "time";
    public static final String STATUS = "status";
    public static final String TITLE = "title";
    public static final String CONVERSATION_TITLE = "consaTitle";
    public static final String IMAGE_LIST = "image_list";
    public static final String CONVERSTAION_INFO = "conversation_instance";
    /**
     * Status codes are 0 for ended by supporter, 1 for supporter replied, 3 for an automatic
     * supporter reply and 2 for new player feedback; they are declared out of numeric order, so
     * match on the value, not the position.
     */
    public static final int STATUS_END_SUPPORTER = 0;
    public static final int STATUS_SUPPORTER_HAVE_REPLIED = 1;
    public static final int STATUS_SUPPORTER_HAVE_REPLIED_AUTO = 3;
    public static final int STATUS_PLAYER_NEW_FEEDBACK = 2;
    private int conversiontId;
    private int status;
    private String title;
    private String lastUpdate;
    /**
     * Starts as an empty string, and unreadMessageCount starts at 0, so toString prints null for
     * this field only if a constructor or setter passes null.
     */
    private String lastUpdateSupportTeam = "";
    private int unreadMessageCount = 0;

    private int feedbackCategoryId;


    /**
     * Reassigns the same defaults that the field initializers already give; every other field
     * stays at 0 or null.
     */
    public ConversationStatusBean() {
        lastUpdateSupportTeam = "";
        unreadMessageCount = 0;
    }

    /**
     * Sets all seven fields; a null lastUpdateSupportTeam passed here replaces the empty default.
     */
    public ConversationStatusBean(int conversiontId, int status,
                                  String title, String lastUpdate, int feedbackCategoryId, int unreadMessageCount, String lastUpdateSupportTeam) {
        this.conversiontId = conversiontId;
        this.status = status;
        this.title = title;
        this.lastUpdate = lastUpdate;
        this.feedbackCategoryId = feedbackCategoryId;
        this.unreadMessageCount = unreadMessageCount;
        this.lastUpdateSupportTeam = lastUpdateSupportTeam;
    }

    /**
     * Sets unreadMessageCount to 0 explicitly and leaves lastUpdateSupportTeam at its empty-string
     * initializer.
     */
    public ConversationStatusBean(int conversiontId, int status,
                                  String title, String lastUpdate, int feedbackCategoryId) {
        this.conversiontId = conversiontId;
        this.status = status;
        this.title = title;
        this.lastUpdate = lastUpdate;
        this.feedbackCategoryId = feedbackCategoryId;
        this.unreadMessageCount = 0;
    }

    /**
     * Like the five-argument form but with an unread count given by the caller;
     * lastUpdateSupportTeam keeps its empty default.
     */
    public ConversationStatusBean(int conversiontId, int status,
                                  String title, String lastUpdate, int feedbackCategoryId, int unreadMessageCount) {
        this.conversiontId = conversiontId;
        this.status = status;
        this.title = title;
        this.lastUpdate = lastUpdate;
        this.feedbackCategoryId = feedbackCategoryId;
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getConversiontId() {
        return this.conversiontId;
    }

    public void setConversiontId(int conversiontId) {
        this.conversiontId = conversiontId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Lists all seven fields on one line, for example "sConversiontId : 5 , Status : 1 , Title :
     * ...", using the stored values as they are.
     */
    @Override
    public String toString() {
        return "sConversiontId : " + conversiontId + " , Status : " + status + " , Title : " + title + " , LastUpdate : " + lastUpdate + " , lastUpdateSupportTeam : " + lastUpdateSupportTeam + " , feedbackCategoryId : " + feedbackCategoryId + " , unreadMessageCount : " + unreadMessageCount;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastUpdateSupportTeam() {
        return this.lastUpdateSupportTeam;
    }

    public void setLastUpdateSupportTeam(String lastUpdateSupportTeam) {
        this.lastUpdateSupportTeam = lastUpdateSupportTeam;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getFeedbackCategoryId() {
        return feedbackCategoryId;
    }

    public void setFeedbackCategoryId(int feedbackCategoryId) {
        this.feedbackCategoryId = feedbackCategoryId;
    }


}
