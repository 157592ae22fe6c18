/* Stand-in for the billing service's SDK: how a net request (such as "mp") answers. */
package com.tencent.midas.oversea.api;

public interface IAPMidasNetCallBack {
	void MidasNetStop(String reqType);

	void MidasNetFinish(String reqType, String result);

	void MidasNetError(String reqType, int resultCode, String resultMsg);
}
