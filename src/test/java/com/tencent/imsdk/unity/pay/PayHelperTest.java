/*
 * Calls PayHelper's static entry points as the Unity scripts would, and reads the replies from the
 * log lines UnityPlayer writes for each UnitySendMessage to the Tencent.iMSDK.IMPay object. Before
 * each test a fresh activity becomes UnityPlayer.currentActivity and the log is cleared. ready
 * then initialises the pay layer with one channel and consumes its OnRegister reply. Replies to
 * the extend calls carry the caller's integer tag before a pipe, which tagged checks and strips.
 * Billing behaviour is steered through APMidasPayAPI's test answers and observed through its log
 * lines.
 */
package com.tencent.imsdk.unity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.SdkTests;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's scripts' pay calls, through PayHelper, with the billing stand-in behind the channel. */
@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
	/**
	 * Prefix of every log line for a message to the pay object; the method name and a space follow
	 * it.
	 */
	private static final String UNITY = "UnitySendMessage Tencent.iMSDK.IMPay ";
	/**
	 * A game purchase request left unclosed, so each test appends its own openId and closing
	 * brace. extend is itself a JSON string, which is why the escaping is doubled.
	 */
	private static final String GAME = "{\"appId\":\"1450000000\",\"resId\":\"none\",\"productID\":\"p1\",\"zoneId\":\"1\",\"extend\":\"{\\\"buyGameOrGoodsOrMonth\\\":\\\"game\\\"}\"";

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing the log matters because unity returns the first matching line, so a reply from
		// an earlier test would otherwise be read again.
		ShadowLog.clear();
	}

	@Test
	public void initializeRegistersTheChannelAndItsSettingsReachIt() throws Exception {
		// A channel list that is not valid JSON makes initialize return false. The well-formed
		// list returns true and later reports through OnRegister.
		assertFalse(PayHelper.initialize("[\"MidasGoogle\"", "key"));
		assertTrue(PayHelper.initialize("[\"MidasGoogle\"]", "key"));
		JSONObject register = new JSONObject(unity("OnRegister"));
		assertEquals(IMErrorDef.SUCCESS, register.getInt("code"));
		assertEquals("SUCCESS", register.getString("desc"));

		assertTrue(PayHelper.unitySetChannel("MidasGoogle"));
		// Setting a channel also stores it under LastPayChannel in the IMPay preferences; an
		// unknown name is refused with false.
		assertEquals("MidasGoogle", UnityPlayer.currentActivity.getSharedPreferences("IMPay", Context.MODE_PRIVATE).getString("LastPayChannel", ""));
		assertFalse(PayHelper.unitySetChannel("Nope"));
		PayHelper.unitySetEnv("test");
		PayHelper.unitySetIDC("idc-1");
		PayHelper.unitySetDebugLog(true);
		// The settings are confirmed by the log lines the billing API writes, which the test waits
		// for instead of reading at once.
		SdkTests.waitLog(APMidasPayAPI.TAG, "setEnv test");
		SdkTests.waitLog(APMidasPayAPI.TAG, "setReleaseIDC idc-1");
		SdkTests.waitLog(APMidasPayAPI.TAG, "setLogEnable true");
	}

	@Test
	public void unknownChannelFailsSetupAndExtendCallsAnswerNopackage() throws Exception {
		// initialize still returns true for an unknown channel. The failure comes back in
		// OnRegister as SYSTEM, with NOPACKAGE and the channel name in the description.
		assertTrue(PayHelper.initialize("[\"Nope\"]", "key"));
		JSONObject register = new JSONObject(unity("OnRegister"));
		assertEquals(IMErrorDef.SYSTEM, register.getInt("code"));
		assertEquals("SYSTEM:" + IMErrorDef.NOPACKAGE + "|no pay channel Nope", register.getString("desc"));

		PayHelper.payExtend(3, "{}", "OnPayExtend");
		PayHelper.getMpExtend(4, "{}", "OnMpExtend");
		// With no usable channel, both extend calls answer with their tag, a pipe, and a retCode
		// of NOPACKAGE; only that prefix is checked.
		assertTrue(unity("OnPayExtend").startsWith("3|{\"retCode\" : " + IMErrorDef.NOPACKAGE + ","));
		assertTrue(unity("OnMpExtend").startsWith("4|{\"retCode\" : " + IMErrorDef.NOPACKAGE + ","));
	}

	@Test
	public void payGoesToBillingAndItsUnpaidAnswerReachesOnPay() throws Exception {
		String openId = setUpLoggedIn();
		PayHelper.pay(GAME + ",\"openId\":\"" + openId + "\"}");
		// The game extend produces an APMidasGameRequest for product p1 on the gwallet channel.
		SdkTests.waitLog(APMidasPayAPI.TAG, "pay APMidasGameRequest product p1 channel gwallet");
		JSONObject answer = new JSONObject(unity("OnPay"));
		// With no test answer set, billing replies not paid: resultCode 2 and payState -1.
		assertEquals(2, answer.getInt("resultCode"));
		assertEquals("not paid", answer.getString("resultMsg"));
		assertEquals(-1, answer.getInt("payState"));
	}

	@Test
	public void goodsPurchaseShowsTheAnswerATestSetsAndTheNextWithoutExtendIsAGamePurchase() throws Exception {
		String openId = setUpLoggedIn();
		APMidasResponse paid = new APMidasResponse();
		paid.billno = "bill-1";
		paid.realSaveNum = 60;
		// The next pay call receives this response, so its bill number and saved amount come back
		// in OnPay with resultCode 0.
		APMidasPayAPI.setTestPayAnswer(paid);
		String goods = "{\"appId\":\"1450000000\",\"resId\":\"none\",\"openId\":\"" + openId + "\",\"productID\":\"g1\",\"extend\":\"{\\\"buyGameOrGoodsOrMonth\\\":\\\"Goods\\\"}\"}";
		PayHelper.pay(goods);
		SdkTests.waitLog(APMidasPayAPI.TAG, "pay APMidasGoodsRequest product g1");
		JSONObject answer = new JSONObject(unity("OnPay"));
		assertEquals(0, answer.getInt("resultCode"));
		assertEquals("bill-1", answer.getString("billno"));
		assertEquals(60, answer.getInt("realSaveNum"));

		ShadowLog.clear();
		// A second purchase with no extend goes out as a game request and gets the unpaid reply,
		// so the answer set above does not apply again.
		PayHelper.pay("{\"appId\":\"1450000000\",\"resId\":\"none\",\"openId\":\"" + openId + "\",\"productID\":\"g2\"}");
		SdkTests.waitLog(APMidasPayAPI.TAG, "pay APMidasGameRequest product g2");
		assertEquals(2, new JSONObject(unity("OnPay")).getInt("resultCode"));
	}

	@Test
	public void payErrorsReachOnError() throws Exception {
		ready("MidasGoogle");
		// An openId that does not match the login is rejected with NOLOGIN, which is sent to
		// OnError.
		PayHelper.pay(GAME + ",\"openId\":\"not-the-logged-in-one\"}");
		assertEquals(IMErrorDef.NOLOGIN, new JSONObject(unity("OnError")).getInt("retCode"));
		ShadowLog.clear();
		// Truncated JSON fails with SYSTEM.
		PayHelper.pay("{\"appId\":");
		assertEquals(IMErrorDef.SYSTEM, new JSONObject(unity("OnError")).getInt("retCode"));
	}

	@Test
	public void skuExtendPrepareAndRestoreCallsReachTheChannel() throws Exception {
		String openId = setUpLoggedIn();
		PayHelper.getSku("{\"appId\":\"1450000000\",\"openId\":\"" + openId + "\"}");
		JSONObject sku = new JSONObject(unity("OnSku"));
		assertEquals(IMErrorDef.SUCCESS, sku.getInt("resultCode"));
		// No products are configured, so the SKU list comes back as the text of an empty JSON
		// array.
		assertEquals("[]", sku.getString("resultMsg"));

		// Extend requests use offerId and lower-case productid, where pay requests use appId and
		// productID.
		String extend = "{\"offerId\":\"1450000000\",\"resId\":\"none\",\"openId\":\"" + openId + "\",\"productid\":\"p1\"}";
		PayHelper.getMpExtend(7, extend, "OnMpExtend");
		JSONObject mp = new JSONObject(tagged(7, unity("OnMpExtend")));
		assertEquals(IMErrorDef.SUCCESS, mp.getInt("resultCode"));
		// resultMsg is itself JSON, and its product_list is empty.
		assertEquals(0, new JSONObject(mp.getString("resultMsg")).getJSONArray("product_list").length());
		PayHelper.payExtend(8, extend, "OnPayExtend");
		assertEquals(2, new JSONObject(tagged(8, unity("OnPayExtend"))).getInt("resultCode"));

		PayHelper.getProductExtend(9, "[{\"productid\":\"p1\"}]", "OnProduct");
		JSONObject products = new JSONObject(tagged(9, unity("OnProduct")));
		assertEquals(IMErrorDef.SUCCESS, products.getInt("retCode"));
		assertEquals("[]", products.getString("retMsg"));
		PayHelper.ujoySkuExtend(10, "{}", "OnUjoySku");
		JSONObject all = new JSONObject(tagged(10, unity("OnUjoySku")));
		assertEquals(IMErrorDef.SYSTEM, all.getInt("retCode"));
		// ujoySkuExtend with an empty object fails with SYSTEM, and the reason sits in the first
		// entry of productList.
		assertEquals("getProductExtend need one IMMidasPayRequestInfo", all.getJSONArray("productList").getJSONObject(0).getString("resultMsg"));

		// prepareExtend reads offerId while unityPrepare takes the same value from appId, and both
		// reach the billing prepare call.
		PayHelper.prepareExtend("{\"offerId\":\"o-1\",\"openId\":\"" + openId + "\"}");
		SdkTests.waitLog(APMidasPayAPI.TAG, "prepare offerId o-1 openId " + openId);
		PayHelper.unityPrepare("{\"appId\":\"o-2\",\"openId\":\"" + openId + "\"}");
		SdkTests.waitLog(APMidasPayAPI.TAG, "prepare offerId o-2 openId " + openId);
		PayHelper.restore("order-1");
		// This channel does not support restore, so restore only writes a log line under the IMSDK
		// tag.
		SdkTests.waitLog("IMSDK", "midasgoogle not support restorePay");
	}

	@Test
	public void priceAnswersAreRemappedOrRefused() throws Exception {
		ready("MidasGoogle");
		// The billing reply is remapped: currency becomes currency_type, productId becomes
		// productid, microprice passes through, and country is filled with default.
		APMidasPayAPI.setTestProductInfoAnswer("{\"ret\":\"0\",\"productInfo\":[{\"currency\":\"USD\",\"price\":\"0.99\",\"productId\":\"p1\",\"microprice\":990000}]}");
		PayHelper.getProductExtend(1, "[{\"productid\":\"p1\"}]", "OnProduct");
		JSONObject product = new JSONArray(new JSONObject(tagged(1, unity("OnProduct"))).getString("retMsg")).getJSONObject(0);
		assertEquals("USD", product.getString("currency_type"));
		assertEquals("p1", product.getString("productid"));
		assertEquals(990000, product.getInt("microprice"));
		assertEquals("default", product.getString("country"));

		ShadowLog.clear();
		// A non-zero ret gives the error for empty response info.
		APMidasPayAPI.setTestProductInfoAnswer("{\"ret\":\"1\"}");
		PayHelper.getProductExtend(2, "[{\"productid\":\"p1\"}]", "OnProduct");
		JSONObject refused = new JSONObject(tagged(2, unity("OnProduct")));
		assertEquals(IMErrorDef.SYSTEM, refused.getInt("retCode"));
		assertEquals("getProductExtend fail,response json info is empty", refused.getString("retMsg"));

		ShadowLog.clear();
		// A ret of zero with no productInfo gives the error for wrong response info.
		APMidasPayAPI.setTestProductInfoAnswer("{\"ret\":\"0\"}");
		PayHelper.getProductExtend(4, "[{\"productid\":\"p1\"}]", "OnProduct");
		JSONObject malformed = new JSONObject(tagged(4, unity("OnProduct")));
		assertEquals(IMErrorDef.SYSTEM, malformed.getInt("retCode"));
		assertEquals("getProductExtend fail,response json info is wrong", malformed.getString("retMsg"));

		ShadowLog.clear();
		PayHelper.getProductExtend(3, "[\"p1\"]", "OnProduct");
		// A list of bare strings instead of objects fails with SYSTEM under tag 3.
		assertTrue(unity("OnProduct").startsWith("3|{\"retCode\" : " + IMErrorDef.SYSTEM + ","));
	}

	/** Sets the pay layer up with the given channels and waits until the game hears of it. */
	private static void ready(String channel) throws Exception {
		PayHelper.initialize("[\"" + channel + "\"]", "key");
		// Waiting for OnRegister means registration has finished. The clear below then keeps that
		// reply from being read as a later answer.
		unity("OnRegister");
		ShadowLog.clear();
	}

	/** Logs in as a guest, sets the pay layer up, and gives the account's openId. */
	private static String setUpLoggedIn() throws Exception {
		String openId = SdkTests.login().openId;
		ready("MidasGoogle");
		return openId;
	}

	/**
	 * Asserts that the reply starts with the tag and a pipe, then returns the rest; tag 7 with
	 * 7|{...} gives {...}.
	 */
	private static String tagged(int tag, String message) {
		assertTrue(message, message.startsWith(tag + "|"));
		return message.substring((tag + "|").length());
	}

	/** The first message the game's object received on this method, waiting up to 10 s. */
	private static String unity(String method) throws Exception {
		// Returns the log message after the prefix, which is the payload the game object would
		// receive.
		return SdkTests.waitLog(UnityPlayer.TAG, UNITY + method + " ").substring((UNITY + method + " ").length());
	}
}
