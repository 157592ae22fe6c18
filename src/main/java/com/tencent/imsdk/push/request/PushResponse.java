/*
 * Starts as a system error with an empty desc, and is overwritten by whichever parse method the
 * caller runs.
 */
package com.tencent.imsdk.push.request;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.framework.request.HttpRequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The push server's reply to a tag request: its code (PUSH_CODE_SUCCESS is success) and desc.
 */
public class PushResponse {
    public int code = IMErrorDef.SYSTEM;
    public String desc = "";

    public void parseSuccessResponse(int statusCode, Header[] headers, byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response, "UTF-8"));
            // A null body, bad JSON, or a missing or non-integer code all end in the catch,
            // leaving code SYSTEM with the exception text in desc; a missing desc only gives an
            // empty string.
            code = json.getInt(HttpRequestParams.PUSH_CODE);
            desc = json.optString(HttpRequestParams.PUSH_DESC);
        } catch (Exception e) {
            code = IMErrorDef.SYSTEM;
            desc = "bad reply: " + e.getMessage();
        }
    }

    public void parseFailureResponse(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        // Every failure maps to NETWORK whatever the HTTP status, and a null error prints as null.
        code = IMErrorDef.NETWORK;
        desc = "http status " + statusCode + ": " + error;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", desc=" + desc + "}";
    }
}
