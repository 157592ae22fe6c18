package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * The second pay listener a channel may hold: the channel's answers, and the updates that prepare2 asks for.
 */
public abstract class IMPayListener2 {
	/**
	 * IMPay does not pass this listener on. A channel gets it through IMPayBase.setPayListener2.
	 */
	public abstract void onLoginExpiry();

	public abstract void onPayCallBack(IMPayResponseInfo info);

	public abstract void onGetMpCallBack(IMPayResponseInfo info);

	public abstract void onGetSkuCallBack(IMPayResponseInfo info);

	public abstract void onPayUpdateCallBack(int retCode, String info);
}
