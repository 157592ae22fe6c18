/*
 * IMPay makes a subclass through reflection, so it must be named com.tencent.imsdk.pay.<lowercased
 * name>.<name>PayHelper and have a no-argument constructor. The methods fall into groups: setup
 * and listeners, environment settings, and the request calls that take an IMPayRequestInfo. The
 * last group is the extend calls, each with an Object form and a real form that takes JSON text.
 */
package com.tencent.imsdk.pay.base;

import android.app.Activity;
import android.content.Intent;

import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;

import java.util.List;

/**
 * One pay channel. IMPay makes one per channel name and hands the game's calls to the current one.
 */
public abstract class IMPayBase {
	/**
	 * IMPay calls init right after construction and before either listener is set; if it throws,
	 * the channel is never registered.
	 */
	public abstract void init(Activity act, String initParam);

	public abstract void deinit();

	/**
	 * May be called again at any time with the one listener IMPay shares among all channels, or
	 * with null if the game set none.
	 */
	public abstract void setPayListener(IMPayListener li);

	public abstract void setPayListener2(IMPayListener2 li);

	public abstract void setPayExtendListener(IMPayExtendListener li);

	public abstract void setEnv(String env);

	public abstract void setReleaseIDC(String releaseIdc);

	public abstract void setDebugLog(boolean isDebug);

	public abstract void setScreenType(boolean isLandscape);

	public abstract void dispose();

	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void pay(IMPayRequestInfo info);

	public abstract void prepare(IMPayRequestInfo info);

	public abstract void prepare2(IMPayRequestInfo info, boolean needPayUpdate);

	public abstract void restorePay(String orderInfo);

	public abstract void getMp(IMPayRequestInfo info);

	public abstract void getSkuDetails(IMPayRequestInfo info);

	public abstract void payExtend(Object obj);

	public abstract void realPayExtend(String jsonStr);

	public abstract void prepareExtend(Object obj);

	public abstract void realPrepareExtend(String jsonStr);

	public abstract void prepare2Extend(Object obj, boolean needPayUpdate);

	public abstract void realPrepare2Extend(String jsonStr, boolean needPayUpdate);

	public abstract void getMpExtend(Object obj);

	public abstract void realGetMpExtend(String jsonStr);

	public abstract void getProductExtend(List<Object> requestInfoList);

	public abstract void realGetProductExtend(List<String> jsonStrList);

	public abstract String getPF(String registerChannel, String setupChannel, String chid, String IEGOpenid);
}
