/*
 * Carries an IMResult plus a ticket string, and each constructor only forwards its arguments to
 * the matching IMResult constructor.
 */
package com.tencent.imsdk.webview.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTicketResult extends IMResult
{
    /**
     * Tagged with the JSON property name sTicket, which differs from the field name.
     */
    @JsonProp(name = "sTicket")
    public String ticket;

    public IMTicketResult() {
    }

    public IMTicketResult(int code) {
        super(code);
    }

    public IMTicketResult(int code, String message) {
        super(code, message);
    }

    /**
     * Any JSONException thrown by the parent constructor reaches the caller.
     */
    public IMTicketResult(String data) throws JSONException {
        super(data);
    }

    public IMTicketResult(JSONObject data) throws JSONException {
        super(data);
    }
}
