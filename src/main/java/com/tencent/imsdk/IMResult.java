/*
 * Result code and message, which JsonSerializable fills from JSON or writes to it under the keys
 * retCode and retMsg.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result: its code (an IMErrorDef value) and message.
 */
public class IMResult extends JsonSerializable {
    @JsonProp(name = "retCode")
    public int retCode;

    @JsonProp(name = "retMsg")
    public String retMsg;

    public IMResult() {
    }

    /**
     * Example: new IMResult(IMErrorDef.NETWORK) gives retCode 4 and retMsg "NETWORK".
     */
    public IMResult(int code) {
        this(code, IMErrorDef.getErrorString(code));
    }

    public IMResult(int code, String message) {
        retCode = code;
        retMsg = message;
    }

    public IMResult(String json) throws JSONException {
        super(json);
    }

    public IMResult(JSONObject json) throws JSONException {
        super(json);
    }
}
