/* Stand-in for the billing service's SDK: updates of earlier orders after a prepare. */
package com.tencent.midas.oversea.api;

public interface IAPPayUpdateCallBack {
	void onUpdate(int retCode, String info);
}
