/*
 * Stand-in for the billing service's SDK. There is no billing here: every purchase answers unpaid, and every
 * product or price query answers that nothing is for sale. A purchase for an account that is not the one logged in
 * to the SDK answers that a login is needed. Only a test's own call (setTestPayAnswer, setTestProductInfoAnswer)
 * makes the next answer another one. Each call it takes is logged under the tag "Billing".
 */
package com.tencent.midas.oversea.api;

import android.app.Activity;
import android.util.Log;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.midas.oversea.api.request.APMidasBaseRequest;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.IProductInfoCallback;

import java.util.List;

public class APMidasPayAPI {
	public static final String TAG = "Billing";
	private static final APMidasPayAPI instance = new APMidasPayAPI();
	private static APMidasResponse testPayAnswer;
	private static String testProductInfoAnswer;

	public static APMidasPayAPI singleton() {
		return instance;
	}

	/** For tests only: the next purchase answers this instead of unpaid. */
	public static synchronized void setTestPayAnswer(APMidasResponse response) {
		testPayAnswer = response;
	}

	/** For tests only: the next product query answers this text instead of an empty product list. */
	public static synchronized void setTestProductInfoAnswer(String resp) {
		testProductInfoAnswer = resp;
	}

	public void init(Activity activity) {
		Log.i(TAG, "init");
	}

	/** Prepares for the account the request names. */
	public void init(Activity activity, APMidasGameRequest request) {
		Log.i(TAG, "prepare offerId " + request.offerId + " openId " + request.openId);
	}

	/** No order waits for an update here, so the update callback is never called. */
	public void init(Activity activity, APMidasGameRequest request, boolean needPayUpdate, IAPPayUpdateCallBack callBack) {
		init(activity, request);
	}

	public void deinit() {
		Log.i(TAG, "deinit");
	}

	public void setEnv(String env) {
		Log.i(TAG, "setEnv " + env);
	}

	public void setReleaseIDC(String idc) {
		Log.i(TAG, "setReleaseIDC " + idc);
	}

	public void setLogEnable(boolean enable) {
		Log.i(TAG, "setLogEnable " + enable);
	}

	public void setScreenType(int screenType) {
		Log.i(TAG, "setScreenType " + screenType);
	}

	public void pay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
		Log.i(TAG, "pay " + request.getClass().getSimpleName() + " product " + request.mpInfo.productid + " channel " + request.mpInfo.payChannel);
		IMLoginResult login = IMSDKApi.Login.getLoginResult();
		if (login.retCode != IMErrorDef.SUCCESS || request.openId == null || !request.openId.equals(login.openId)) {
			callBack.MidasPayNeedLogin();
			return;
		}
		APMidasResponse response;
		synchronized (APMidasPayAPI.class) {
			response = testPayAnswer;
			testPayAnswer = null;
		}
		if (response == null) {
			response = new APMidasResponse();
			response.resultCode = 2;
			response.resultMsg = "not paid";
			response.billno = "";
			response.payChannel = request.mpInfo.payChannel;
			response.payState = -1;
			response.provideState = -1;
		}
		callBack.MidasPayCallBack(response);
	}

	/** The "mp" request: the products and offers for sale, none here. */
	public void net(String reqType, Activity activity, APMidasGameRequest request, IAPMidasNetCallBack callBack) {
		Log.i(TAG, "net " + reqType + " offerId " + request.offerId);
		callBack.MidasNetFinish(reqType, "{\"ret\":0,\"product_list\":[]}");
	}

	/** Prices of the products asked for: none of them is for sale here. */
	public static void getProductInfo(String channel, List<String> productIds, IProductInfoCallback callback) {
		Log.i(TAG, "getProductInfo " + channel + " " + productIds);
		String resp;
		synchronized (APMidasPayAPI.class) {
			resp = testProductInfoAnswer;
			testProductInfoAnswer = null;
		}
		callback.onProductInfoResp(resp != null ? resp : "{\"ret\":0,\"productInfo\":[]}");
	}
}
