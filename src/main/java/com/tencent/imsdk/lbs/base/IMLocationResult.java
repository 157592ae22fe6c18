/*
 * Hands the reply text to IMResult's constructor, which may throw JSONException. The three
 * JsonProp keys, iLongitute included, must match the reply's spelling exactly, and their values
 * are kept as strings.
 */
package com.tencent.imsdk.lbs.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;

/**
 * The SDK server's reply to a location info request.
 */
public class IMLocationResult extends IMResult {
    @JsonProp(name = "iTypeTag")
    public String iTypeTag;

    @JsonProp(name = "iLongitute")
    public String iLongitute;

    @JsonProp(name = "iLatitude")
    public String iLatitude;

    public IMLocationResult(String json) throws JSONException {
        super(json);
    }
}
