package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;

/**
 * The account a login gave: who the player is on which channel, and the token for the SDK server.
 */
public class IMLoginResult extends IMResult {
    /**
     * The fields are set from the reply's keys of the same names; the int fields keep 0 when a key
     * is absent.
     */
    @JsonProp(name = "openId")
    public String openId;

    @JsonProp(name = "guidToken")
    public String guidToken;

    @JsonProp(name = "gameId")
    public int gameId;

    /**
     * channelId, not channel, is the value IMUser sends to the server as iChannel.
     */
    @JsonProp(name = "channelId")
    public int channelId;

    @JsonProp(name = "channel")
    public String channel;

    public IMLoginResult(int code) {
        super(code);
    }

    public IMLoginResult(String json) throws JSONException {
        super(json);
    }
}
