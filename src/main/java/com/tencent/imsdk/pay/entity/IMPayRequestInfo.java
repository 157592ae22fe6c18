package com.tencent.imsdk.pay.entity;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay request as the game sends it: who pays (account and session), where (zone, country, currency), for
 * what (product) and how (extend, a JSON text with the channel's own options).
 */
public class IMPayRequestInfo extends JsonSerializable {
	@JsonProp(name = "appId")
	public String appId;
	@JsonProp(name = "openId")
	public String openId;
	@JsonProp(name = "openKey")
	public String openKey;
	@JsonProp(name = "sessionId")
	public String sessionId;
	@JsonProp(name = "sessionType")
	public String sessionType;
	@JsonProp(name = "zoneId")
	public String zoneId;
	@JsonProp(name = "resId")
	public String resId;
	@JsonProp(name = "pf")
	public String pf;
	@JsonProp(name = "pfKey")
	public String pfKey;
	@JsonProp(name = "country")
	public String country;
	@JsonProp(name = "currencyType")
	public String currencyType;
	@JsonProp(name = "productID")
	public String productID;
	/**
	 * A JSON text kept as a string and holding the channel's own options.
	 */
	@JsonProp(name = "extend")
	public String extend;
	@JsonProp(name = "payProductType")
	public String payProductType;

	/**
	 * Leaves every field null. IMPay sends one of these with setup failure reports.
	 */
	public IMPayRequestInfo() {
	}

	public IMPayRequestInfo(JSONObject json) throws JSONException {
		super(json);
	}

	/**
	 * Throws JSONException when the text is not JSON.
	 */
	public IMPayRequestInfo(String json) throws JSONException {
		super(json);
	}
}
