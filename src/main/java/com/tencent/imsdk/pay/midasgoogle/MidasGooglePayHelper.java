/*
 * Connects the IMPayBase pay interface to the APMidasPayAPI singleton. init stores the Activity
 * that later calls rely on. The plain entry points turn an IMPayRequestInfo into an
 * APMidasGameRequest or APMidasGoodsRequest, while the Extend entry points first parse a JSON
 * string into GooglePayInfo objects. Asynchronous results arrive in anonymous callbacks, which map
 * them to response objects and pass them to whichever of listener, listener2 and extendListener
 * are set. Entry methods write shared fields that the converters read later: mtaEventID,
 * buyGameOrGoodsOrMonth and mPayChannel.
 */
package com.tencent.imsdk.pay.midasgoogle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.json.JsonSerializable;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.IAPMidasNetCallBack;
import com.tencent.midas.oversea.api.IAPMidasPayCallBack;
import com.tencent.midas.oversea.api.IAPPayUpdateCallBack;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;
import com.tencent.midas.oversea.api.request.IProductInfoCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks read the listener fields when they fire, not when the request is made, so the listener
 * in place at that moment receives the result. Most entry points open an IMInnerStat event with
 * beginEvent and end it with endEvent inside a callback.
 */
public class MidasGooglePayHelper extends IMPayBase {
	/**
	 * Receives pay, login-expiry, mp and sku results from the non-extend entry points; while it is
	 * null those results reach only the other listeners.
	 */
	private IMPayListener listener = null;
	/**
	 * Gets the same results as listener, each from its own converted object, and is also told of
	 * pay updates by prepare2 and realPrepare2Extend, which skip listener.
	 */
	private IMPayListener2 listener2 = null;
	/**
	 * Sole target of the Extend entry points' results; getSkuDetails and both prepare2 update
	 * callbacks also report to it.
	 */
	private IMPayExtendListener extendListener = null;
	/**
	 * Set by init. pay, getMp, getSkuDetails and setReleaseIDC return early while it is null, and
	 * the converters call getResources and getPackageName on it.
	 */
	private Activity activity = null;
	/**
	 * Written at the start of entry methods: 11 by prepare, 21 by pay, 22 by realPayExtend, 31 by
	 * getMp, 32 by realGetMpExtend, 41 by getSkuDetails and 42 by realGetProductExtend. The
	 * converters read it to decide whether to track the "check parameter" step. The
	 * IMPayRequestInfo converters track it for 21, 31 and 41, and the extend converters for 22 and
	 * 32.
	 */
	private int mtaEventID = 0;
	/**
	 * Rewritten by parserExtendInfo on every pay call that reaches it and read immediately
	 * afterwards. Only a case-insensitive "Goods" selects the goods request.
	 */
	private String buyGameOrGoodsOrMonth = "game";
	// 自有系统支持的扩展是否展示所有类型支付渠道
	private String mPayChannel = "gwallet";

	/**
	 * First argument of every beginEvent call in this class.
	 */
	private static final String INNER_STAT_EVENT_ID = "pay_midasgoogle";

	@Override
	public void init(Activity act, String initParam) {
		do {
			if (act != null) {
				IMInnerStat.getInstance().initialize(act);
				IMInnerStat.getInstance().setVersion("iMSDK_Android_MidasGoogle_V1.6.3");
			}
			activity = act;
			APMidasPayAPI.singleton().init(activity);
		} while (false);
	}

	@Override
	public void setPayListener(IMPayListener li) {
		listener = li;
	}

	@Override
	public void setEnv(String env) {
		IMLogger.d("setEnv" + env + " start");
		APMidasPayAPI.singleton().setEnv(env);
		IMLogger.d("setEnv" + env + " end");
	}

	@Override
	public void pay(IMPayRequestInfo info) {
		IMLogger.d("googleplay IMPayRequestInfo start");
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "pay", "success", null);
		// Set before the converter runs, because the converter reads mtaEventID to decide whether
		// to track the parameter check.
		mtaEventID = 21;
		do {
			if (activity == null) {
				IMLogger.e("activity is null,pls check init");
				break;
			}

			if (info == null) {
				IMLogger.d("info is null");
				break;
			}

			//mta-
			IMInnerStat.getInstance().trackEvent("check environment", "success", null);

			// Must run before the branch below, because the branch reads the field this call
			// rewrites. For example, extend {"buyGameOrGoodsOrMonth":"goods"} selects the goods
			// path, and {"buyGameOrGoodsOrMonth":"month"} falls to the game path.
			parserExtendInfo(info);

			// An empty extend makes the request a game purchase, whatever the previous request
			// chose.
			if (!TextUtils.isEmpty(buyGameOrGoodsOrMonth) && buyGameOrGoodsOrMonth.equalsIgnoreCase("Goods")) {
				// Both branches register identical callbacks. The response is converted once per
				// listener, so listener and listener2 each receive their own IMPayResponseInfo.
				APMidasPayAPI.singleton().pay(activity,
						changeIMPayRequestInfoToAPMidasGoodsRequest(info), new IAPMidasPayCallBack() {
							@Override
							public void MidasPayNeedLogin() {
								//mta-回调
								IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

								if (listener != null) {
									listener.onLoginExpiry();
								}
								if (listener2 != null) {
									listener2.onLoginExpiry();
								}

								//mta-结束
								IMInnerStat.getInstance().endEvent("success", null);
							}

							@Override
							public void MidasPayCallBack(com.tencent.midas.oversea.api.APMidasResponse response) {
								//mta-回调
								IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

								if (listener != null) {
									listener.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
								}
								if (listener2 != null) {
									listener2.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
								}

								//mta-结束
								IMInnerStat.getInstance().endEvent("success", null);
							}
						});
			} else {
				// Any value other than "Goods" lands here, including "", "game", "month" and the
				// "" that a non-JSON extend produces.
				APMidasPayAPI.singleton().pay(activity,
						changeIMPayRequestInfoToAPMidasGameRequest(info), new IAPMidasPayCallBack() {
					@Override
					public void MidasPayNeedLogin() {
						//mta-回调
						IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

						if (listener != null) {
							listener.onLoginExpiry();
						}
						if (listener2 != null) {
							listener2.onLoginExpiry();
						}

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
					}

					@Override
					public void MidasPayCallBack(com.tencent.midas.oversea.api.APMidasResponse response) {
						//mta-回调
						IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

						if (listener != null) {
							listener.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
						}
						if (listener2 != null) {
							listener2.onPayCallBack(changeAPMidasResponseToIMPayResponseInfo(response));
						}

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
					}
										});
			}
		} while (false);
	}

	private void parserExtendInfo(IMPayRequestInfo info) {
		// A non-empty extend that is not JSON, or that lacks the field, yields "" through
		// parseFromjson, and pay treats "" as a game purchase just like the "game" set above.
		IMLogger.d("parserExtendInfo start");
		do {
			// An empty extend resets the choice to "game".
			if (TextUtils.isEmpty(info.extend)) {
				buyGameOrGoodsOrMonth = "game";
				break;
			}

			buyGameOrGoodsOrMonth = parseFromjson(info.extend, "buyGameOrGoodsOrMonth");
		} while (false);
		IMLogger.d("parserExtendInfo end And buyGameOrGoodsOrMonth:" + buyGameOrGoodsOrMonth);
	}

	private APMidasGameRequest changeIMPayRequestInfoToAPMidasGameRequest(IMPayRequestInfo payInfo) {
		// Copies the shared fields of an IMPayRequestInfo into a new game request. Any exception
		// is logged and the partly filled request is still returned, so fields after the failing
		// step keep their defaults. For example, a null activity stops the copy at the
		// getIdentifier step.
		APMidasGameRequest game = new APMidasGameRequest();

		try {
			game.offerId = payInfo.appId;
			game.openId = payInfo.openId;
			game.openKey = payInfo.openKey;
			game.sessionId = payInfo.sessionId;
			game.sessionType = payInfo.sessionType;
			game.zoneId = payInfo.zoneId;
			// getIdentifier returns 0 when no drawable has the name given in resId; in that case
			// the request keeps its own default resId.
			int drawableId = activity.getResources().getIdentifier(payInfo.resId, "drawable", activity.getPackageName());
			if (drawableId != 0) {
				game.resId = drawableId;
			}
			game.pf = payInfo.pf;
			game.country = payInfo.country;
			game.currency_type = payInfo.currencyType;
			game.pfKey  = payInfo.pfKey;
			// Defaults to "gwallet", and productid is only overwritten when the request supplies a
			// non-empty one.
			game.mpInfo.payChannel = "gwallet";

			String tempProductId = payInfo.productID;
			if (!TextUtils.isEmpty(tempProductId)) {
				game.mpInfo.productid = tempProductId;
			}

			// showChannel is compared case-insensitively. For example, extend
			// {"showChannel":"ALL"} clears both payChannel and productid to "". A missing field or
			// a non-JSON extend gives "" and keeps the defaults set above.
			String showChannel = parseFromjson(payInfo.extend, "showChannel");
			if (!TextUtils.isEmpty(showChannel) && showChannel.equalsIgnoreCase("all")) {
				game.mpInfo.payChannel = "";
				game.mpInfo.productid = "";
			}

			IMLogger.d("offerId:" + game.offerId);
			IMLogger.d("openId:" + game.openId);
			// Key-like values go through maskSecret, so the log shows only whether they are set.
			IMLogger.d("openKey:" + maskSecret(game.openKey));
			IMLogger.d("sessionId:" + game.sessionId);
			IMLogger.d("sessionType:" + game.sessionType);
			IMLogger.d("zoneId:" + game.zoneId);
			IMLogger.d("resId:" + game.resId);
			IMLogger.d("pf:" + game.pf);
			IMLogger.d("country:" + game.country);
			IMLogger.d("currency_type:" + game.currency_type);
			IMLogger.d("pfKey:" + maskSecret(game.pfKey));
			IMLogger.d("mpInfo.payChannel:" + game.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + game.mpInfo.productid);

			//mta-
			switch (mtaEventID) {
			case 21:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			case 31:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			case 41:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}

		return game;
	}

	private APMidasGoodsRequest changeIMPayRequestInfoToAPMidasGoodsRequest(IMPayRequestInfo payInfo) {
		// Mirrors the game converter field for field, including the drawable lookup, the "gwallet"
		// default and the showChannel "all" rule, but fills an APMidasGoodsRequest.
		APMidasGoodsRequest goods = new APMidasGoodsRequest();

		try {
			goods.offerId = payInfo.appId;
			goods.openId = payInfo.openId;
			goods.openKey = payInfo.openKey;
			goods.sessionId = payInfo.sessionId;
			goods.sessionType = payInfo.sessionType;
			goods.zoneId = payInfo.zoneId;
			int drawableId = activity.getResources().getIdentifier(payInfo.resId, "drawable", activity.getPackageName());
			if (drawableId != 0) {
				goods.resId = drawableId;
			}
			goods.pf = payInfo.pf;
			goods.country = payInfo.country;
			goods.currency_type = payInfo.currencyType;
			goods.pfKey  = payInfo.pfKey;
			goods.mpInfo.payChannel = "gwallet";

			String tempProductId = payInfo.productID;
			if (!TextUtils.isEmpty(tempProductId)) {
				goods.mpInfo.productid = tempProductId;
			}

			String showChannel = parseFromjson(payInfo.extend, "showChannel");
			if (!TextUtils.isEmpty(showChannel) && showChannel.equalsIgnoreCase("all")) {
				goods.mpInfo.payChannel = "";
				goods.mpInfo.productid = "";
			}

			IMLogger.d("offerId:" + goods.offerId);
			IMLogger.d("openId:" + goods.openId);
			IMLogger.d("openKey:" + maskSecret(goods.openKey));
			IMLogger.d("sessionId:" + goods.sessionId);
			IMLogger.d("sessionType:" + goods.sessionType);
			IMLogger.d("zoneId:" + goods.zoneId);
			IMLogger.d("resId:" + goods.resId);
			IMLogger.d("pf:" + goods.pf);
			IMLogger.d("country:" + goods.country);
			IMLogger.d("currency_type:" + goods.currency_type);
			IMLogger.d("pfKey:" + maskSecret(goods.pfKey));
			IMLogger.d("mpInfo.payChannel:" + goods.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + goods.mpInfo.productid);

			//mta-
			switch (mtaEventID) {
			case 21:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			case 31:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			case 41:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}

		return goods;
	}

	private IMPayResponseInfo changeAPMidasResponseToIMPayResponseInfo(APMidasResponse response) {
		// Copies the Midas response field by field. A null response throws inside the try, which
		// is caught, so the caller gets an IMPayResponseInfo with default fields.
		IMPayResponseInfo responseInfo = new IMPayResponseInfo();

		try {
			responseInfo.resultCode = response.resultCode;
			responseInfo.resultInerCode = response.resultInerCode;
			responseInfo.billno = response.billno;
			responseInfo.realSaveNum = response.realSaveNum;
			responseInfo.payChannel = response.payChannel;
			responseInfo.payState = response.payState;
			responseInfo.provideState = response.provideState;
			responseInfo.resultMsg = response.resultMsg;
			responseInfo.extendInfo = response.extendInfo;
			responseInfo.payReserve1 = response.payReserve1;
			responseInfo.payReserve2 = response.payReserve2;
			responseInfo.payReserve3 = response.payReserve3;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseInfo;
	}

	@Override
	public void prepare(IMPayRequestInfo info) {
		// Builds a game request with identity and session fields only, with no product, country,
		// currency or channel, and hands it to APMidasPayAPI.init. With a null activity the init
		// call is skipped, but the stat event is still ended. No listener is notified in either
		// case.
		IMLogger.d("java prepare start");

		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "prepare", "success", null);

		// 11 matches no converter case; prepare fills its request inline and tracks "check
		// parameter" itself.
		mtaEventID = 11;

		APMidasGameRequest game = new APMidasGameRequest();

		try {
			game.offerId = info.appId;
			game.openId = info.openId;
			game.openKey = info.openKey;
			game.sessionId = info.sessionId;
			game.sessionType = info.sessionType;
			game.pf = info.pf;
			game.pfKey = info.pfKey;
			game.zoneId = info.zoneId;

			IMLogger.d("offerId:" + game.offerId);
			IMLogger.d("openId:" + game.openId);
			IMLogger.d("openKey:" + maskSecret(game.openKey));
			IMLogger.d("sessionId:" + game.sessionId);
			IMLogger.d("sessionType:" + game.sessionType);
			IMLogger.d("pf:" + game.pf);
			IMLogger.d("pfKey:" + maskSecret(game.pfKey));
			IMLogger.d("zoneId:" + game.zoneId);

			//mta-
			IMInnerStat.getInstance().trackEvent("check parameter", "success", null);

			if (activity != null) {
				IMLogger.d("java prepare do");

				//mta-call-
				IMInnerStat.getInstance().trackEvent("call midas prepare", "success", null);

				// This call takes no callback, so the "midas callback" step is tracked as soon as
				// it returns.
				APMidasPayAPI.singleton().init(activity, game);

				//mta-回调
				IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
			}

			//mta-结束
			IMInnerStat.getInstance().endEvent("success", null);

			IMLogger.d("java prepare end");
		} catch (Exception e) {
			e.printStackTrace();
			IMLogger.e(e.getMessage());
		}
	}

	@Override
	public void setScreenType(boolean isLandscape) {
		// Landscape maps to 0 and portrait to 1, the integers passed to
		// APMidasPayAPI.setScreenType.
		if (isLandscape) {
			APMidasPayAPI.singleton().setScreenType(0);
		} else {
			APMidasPayAPI.singleton().setScreenType(1);
		}
	}

	@Override
	public void dispose() {
		// Only logs a warning; deinit is the method that reaches APMidasPayAPI for teardown.
		IMLogger.w("midasgoogle not support dispose");
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always returns false, so this helper never claims an activity result.
		return false;
	}

	@Override
	public void restorePay(String orderInfo) {
		// Only logs a warning; no order is restored.
		IMLogger.w("midasgoogle not support restorePay");
	}

	@Override
	public void setDebugLog(boolean isDebug) {
		APMidasPayAPI.singleton().setLogEnable(isDebug);
	}

	@Override
	public void getMp(IMPayRequestInfo info) {
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "getMP", "success", null);
		mtaEventID = 31;
		IMLogger.d("googleplay getMp start");
		do {
			if (activity == null) {
				IMLogger.e("activity is null,pls check init");
				break;
			}

			if (info == null) {
				IMLogger.d("info is null");
				break;
			}

			//mta-
			IMInnerStat.getInstance().trackEvent("check environment", "success", null);

			APMidasGameRequest game = changeIMPayRequestInfoToAPMidasGameRequest(info);
			// Set after conversion, so payChannel is "gwallet" even when showChannel "all" cleared
			// it; productid stays "" in that case.
			game.mpInfo.payChannel = "gwallet";
			APMidasPayAPI.singleton().net("mp", activity, game, new IAPMidasNetCallBack() {
				@Override
				public void MidasNetStop(String reqType) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					// This local info shadows the method parameter inside the callback.
					IMPayResponseInfo info = new IMPayResponseInfo();
					info.resultCode = IMErrorDef.SYSTEM;
					info.resultMsg = "Stop pull to get mp data";
					if (listener != null) {
						listener.onGetMpCallBack(info);
					}
					if (listener2 != null) {
						listener2.onGetMpCallBack(info);
					}

					//mta-结束
					IMInnerStat.getInstance().endEvent("success", null);
				}

				@Override
				public void MidasNetFinish(String reqType, String result) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					IMPayResponseInfo info = new IMPayResponseInfo();
					info.resultCode = IMErrorDef.SUCCESS;
					// result is passed on unparsed; getSkuDetails is the method that extracts
					// product_list from the same kind of reply.
					info.resultMsg = result;
					if (listener != null) {
						listener.onGetMpCallBack(info);
					}
					if (listener2 != null) {
						listener2.onGetMpCallBack(info);
					}

					//mta-结束
					IMInnerStat.getInstance().endEvent("success", null);
				}

				@Override
				public void MidasNetError(String reqType, int resultCode, String resultMsg) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					IMPayResponseInfo info = new IMPayResponseInfo();
					info.resultCode = IMErrorDef.SYSTEM;
					info.resultMsg = resultMsg;
					if (listener != null) {
						listener.onGetMpCallBack(info);
					}
					if (listener2 != null) {
						listener2.onGetMpCallBack(info);
					}

					//mta-结束
					IMInnerStat.getInstance().endEvent("success", null);
				}
			});
		} while (false);
	}

	@Override
	public void getSkuDetails(IMPayRequestInfo info) {
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "getProduct", "success", null);
		mtaEventID = 41;
		IMLogger.d("googleplay getSkuDetails start");
		do {
			if (activity == null) {
				IMLogger.e("activity is null,pls check init");
				break;
			}

			if (info == null) {
				IMLogger.d("info is null");
				break;
			}

			//mta-
			IMInnerStat.getInstance().trackEvent("check environment", "success", null);

			// Created once per call and captured by all three callbacks. Before each
			// extendListener notification, responseInfo is appended to this list, and the list is
			// passed along with the code and message.
			final List<Object> responseList = new ArrayList<Object>();
			final GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();

			APMidasGameRequest game = changeIMPayRequestInfoToAPMidasGameRequest(info);
			game.mpInfo.payChannel = "gwallet";
			APMidasPayAPI.singleton().net("mp", activity, game, new IAPMidasNetCallBack() {
				@Override
				public void MidasNetStop(String reqType) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					IMPayResponseInfo info = new IMPayResponseInfo();
					info.resultCode = IMErrorDef.SYSTEM;
					info.resultMsg = "Stop pull to get sku data";
					if (listener != null) {
						listener.onGetSkuCallBack(info);
						IMLogger.d("listener MidasNetStop");
					}
					if (listener2 != null) {
						listener2.onGetSkuCallBack(info);
						IMLogger.d("listener MidasNetStop");
					}
					if (extendListener != null) {
						responseInfo.resultCode = IMErrorDef.SYSTEM;
						responseInfo.resultMsg = "Stop pull to get sku data";
						responseList.add(responseInfo);
						extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);
						IMLogger.d("extendListener MidasNetStop");
					}

					//mta-结束
					IMInnerStat.getInstance().endEvent("success", null);
				}

				@Override
				public void MidasNetFinish(String reqType, String result) {
					try {
						//mta-回调
						IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

						IMPayResponseInfo info = new IMPayResponseInfo();
						// A result that is not JSON throws and is caught below, where it is
						// reported as a net error.
						JSONObject o = new JSONObject(result);
						// isNull is true both when the key is missing and when it maps to JSON
						// null. For example, {"product_list":[{"productid":"p1"}]} gives SUCCESS
						// with resultMsg [{"productid":"p1"}], while {} gives SYSTEM and "sku
						// result is null".
						if (o.isNull("product_list")) {
							info.resultCode = IMErrorDef.SYSTEM;
							info.resultMsg = "sku result is null";
							responseInfo.resultCode = IMErrorDef.SYSTEM;
							responseInfo.resultMsg = "sku result is null";
						} else {
							info.resultCode = IMErrorDef.SUCCESS;
							info.resultMsg = o.get("product_list").toString();
							responseInfo.resultCode = IMErrorDef.SUCCESS;
							responseInfo.resultMsg = o.get("product_list").toString();
						}
						if (listener != null) {
							listener.onGetSkuCallBack(info);
							IMLogger.d("listener MidasNetFinish");
						}
						if (listener2 != null) {
							listener2.onGetSkuCallBack(info);
							IMLogger.d("listener MidasNetFinish");
						}
						if (extendListener != null) {
							responseList.add(responseInfo);
							extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);
							IMLogger.d("extendListener MidasNetFinish");
						}

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
					} catch (Exception e) {
						IMLogger.e(e.getMessage());
						e.printStackTrace();
						MidasNetError(reqType, IMErrorDef.SYSTEM, "sku result is not json");
					}
				}

				@Override
				public void MidasNetError(String reqType, int resultCode, String resultMsg) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					IMPayResponseInfo info = new IMPayResponseInfo();
					info.resultCode = IMErrorDef.SYSTEM;
					// The Midas resultCode is only logged; listeners always see SYSTEM together
					// with Midas's message.
					info.resultMsg = resultMsg;
					if (listener != null) {
						listener.onGetSkuCallBack(info);
					}
					if (listener2 != null) {
						listener2.onGetSkuCallBack(info);
					}
					IMLogger.d("listener MidasNetError resultCode:" + resultCode + " resultMsg:" + resultMsg);
					if (extendListener != null) {
						responseInfo.resultCode = IMErrorDef.SYSTEM;
						responseInfo.resultMsg = resultMsg;
						responseList.add(responseInfo);
						extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);
						IMLogger.d("extendListener MidasNetError resultCode:" + resultCode + " resultMsg:" + resultMsg);
					}

					//mta-结束
					IMInnerStat.getInstance().endEvent("success", null);
				}
			});
		} while (false);
	}

	@Override
	public void setReleaseIDC(String releaseIdc) {
		do {
			if (activity == null) {
				IMLogger.e("activity is null,pls check init");
				break;
			}

			if (TextUtils.isEmpty(releaseIdc)) {
				IMLogger.d("idc is null");
				break;
			}

			APMidasPayAPI.singleton().setReleaseIDC(releaseIdc);
		} while (false);
	}

	//添加扩展Midas googleplay方法
	@Override
	public void getProductExtend(List<Object> requestInfoList) {
		// Serialises each request object to JSON and passes the non-empty strings to
		// realGetProductExtend. An empty list reports SYSTEM to extendListener straight away.
		IMLogger.d("java getProductExtend start");
		List<Object> responseList = new ArrayList<Object>();
		GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();

		if (requestInfoList.size() < 1) {
			IMLogger.e("list size is 0");
			responseInfo.resultCode = IMErrorDef.SYSTEM;
			responseInfo.resultMsg = "getProductExtend need one IMMidasPayRequestInfo";
			responseList.add(responseInfo);
			if (extendListener != null) {
				extendListener.onGetProductCallBack(IMErrorDef.SYSTEM,responseInfo.resultMsg,responseList);
				IMLogger.d("getProductExtend");
			}
		} else {
			// A ClassCastException on any element ends the loop through the catch below, and the
			// strings collected before it are still passed on. When none were collected, no
			// callback is made.
			List <String> listJSONStr = new ArrayList<String>();
			try {
				for (Object obj : requestInfoList) {
					JsonSerializable jsonObject = (JsonSerializable)obj;
					if (jsonObject != null) {
						String jsonstr = jsonObject.toJSONString();
						if (!TextUtils.isEmpty(jsonstr)) {
							listJSONStr.add(jsonObject.toJSONString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				IMLogger.e(e.getMessage());
			}
			if (listJSONStr.size() > 0) {
				realGetProductExtend(listJSONStr);
			}
		}
		IMLogger.d("java getProductExtend end");
	}

	@Override
	public void realGetProductExtend(List<String> jsonStrList) {
		// Collects the productid of every JSON request, asks APMidasPayAPI.getProductInfo for them
		// on the "gwallet" channel, and reshapes the reply into the product format that
		// extendListener receives. Only extendListener is told.
		IMLogger.d("java realGetProductExtend start");
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "getProductExtend", "success", null);
		mtaEventID = 42;

		// An exception before the request is sent, such as a string that cannot be parsed, reaches
		// the outer catch, which only logs, so no callback follows.
		try {
			final List<Object> responseList = new ArrayList<Object>();
			final GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();
			IMLogger.d("productList size:" + jsonStrList.size());
			List<String> productList = new ArrayList<String>();

			//mta-
			IMInnerStat.getInstance().trackEvent("check environment", "success", null);

			for (final String jsonStr : jsonStrList) {
				GooglePayInfo.IMMidasGoogleGetProductRequestInfo getProductInfo = new GooglePayInfo.IMMidasGoogleGetProductRequestInfo(jsonStr);
				// One entry is added per string, even when its productid is null, so the list is
				// empty only when jsonStrList is.
				productList.add(getProductInfo.productid);
				IMLogger.d("productId:" + getProductInfo.productid);
			}

			//mta-
			IMInnerStat.getInstance().trackEvent("check parameter", "success", null);

			if (productList.size() > 0) {
				APMidasPayAPI.getProductInfo("gwallet", productList, new IProductInfoCallback() {
					@Override
					public void onProductInfoResp(String resp) {
						//mta-callback
						IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

						IMLogger.d("resp is:" + resp);
						if (!TextUtils.isEmpty(resp)) {
							do {
								try {
									JSONObject json = new JSONObject(resp);
									// ret is read as a string and compared with "0". A missing ret
									// or productInfo throws into the catch below, which reports
									// "response json info is wrong".
									if (json.getString("ret").equals("0")) {
										do {
											if (extendListener != null) {
												responseInfo.resultCode = IMErrorDef.SUCCESS;

												JSONArray productInfoList =  json.getJSONArray("productInfo");
												JSONArray jsonarray = new JSONArray();
												JSONObject productInfoObject,resultObject;
												// Each entry is renamed and padded. For example,
												// {"currency":"USD","price":"0.99","productId":"p1","microprice":990000}
												// becomes
												// {"currency_type":"USD","num":"","price":"0.99","productid":"p1","name":"","microprice":990000,"country":"default"}.
												// An empty productInfo gives SUCCESS with "[]".
												if (productInfoList.length() > 0) {
													for (int i=0;i<productInfoList.length();++i){
														productInfoObject = (JSONObject) productInfoList.get(i);
														resultObject = new JSONObject();
														resultObject.put("currency_type", productInfoObject.get("currency"));
														resultObject.put("num", "");
														resultObject.put("price",productInfoObject.get("price"));
														resultObject.put("productid", productInfoObject.get("productId"));
														resultObject.put("name", "");
														resultObject.put("microprice", productInfoObject.get("microprice"));
														resultObject.put("country", "default");
														jsonarray.put(resultObject);
													}
												}

												responseInfo.resultMsg = jsonarray.toString();
												responseList.add(responseInfo);
												extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);

												//mta-结束
												IMInnerStat.getInstance().endEvent("success", null);
												IMLogger.d("extendListener resultCode:" + responseInfo.resultCode + " resultMsg:" + responseInfo.resultMsg);
											}
										} while (false);
									} else {
										do {
											if (extendListener != null) {
												responseInfo.resultCode = IMErrorDef.SYSTEM;
												responseInfo.resultMsg = "getProductExtend fail,response json info is empty";
												responseList.add(responseInfo);
												extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);

												//mta-结束
												IMInnerStat.getInstance().endEvent("success", null);
												IMLogger.d("extendListener resultCode:" + responseInfo.resultCode + " resultMsg:" + responseInfo.resultMsg);
											}
										} while (false);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (extendListener != null) {
										responseInfo.resultCode = IMErrorDef.SYSTEM;
										responseInfo.resultMsg = "getProductExtend fail,response json info is wrong";
										responseList.add(responseInfo);
										extendListener.onGetProductCallBack(responseInfo.resultCode, responseInfo.resultMsg, responseList);

										//mta-结束
										IMInnerStat.getInstance().endEvent("success", null);
									}
								}
							} while (false);
						} else {
							do {
								if (extendListener != null) {
									responseInfo.resultCode = IMErrorDef.SYSTEM;
									responseInfo.resultMsg = "getProductExtend fail,response info is empty";
									responseList.add(responseInfo);
									extendListener.onGetProductCallBack(responseInfo.resultCode,responseInfo.resultMsg,responseList);

									//mta-结束
									IMInnerStat.getInstance().endEvent("success", null);
									IMLogger.d("extendListener resultCode:" + responseInfo.resultCode + " resultMsg:" + responseInfo.resultMsg);
								}
							} while (false);
						}
					}
				});
			} else {
				do {
					responseInfo.resultCode = IMErrorDef.SYSTEM;
					responseInfo.resultMsg = "getProductExtend fail,productList is empty";
					responseList.add(responseInfo);
					if (extendListener != null) {
						extendListener.onGetProductCallBack(IMErrorDef.SYSTEM,responseInfo.resultMsg,responseList);

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
						IMLogger.d("extendListener resultCode:" + responseInfo.resultCode + " resultMsg:" + responseInfo.resultMsg);
					}
				} while (false);
			}
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
		IMLogger.d("java realGetProductExtend end");
	}

	@Override
	public void payExtend(Object obj) {
		try {
			IMLogger.d("java payExtend start");
			JsonSerializable jsonObject = (JsonSerializable) obj;
			if (obj != null) {
				realPayExtend(jsonObject.toJSONString());
			}
			IMLogger.d("java payExtend end");
		} catch (JSONException e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void realPayExtend(String jsonStr) {
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "payExtend", "success", null);
		mtaEventID = 22;
		IMLogger.d("realPayExtend start");
		try {
			GooglePayInfo.IMMidasPayRequestInfo googlePayRequestInfo = new GooglePayInfo.IMMidasPayRequestInfo(jsonStr);

			//mta-
			IMInnerStat.getInstance().trackEvent("check environment", "success", null);

			do {
				// For example, "goods" and "GOODS" take the else branch, while "", "game" or
				// "month" build a game request.
				if (TextUtils.isEmpty(googlePayRequestInfo.buyGameOrGoodsOrMonth) || !googlePayRequestInfo.buyGameOrGoodsOrMonth.equalsIgnoreCase("Goods")) {
					// This converter may first update mPayChannel from the request, and that
					// updated value decides the "all" rule.
					APMidasGameRequest game = changeIMMidasPayRequestInfoToAPMidasGameRequest(googlePayRequestInfo);
					APMidasPayAPI.singleton().pay(activity,
												  game, new IAPMidasPayCallBack() {
													  @Override
													  public void MidasPayNeedLogin() {
														  //mta-回调
														  IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

														  if (extendListener != null) {
															  extendListener.onLoginExpiry();
														  }

														  //mta-结束
														  IMInnerStat.getInstance().endEvent("success", null);
													  }
													  @Override
													  public void MidasPayCallBack(APMidasResponse response) {
														  //mta-回调
														  IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

														  if (extendListener != null) {
															  // Converts into
															  // GooglePayInfo.IMMidasPayResponseInfo, the type
															  // extendListener receives, rather than
															  // IMPayResponseInfo.
															  extendListener.onPayCallBack(changeAPMidasResponseToIMMidasPayResponseInfo(response));
														  }

														  //mta-结束
														  IMInnerStat.getInstance().endEvent("success", null);
													  }
												  });
				} else {
					APMidasGoodsRequest goods = changeIMMidasPayRequestInfoToAPMidasGoodsRequest(googlePayRequestInfo);
					APMidasPayAPI.singleton().pay(activity,
												  goods, new IAPMidasPayCallBack() {
													  @Override
													  public void MidasPayNeedLogin() {
														  //mta-回调
														  IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

														  if (extendListener != null) {
															  extendListener.onLoginExpiry();
														  }

														  //mta-结束
														  IMInnerStat.getInstance().endEvent("success", null);
													  }
													  @Override
													  public void MidasPayCallBack(APMidasResponse response) {
														  //mta-回调
														  IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

														  if (extendListener != null) {
															  extendListener.onPayCallBack(changeAPMidasResponseToIMMidasPayResponseInfo(response));
														  }

														  //mta-结束
														  IMInnerStat.getInstance().endEvent("success", null);
													  }
												  });
				}
			} while (false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IMLogger.d("realPayExtend end");
	}

	@Override
	public void prepareExtend(Object obj) {
		try {
			IMLogger.d("java prepareExtend start");
			JsonSerializable jsonObject = (JsonSerializable) obj;
			if (obj != null) {
				realPrepareExtend(jsonObject.toJSONString());
			}
			IMLogger.d("java prepareExtend end");
		} catch (JSONException e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void realPrepareExtend(String jsonStr) {
		IMLogger.d("java realPrepareExtend start");
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "prepareExtend", "success", null);
		try {
			GooglePayInfo.IMMidasPayRequestInfo payRequestInfo = new GooglePayInfo.IMMidasPayRequestInfo(jsonStr);
			APMidasGameRequest game = new APMidasGameRequest();

			try {
				game.offerId = payRequestInfo.offerId;
				game.openId = payRequestInfo.openId;
				game.openKey = payRequestInfo.openKey;
				game.sessionId = payRequestInfo.sessionId;
				game.sessionType = payRequestInfo.sessionType;
				game.pf = payRequestInfo.pf;
				game.pfKey = payRequestInfo.pfKey;
				game.zoneId = payRequestInfo.zoneId;
				IMLogger.d("offerId:" + game.offerId);
				IMLogger.d("openId:" + game.openId);
				IMLogger.d("openKey:" + maskSecret(game.openKey));
				IMLogger.d("sessionId:" + game.sessionId);
				IMLogger.d("sessionType:" + game.sessionType);
				IMLogger.d("pf:" + game.pf);
				IMLogger.d("pfKey:" + maskSecret(game.pfKey));
				IMLogger.d("zoneId:" + game.zoneId);

				//mta-
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
			} catch (Exception e) {
				e.printStackTrace();
				IMLogger.e(e.getMessage());
			}

			if (activity != null) {
				//mta-call-
				IMInnerStat.getInstance().trackEvent("call midas prepare", "success", null);

				APMidasPayAPI.singleton().init(activity, game);

				IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
			} else {
				// No listener is told of this failure; only the log records it, and the stat event
				// is still ended below.
				IMLogger.e("realPrepareExtend fail,activity is null");
			}

			//mta-结束
			IMInnerStat.getInstance().endEvent("success", null);
			IMLogger.d("java realPrepareExtend end");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPayExtendListener(IMPayExtendListener li) {
		extendListener = li;
	}

	@Override
	public void getMpExtend(Object obj) {
		try {
			IMLogger.d("java payExtend start");
			JsonSerializable jsonObject = (JsonSerializable) obj;
			if (obj != null) {
				realGetMpExtend(jsonObject.toJSONString());
			}
			IMLogger.d("java payExtend end");
		} catch (JSONException e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void realGetMpExtend(String jsonStr) {
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "getMPExtend", "success", null);
		mtaEventID = 32;

		try {
			GooglePayInfo.IMMidasPayRequestInfo googlePayRequestInfo = new GooglePayInfo.IMMidasPayRequestInfo(jsonStr);

			//mta-
			IMInnerStat.getInstance().trackEvent("check environment", "success", null);

			APMidasGameRequest game = changeIMMidasPayRequestInfoToAPMidasGameRequest(googlePayRequestInfo);
			// Set after conversion, so payChannel is "gwallet" even when mPayChannel "all" made
			// the converter clear it; productid stays "" in that case.
			game.mpInfo.payChannel = "gwallet";
			APMidasPayAPI.singleton().net("mp", activity, game, new IAPMidasNetCallBack() {
				@Override
				public void MidasNetStop(String reqType) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					if (extendListener != null) {
						GooglePayInfo.IMMidasPayResponseInfo info = new GooglePayInfo.IMMidasPayResponseInfo();
						info.resultCode = IMErrorDef.SYSTEM;
						info.resultMsg = "Stop pull to get mp data";
						extendListener.onGetMpCallBack(info);

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
					}
				}

				@Override
				public void MidasNetFinish(String reqType, String result) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					if (extendListener != null) {
						GooglePayInfo.IMMidasPayResponseInfo info = new GooglePayInfo.IMMidasPayResponseInfo();
						info.resultCode = IMErrorDef.SUCCESS;
						info.resultMsg = result;
						extendListener.onGetMpCallBack(info);

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
					}
				}

				@Override
				public void MidasNetError(String reqType, int resultCode, String resultMsg) {
					//mta-回调
					IMInnerStat.getInstance().trackEvent("midas callback", "success", null);

					if (extendListener != null) {
						GooglePayInfo.IMMidasPayResponseInfo info = new GooglePayInfo.IMMidasPayResponseInfo();
						info.resultCode = IMErrorDef.SYSTEM;
						info.resultMsg = resultMsg;
						extendListener.onGetMpCallBack(info);

						//mta-结束
						IMInnerStat.getInstance().endEvent("success", null);
					}
				}
			});
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public String getPF(String registerChannel,String setupChannel, String chid, String IEGOpenid) {
		final String QQPF = "IEG_iTOP";
		final String OSStr = "android"; //固定命名
		String registerStr = registerChannel;
		if (TextUtils.isEmpty(registerChannel)) {
			registerStr = "2001";
		}

		String setupStr = setupChannel;
		if (TextUtils.isEmpty(setupChannel)) {
			setupStr = "2011";
		}

		String chidStr = chid;
		if (TextUtils.isEmpty(chid)) {
			chidStr = "AppCode";
		}

		// The game ID is taken from IMConfig, not from the arguments.
		String gameIdStr = String.valueOf(IMConfig.getGameId());

		String openid = IEGOpenid;
		if (TextUtils.isEmpty(IEGOpenid)) {
			openid = "1000000";
		}

		IMLoginResult loginResult = IMSDKApi.Login.getLoginResult();

		// Placeholder used when neither the caller nor the login result supplies an openid.
		String openidStr = "1000000";
		String loginTypeStr = "guest";

		// IMSDKApi.Login.getLoginResult() is dereferenced with no null check; any retCode other
		// than SUCCESS is treated as a guest, so the login type stays "guest" and becomes "GU" after
		// matchLoginType.
		if(loginResult.retCode != IMErrorDef.SUCCESS) { //未登录，当做游客处理
			// openid was already defaulted to "1000000" above, so this copies either the caller's
			// IEGOpenid or that placeholder.
			if (openid.isEmpty() == false) {
				openidStr = openid;
			}
		} else {
			String imopenid = IMSDKApi.Login.getLoginResult().openId;
			String imchannel = IMSDKApi.Login.getLoginResult().channel;

			// A caller-supplied openid wins over the logged-in openId; without either, the
			// placeholder "1000000" stays.
			if (TextUtils.isEmpty(IEGOpenid) == false) {
				openidStr = openid;
			} else {
				if (!TextUtils.isEmpty(imopenid)) {
					openidStr = imopenid;
				}
			}

			// A logged-in user with an empty channel gets "UnknowChannel", which matchLoginType
			// leaves unchanged.
			loginTypeStr = "UnknowChannel";
			if (!TextUtils.isEmpty(imchannel)) {
				loginTypeStr = imchannel;
			}
		}

		// The code is derived after both branches, so guests and logged-in users go through the
		// same mapping.
		loginTypeStr = matchLoginType(loginTypeStr);

		//"IEG_iTOP-2001-android-2011-GU-xxxxxxx-1000000-AppCode"
		String pfString = QQPF + "-" + registerStr + "-" + OSStr + "-" + setupStr + "-" + loginTypeStr + "-" + gameIdStr + "-" + openidStr + "-" + chidStr;

		// For example, all four arguments empty, no login and game ID 123 give
		// IEG_iTOP-2001-android-2011-GU-123-1000000-AppCode. A login through channel "Facebook"
		// with openId abc and no IEGOpenid gives IEG_iTOP-2001-android-2011-FB-123-abc-AppCode.
		return pfString;
	}

	private String matchLoginType(String channelType) {
		// Matches channel names case-insensitively; unmatched names pass through as given. For
		// example, "weixin" and "WeChat" both give "WX", "flkk" gives "FLKK", and "UnknowChannel"
		// stays as it is. The names are distinct, so at most one branch changes strType.
		String strType = channelType;
		if (channelType.equalsIgnoreCase("facebook") == true) {
			strType = "FB";
		}
		if (channelType.equalsIgnoreCase("weixin") == true || channelType.equalsIgnoreCase("wechat") == true) {
			strType = "WX";
		}
		if (channelType.equalsIgnoreCase("guest") == true) {
			strType = "GU";
		}
		if (channelType.equalsIgnoreCase("google") == true) {
			strType = "GG";
		}
		if (channelType.equalsIgnoreCase("zalo") == true) {
			strType = "ZL";
		}
		if (channelType.equalsIgnoreCase("zing") == true || channelType.equalsIgnoreCase("zm") == true) {
			strType = "ZM";
		}
		if (channelType.equalsIgnoreCase("sqw") == true) {
			strType = "SQW";
		}
		if (channelType.equalsIgnoreCase("link") == true) {
			strType = "Lk";
		}
		if (channelType.equalsIgnoreCase("FLKK") == true) {
			strType = "FLKK";
		}

		return strType;
	}

	private APMidasGameRequest changeIMMidasPayRequestInfoToAPMidasGameRequest(GooglePayInfo.IMMidasPayRequestInfo googlePayRequestInfo) {
		// Extend version of the game converter. It first stores a non-empty payChannel in
		// mPayChannel and then applies the "all" rule from that field rather than from
		// showChannel, so an "all" left by an earlier request still clears payChannel and
		// productid here.
		APMidasGameRequest game = new APMidasGameRequest();

		try {
			// This write is visible to later extend calls and to realGetProduct's log line;
			// nothing resets it.
			if (!TextUtils.isEmpty(googlePayRequestInfo.payChannel)) {
				mPayChannel = googlePayRequestInfo.payChannel;
			}

			IMLogger.d("payChannel:" + mPayChannel);

			game.offerId = googlePayRequestInfo.offerId;
			game.openId = googlePayRequestInfo.openId;
			game.openKey = googlePayRequestInfo.openKey;
			game.sessionId = googlePayRequestInfo.sessionId;
			game.sessionType = googlePayRequestInfo.sessionType;
			game.zoneId = googlePayRequestInfo.zoneId;
			int drawableId = activity.getResources().getIdentifier(googlePayRequestInfo.resId, "drawable", activity.getPackageName());
			if (drawableId != 0) {
				game.resId = drawableId;
			}
			game.pf = googlePayRequestInfo.pf;
			game.country = googlePayRequestInfo.country;
			game.currency_type = googlePayRequestInfo.currency_type;
			game.pfKey  = googlePayRequestInfo.pfKey;
			game.mpInfo.payChannel = "gwallet";

			String tempProductId = googlePayRequestInfo.productid;
			if (!TextUtils.isEmpty(tempProductId)) {
				game.mpInfo.productid = tempProductId;
			}

			if (!TextUtils.isEmpty(mPayChannel) && mPayChannel.equalsIgnoreCase("all") ) {
				game.mpInfo.payChannel = "";
				game.mpInfo.productid = "";
			}

			IMLogger.d("offerId:" + game.offerId);
			IMLogger.d("openId:" + game.openId);
			IMLogger.d("openKey:" + maskSecret(game.openKey));
			IMLogger.d("sessionId:" + game.sessionId);
			IMLogger.d("sessionType:" + game.sessionType);
			IMLogger.d("zoneId:" + game.zoneId);
			IMLogger.d("resId:" + game.resId);
			IMLogger.d("pf:" + game.pf);
			IMLogger.d("country:" + game.country);
			IMLogger.d("currency_type:" + game.currency_type);
			IMLogger.d("pfKey:" + maskSecret(game.pfKey));
			IMLogger.d("mpInfo.payChannel:" + game.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + game.mpInfo.productid);
			//mta-
			switch (mtaEventID) {
			case 22:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			case 32:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}

		return game;
	}

	private APMidasGoodsRequest changeIMMidasPayRequestInfoToAPMidasGoodsRequest(GooglePayInfo.IMMidasPayRequestInfo googlePayRequestInfo) {
		// Mirrors the extend game converter, including the mPayChannel update and the "all" rule,
		// but fills an APMidasGoodsRequest.
		APMidasGoodsRequest goods = new APMidasGoodsRequest();

		try {
			if (!TextUtils.isEmpty(googlePayRequestInfo.payChannel)) {
				mPayChannel = googlePayRequestInfo.payChannel;
			}

			IMLogger.d("payChannel:" + mPayChannel);

			goods.offerId = googlePayRequestInfo.offerId;
			goods.openId = googlePayRequestInfo.openId;
			goods.openKey = googlePayRequestInfo.openKey;
			goods.sessionId = googlePayRequestInfo.sessionId;
			goods.sessionType = googlePayRequestInfo.sessionType;
			goods.zoneId = googlePayRequestInfo.zoneId;
			int drawableId = activity.getResources().getIdentifier(googlePayRequestInfo.resId, "drawable", activity.getPackageName());
			if (drawableId != 0) {
				goods.resId = drawableId;
			}
			goods.pf = googlePayRequestInfo.pf;
			goods.country = googlePayRequestInfo.country;
			goods.currency_type = googlePayRequestInfo.currency_type;
			goods.pfKey  = googlePayRequestInfo.pfKey;
			goods.mpInfo.payChannel = "gwallet";

			String tempProductId = googlePayRequestInfo.productid;
			if (!TextUtils.isEmpty(tempProductId)) {
				goods.mpInfo.productid = tempProductId;
			}

			if (!TextUtils.isEmpty(mPayChannel) && mPayChannel.equalsIgnoreCase("all") ) {
				goods.mpInfo.payChannel = "";
				goods.mpInfo.productid = "";
			}

			IMLogger.d("offerId:" + goods.offerId);
			IMLogger.d("openId:" + goods.openId);
			IMLogger.d("openKey:" + maskSecret(goods.openKey));
			IMLogger.d("sessionId:" + goods.sessionId);
			IMLogger.d("sessionType:" + goods.sessionType);
			IMLogger.d("zoneId:" + goods.zoneId);
			IMLogger.d("resId:" + goods.resId);
			IMLogger.d("pf:" + goods.pf);
			IMLogger.d("country:" + goods.country);
			IMLogger.d("currency_type:" + goods.currency_type);
			IMLogger.d("pfKey:" + maskSecret(goods.pfKey));
			IMLogger.d("mpInfo.payChannel:" + goods.mpInfo.payChannel);
			IMLogger.d("mpInfo.productid:" + goods.mpInfo.productid);
			//mta-
			switch (mtaEventID) {
			case 22:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			case 32:
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}

		return goods;
	}

	private GooglePayInfo.IMMidasPayResponseInfo changeAPMidasResponseToIMMidasPayResponseInfo(APMidasResponse response) {
		// Same field copy as changeAPMidasResponseToIMPayResponseInfo, into the extend response
		// type; a null response yields an object with default fields.
		GooglePayInfo.IMMidasPayResponseInfo responseInfo = new GooglePayInfo.IMMidasPayResponseInfo();

		try {
			responseInfo.resultCode = response.resultCode;
			responseInfo.resultInerCode = response.resultInerCode;
			responseInfo.billno = response.billno;
			responseInfo.realSaveNum = response.realSaveNum;
			responseInfo.payChannel = response.payChannel;
			responseInfo.payState = response.payState;
			responseInfo.provideState = response.provideState;
			responseInfo.resultMsg = response.resultMsg;
			responseInfo.extendInfo = response.extendInfo;
			responseInfo.payReserve1 = response.payReserve1;
			responseInfo.payReserve2 = response.payReserve2;
			responseInfo.payReserve3 = response.payReserve3;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseInfo;
	}

	public void realGetProduct(String jsonStr) {
		// Converts an extend JSON request into an IMPayRequestInfo and runs getSkuDetails on it,
		// so results arrive exactly as from a direct getSkuDetails call. mPayChannel, userExtend,
		// iChannel and buyGameOrGoodsOrMonth are only logged, and no extend is copied across.
		try {
			final GooglePayInfo.IMMidasPayRequestInfo requestInfo = new GooglePayInfo.IMMidasPayRequestInfo(jsonStr);
			IMLogger.d("offerId:" + requestInfo.offerId);
			IMLogger.d("openId:" + requestInfo.openId);
			IMLogger.d("openKey:" + maskSecret(requestInfo.openKey));
			IMLogger.d("sessionId:" + requestInfo.sessionId);
			IMLogger.d("sessionType:" + requestInfo.sessionType);
			IMLogger.d("zoneId:" + requestInfo.zoneId);
			IMLogger.d("resId:" + requestInfo.resId);
			IMLogger.d("pf:" + requestInfo.pf);
			IMLogger.d("pfKey:" + maskSecret(requestInfo.pfKey));
			IMLogger.d("country:" + requestInfo.country);
			IMLogger.d("currency_type:" + requestInfo.currency_type);
			IMLogger.d("productid:" + requestInfo.productid);
			IMLogger.d("payChannel:" + mPayChannel);
			IMLogger.d("userExtend:" + requestInfo.userExtend);
			IMLogger.d("iChannel:" + requestInfo.iChannel);
			IMLogger.d("buyGameOrGoodsOrMonth:" + requestInfo.buyGameOrGoodsOrMonth);

			IMPayRequestInfo payInfo = new IMPayRequestInfo();
			payInfo.appId = requestInfo.offerId;
			payInfo.openId = requestInfo.openId;
			payInfo.openKey = requestInfo.openKey;
			payInfo.sessionId = requestInfo.sessionId;
			payInfo.sessionType = requestInfo.sessionType;
			payInfo.zoneId = requestInfo.zoneId;
			payInfo.resId = requestInfo.resId;
			payInfo.pf = requestInfo.pf;
			payInfo.country = requestInfo.country;
			payInfo.currencyType = requestInfo.currency_type;
			// productID keeps the default of a new IMPayRequestInfo when the JSON has none.
			if (!TextUtils.isEmpty(requestInfo.productid)) {
				payInfo.productID = requestInfo.productid;
			}
			payInfo.pfKey = requestInfo.pfKey;

			getSkuDetails(payInfo);
			IMLogger.d("parserExtendInfo end");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deinit() {
		APMidasPayAPI.singleton().deinit();
	}

	@Override
	public void prepare2(IMPayRequestInfo info, boolean needPayUpdate) {
		IMLogger.d("java prepare2 start");
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "prepare2", "success", null);
		APMidasGameRequest game = new APMidasGameRequest();

		try {
			game.offerId = info.appId;
			game.openId = info.openId;
			game.openKey = info.openKey;
			game.sessionId = info.sessionId;
			game.sessionType = info.sessionType;
			game.pf = info.pf;
			game.pfKey = info.pfKey;
			game.zoneId = info.zoneId;

			IMLogger.d("offerId:" + game.offerId);
			IMLogger.d("openId:" + game.openId);
			IMLogger.d("openKey:" + maskSecret(game.openKey));
			IMLogger.d("sessionId:" + game.sessionId);
			IMLogger.d("sessionType:" + game.sessionType);
			IMLogger.d("pf:" + game.pf);
			IMLogger.d("pfKey:" + maskSecret(game.pfKey));
			IMLogger.d("zoneId:" + game.zoneId);

			//mta-
			IMInnerStat.getInstance().trackEvent("check parameter", "success", null);

			if (activity != null) {
				IMLogger.d("java prepare2 do");

				//mta-call-
				IMInnerStat.getInstance().trackEvent("call midas prepare2", "success", null);

				APMidasPayAPI.singleton().init(activity,game,needPayUpdate, new IAPPayUpdateCallBack() {
					@Override
					public void onUpdate(int midasRetCode, String info) {
						IMLogger.d("IAPPayUpdateCallBack midasRetCode:" + midasRetCode + " info:" + info);
						do {
							if (listener2 != null) {
								// For example, midasRetCode 0 reports SUCCESS, and -1 or 5 report
								// SYSTEM; the Midas code itself appears only in the log line
								// above.
								if (midasRetCode == 0) {
									listener2.onPayUpdateCallBack(IMErrorDef.SUCCESS, info);

									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								} else {
									listener2.onPayUpdateCallBack(IMErrorDef.SYSTEM, info);

									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								}
							}
						} while (false);
						do {
							if (extendListener != null) {
								if (midasRetCode == 0) {
									extendListener.onPayUpdateCallBack(IMErrorDef.SUCCESS, info);
									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								} else {
									extendListener.onPayUpdateCallBack(IMErrorDef.SYSTEM, info);
									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								}
							}
						} while (false);
					}
				});
			}

			//mta-结束
			IMInnerStat.getInstance().endEvent("success", null);

			IMLogger.d("java prepare2 end");
		} catch (Exception e) {
			e.printStackTrace();
			IMLogger.e(e.getMessage());
		}
	}

	@Override
	public void prepare2Extend(Object obj, boolean needPayUpdate) {
		try {
			IMLogger.d("java prepare2Extend start");
			JsonSerializable jsonObject = (JsonSerializable) obj;
			if (obj != null) {
				realPrepare2Extend(jsonObject.toJSONString(), needPayUpdate);
			}
			IMLogger.d("java prepare2Extend end");
		} catch (JSONException e) {
			IMLogger.e(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void realPrepare2Extend(String jsonStr, boolean needPayUpdate) {
		IMLogger.d("java realPrepare2Extend start");
		IMInnerStat.getInstance().beginEvent(INNER_STAT_EVENT_ID, "prepare2Extend", "success", null);
		try {
			GooglePayInfo.IMMidasPayRequestInfo payRequestInfo = new GooglePayInfo.IMMidasPayRequestInfo(jsonStr);
			APMidasGameRequest game = new APMidasGameRequest();
			try {
				game.offerId = payRequestInfo.offerId;
				game.openId = payRequestInfo.openId;
				game.openKey = payRequestInfo.openKey;
				game.sessionId = payRequestInfo.sessionId;
				game.sessionType = payRequestInfo.sessionType;
				game.pf = payRequestInfo.pf;
				game.pfKey = payRequestInfo.pfKey;
				game.zoneId = payRequestInfo.zoneId;
				IMLogger.d("offerId:" + game.offerId);
				IMLogger.d("openId:" + game.openId);
				IMLogger.d("openKey:" + maskSecret(game.openKey));
				IMLogger.d("sessionId:" + game.sessionId);
				IMLogger.d("sessionType:" + game.sessionType);
				IMLogger.d("pf:" + game.pf);
				IMLogger.d("pfKey:" + maskSecret(game.pfKey));
				IMLogger.d("zoneId:" + game.zoneId);
				//mta-
				IMInnerStat.getInstance().trackEvent("check parameter", "success", null);
			} catch (Exception e) {
				e.printStackTrace();
				IMLogger.e(e.getMessage());
			}
			if (activity != null) {
				//mta-call-
				IMInnerStat.getInstance().trackEvent("call midas prepare", "success", null);

				APMidasPayAPI.singleton().init(activity,game,needPayUpdate, new IAPPayUpdateCallBack() {
					@Override
					public void onUpdate(int midasRetCode, String info) {
						IMLogger.d("IAPPayUpdateCallBack midasRetCode:" + midasRetCode + " info:" + info);
						do {
							if (listener2 != null) {
								if (midasRetCode == 0) {
									listener2.onPayUpdateCallBack(IMErrorDef.SUCCESS, info);

									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								} else {
									listener2.onPayUpdateCallBack(IMErrorDef.SYSTEM, info);

									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								}
							}
						} while (false);
						do {
							if (extendListener != null) {
								if (midasRetCode == 0) {
									extendListener.onPayUpdateCallBack(IMErrorDef.SUCCESS, info);
									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								} else {
									extendListener.onPayUpdateCallBack(IMErrorDef.SYSTEM, info);
									//mta-回调
									IMInnerStat.getInstance().trackEvent("midas callback", "success", null);
								}
							}
						} while (false);
					}
				});
			} else {
				IMLogger.e("realPrepare2Extend fail,activity is null");
			}
			//mta-结束
			IMInnerStat.getInstance().endEvent("success", null);
			IMLogger.d("java realPrepare2Extend end");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPayListener2(IMPayListener2 li) {
		listener2 = li;
	}

	/******************************************************************
	 *
	 * 辅助方法
	 *
	 ******************************************************************/

	/**
	 * 日志中隐藏密钥类内容，只表明是否有值
	 */
	private static String maskSecret(String value) {
		// For example, null and "" both log as "", and any other value logs as the same fixed
		// asterisks, which hides its length.
		return TextUtils.isEmpty(value) ? "" : "******";
	}

	/**
	 * 从 jsonStr 中查找 fieldName 内容，成功则返回内容信息
	 * @param jsonStr 数据内容
	 * @param fieldName 字段名
	 * @return 成功返回内容信息，失败则返回空字符串
	 */
	private String parseFromjson(String jsonStr, String fieldName) {
		String result = "";
		do {
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonData = new JSONObject(jsonStr);
					if (jsonData != null) {
						// getString throws for a missing field, and the catch leaves result as "".
						// A present value that is not a string is returned in its text form, so
						// {"showChannel":1} gives "1".
						result = jsonData.getString(fieldName);
					} else {
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(result)) {
					break;
				}
			} else {
				break;
			}
		} while (false);

		return result;
	}
}
