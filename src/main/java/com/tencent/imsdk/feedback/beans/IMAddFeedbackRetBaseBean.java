/*
 * Top-level reply envelope: a numeric code, a message and a nested FeedbackReportRetBean under the
 * data key, each mapped by its JsonProp name.
 */
package com.tencent.imsdk.feedback.beans;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMAddFeedbackRetBaseBean extends JsonSerializable {


    @JsonProp(name = "code")
    public int code;

    @JsonProp(name = "msg")
    public String msg;

    /**
     * Stays null when the object comes from the no-argument constructor.
     */
    @JsonProp(name = "data")
    public FeedbackReportRetBean data;

    public IMAddFeedbackRetBaseBean(){

    }

    public IMAddFeedbackRetBaseBean(String jsonString) throws JSONException {
        super(jsonString);
    }

    public IMAddFeedbackRetBaseBean(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }


}
