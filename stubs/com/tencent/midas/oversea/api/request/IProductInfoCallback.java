/* Stand-in for the billing service's SDK: the answer to a price query, as JSON text. */
package com.tencent.midas.oversea.api.request;

public interface IProductInfoCallback {
	void onProductInfoResp(String resp);
}
