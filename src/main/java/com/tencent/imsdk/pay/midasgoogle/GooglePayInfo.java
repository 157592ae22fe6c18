package com.tencent.imsdk.pay.midasgoogle;

import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;

/**
 * The JSON shapes of the extend calls (payExtend, getMpExtend, prepareExtend, getProductExtend) on this channel.
 */
public class GooglePayInfo {
	/** An extend request, in the billing service's own field names. */
	public static class IMMidasPayRequestInfo extends JsonSerializable {
		/**
		 * The keys differ from IMPayRequestInfo: offerId takes the place of appId.
		 */
		@JsonProp(name = "offerId")
		public String offerId;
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
		/**
		 * The key is currency_type here, not currencyType as in IMPayRequestInfo.
		 */
		@JsonProp(name = "currency_type")
		public String currency_type;
		/**
		 * The key is productid here, not productID as in IMPayRequestInfo.
		 */
		@JsonProp(name = "productid")
		public String productid;
		@JsonProp(name = "payChannel")
		public String payChannel;
		@JsonProp(name = "userExtend")
		public String userExtend;
		@JsonProp(name = "iChannel")
		public String iChannel;
		@JsonProp(name = "buyGameOrGoodsOrMonth")
		public String buyGameOrGoodsOrMonth;

		public IMMidasPayRequestInfo(String json) throws JSONException {
			super(json);
		}
	}

	/** An extend answer: the same fields as any pay answer. */
	public static class IMMidasPayResponseInfo extends IMPayResponseInfo {
	}

	/** One product asked for in getProductExtend. */
	public static class IMMidasGoogleGetProductRequestInfo extends JsonSerializable {
		@JsonProp(name = "productid")
		public String productid;

		/**
		 * Only productid is read from each product text.
		 */
		public IMMidasGoogleGetProductRequestInfo(String json) throws JSONException {
			super(json);
		}
	}
}
