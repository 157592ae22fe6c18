/*
 * Bean for the data part of an add-feedback reply, holding the conversation id read from the
 * iConversationId key; IMAddFeedbackRetBaseBean nests it under data.
 */
package com.tencent.imsdk.feedback.beans;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackReportRetBean extends JsonSerializable{

    @JsonProp(name = "iConversationId")
    public int conversationId;


    public FeedbackReportRetBean(){
    }

    public FeedbackReportRetBean(String jsonString) throws JSONException {
        super(jsonString);
    }

    public FeedbackReportRetBean(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
