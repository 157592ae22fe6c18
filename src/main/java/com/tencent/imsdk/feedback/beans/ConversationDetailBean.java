/*
 * Serializable bean for one message in a feedback conversation. It is filled either from JSON
 * through the JsonSerializable constructors, using the key names in the JsonProp annotations, or
 * directly through the four-argument constructor.
 */
package com.tencent.imsdk.feedback.beans;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailBean extends JsonSerializable implements Serializable {
    private static final long serialVersionUID = -4796161770182062120L;

    @JsonProp(name = "sAuthor")
    public String sAuthor;

    @JsonProp(name = "sContent")
    public String sContent;

    /**
     * The JSON key dtCreateTime is stored in the field named sLateUpdateDate.
     */
    @JsonProp(name = "dtCreateTime")
    public String sLateUpdateDate;

    @JsonProp(name = "iAddType")
    public int sAddType;

    /**
     * Unlike the other fields it carries no JsonProp annotation; the four-argument constructor
     * sets it.
     */
    public ArrayList<String> imageList;

    public ConversationDetailBean() {
    }

    public ConversationDetailBean(String jsonString) throws JSONException {
        super(jsonString);
    }

    public ConversationDetailBean(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Leaves sAddType at its default of 0.
     */
    public ConversationDetailBean(String sAuthor, String sContent,
                                  String sLateUpdateDate, ArrayList<String> imageList) {
        this.sAuthor = sAuthor;
        this.sContent = sContent;
        this.sLateUpdateDate = sLateUpdateDate;
        this.imageList = imageList;

    }

    @Override
    public String toString() {
        // sAddType and the image list appear in the text only when the list is non-null with at
        // least one entry; otherwise only author, content and time are shown.
        if (imageList != null && imageList.size() >= 1) {
            return "sAddType; " + String.valueOf(sAddType) + "sAuthor : " + sAuthor + " , sContent : " + sContent
                    + " , sLateUpdateDate : " + sLateUpdateDate + ", imageList : "
                    + imageList.toString();
        } else {
            return "sAuthor : " + sAuthor + " , sContent : " + sContent
                    + " , sLateUpdateDate : " + sLateUpdateDate;
        }
    }
}
