package com.tencent.imsdk.lbs.base;

import com.tencent.imsdk.IMResult;

import org.json.JSONException;

/**
 * The SDK server's reply to a location info request.
 */
public class IMLocationResult extends IMResult {
    public IMLocationResult(String json) throws JSONException {
        super(json);
    }
}
