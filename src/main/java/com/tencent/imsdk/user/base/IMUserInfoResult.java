package com.tencent.imsdk.user.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;

/**
 * The result of a profile get or update: the code and, on success, the profile the server holds.
 */
public class IMUserInfoResult extends IMResult {
    /**
     * Read as a nested object under "userInfo". It stays null when that key is absent or JSON
     * null.
     */
    @JsonProp(name = "userInfo")
    public IMUserInfo userInfo;

    /**
     * For results built locally, such as errors; userInfo stays null.
     */
    public IMUserInfoResult(int code, String message) {
        super(code, message);
    }

    public IMUserInfoResult(String json) throws JSONException {
        super(json);
    }
}
