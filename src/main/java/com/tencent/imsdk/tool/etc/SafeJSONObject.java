package com.tencent.imsdk.tool.etc;

import org.json.JSONObject;

/**
 * The JSON body type of HttpRequest.getBody().
 */
public class SafeJSONObject extends JSONObject {
}
