/*
 * Every method is abstract, so a game's listener must implement all of them. IMPay passes the same
 * listener object to each channel it sets up, and itself calls only the two setup methods.
 */
package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * What the pay layer and its channel tell the game: setup, the steps of an order, and the answers of pay, mp
 * and sku requests.
 */
public abstract class IMPayListener {
	/**
	 * Called once for each channel that set up, so two working channels give two calls.
	 */
	public abstract void onSetUpFinishSuccess();

	/**
	 * When IMPay calls it, requestInfo is an empty IMPayRequestInfo and errorCode is
	 * IMErrorDef.NOPACKAGE.
	 */
	public abstract void onSetUpFinishFailure(IMPayRequestInfo requestInfo, String errorMsg, int errorCode);

	public abstract void onOrderFinishSuccess(IMPayRequestInfo requestInfo);

	public abstract void onOrderFinishFailuer(IMPayRequestInfo requestInfo, String errorMsg, int errorCode);

	public abstract void onDeliverFinishSuccess(IMPayRequestInfo requestInfo);

	public abstract void onDeliverFinishFailuer(IMPayRequestInfo requestInfo, String errorMsg, int errorCode);

	public abstract void onPurchaseFinishSuccess(IMPayRequestInfo requestInfo);

	public abstract void onPurchaseFinishFailuer(IMPayRequestInfo requestInfo, String errorMsg, int errorCode);

	public abstract void onPayCallBack(IMPayResponseInfo info);

	public abstract void onGetMpCallBack(IMPayResponseInfo info);

	public abstract void onGetSkuCallBack(IMPayResponseInfo info);

	public abstract void onRestoreFinishFailue(String retStr, int retCode);

	public abstract void onLoginExpiry();

	public abstract void onQueryProductInfoFailure(IMPayRequestInfo requestInfo);

	public abstract void onNetWorkError(IMPayRequestInfo requestInfo, int errorCode);
}
