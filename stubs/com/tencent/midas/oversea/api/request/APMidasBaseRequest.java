/* Stand-in for the billing service's SDK: what every request carries (account, session, zone, product). */
package com.tencent.midas.oversea.api.request;

public class APMidasBaseRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public int resId;
	public String pf;
	public String pfKey;
	public String country;
	public String currency_type;
	public final MpInfo mpInfo = new MpInfo();

	/** The pay channel and product the request is for. */
	public static class MpInfo {
		public String payChannel;
		public String productid;
	}
}
