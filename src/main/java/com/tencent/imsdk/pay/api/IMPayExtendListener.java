package com.tencent.imsdk.pay.api;

import java.util.List;

/**
 * The listener of the extend calls. Every one takes the pay answer and login expiry; the others are for the
 * calls that answer them, and do nothing unless overridden.
 */
public abstract class IMPayExtendListener {
	/**
	 * IMPay hands this listener to every channel already set up and to each one set up later.
	 */
	public abstract void onLoginExpiry();

	public abstract void onPayCallBack(Object retObject);

	public void onGetMpCallBack(Object retObject) {
	}

	public void onGetProductCallBack(int retCode, String retMsg, List<Object> skuDetailList) {
	}

	public void onPayUpdateCallBack(int retCode, String info) {
	}
}
