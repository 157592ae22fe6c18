/*
 * Payment request data extended with a result code and message, which are tagged with the JSON
 * names "code" and "desc". JSON parsing is handed to the superclass constructors.
 */
package com.tencent.imsdk.unity.pay;

import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPayContent extends IMPayRequestInfo {
    public IMPayContent() {
    }

    public IMPayContent(JSONObject json) throws JSONException {
        super(json);
    }

    public IMPayContent(String json) throws JSONException {
        super(json);
    }

    @JsonProp(name = "code")
    public int retCode;
    @JsonProp(name = "desc")
    public String retMsg;
}
