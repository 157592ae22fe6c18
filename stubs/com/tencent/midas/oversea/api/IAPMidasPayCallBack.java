/* Stand-in for the billing service's SDK: how a purchase answers. */
package com.tencent.midas.oversea.api;

public interface IAPMidasPayCallBack {
	void MidasPayNeedLogin();

	void MidasPayCallBack(APMidasResponse response);
}
