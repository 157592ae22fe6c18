/*
 * Profile fields read from and written to JSON keys of the same names.
 */
package com.tencent.imsdk.user.base;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's profile as the SDK server keeps it.
 */
public class IMUserInfo extends JsonSerializable {
    @JsonProp(name = "openId")
    public String openId;

    @JsonProp(name = "nickName")
    public String nickName;

    @JsonProp(name = "gender")
    public String gender;

    @JsonProp(name = "pictureUrl")
    public String pictureUrl;

    public IMUserInfo(String json) throws JSONException {
        super(json);
    }

    /**
     * JsonSerializable builds a nested userInfo through this public JSONObject constructor, so a
     * result's profile depends on it.
     */
    public IMUserInfo(JSONObject json) throws JSONException {
        super(json);
    }
}
