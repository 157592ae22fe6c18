/*
 * Bridges Unity script calls to the IMPay payment layer and reports every outcome back to Unity as
 * JSON through UnityPlayer.UnitySendMessage. Entry methods parse the JSON strings Unity passes
 * into IMPayRequestInfo objects, then post the real IMPay work onto PayHandler's handler or
 * IMPayManager's main handler. Results from the shared IMPayListener are re-posted to the
 * activity's UI thread and sent to fixed method names on unityGameObject. The extend methods
 * instead install an IMPayExtendListener and prefix each reply with the caller's tag and a '|',
 * sending it to a caller-named method. initialize must run first, because it sets the static
 * currentactivity that unitySetChannel and every listener callback dereference.
 */
package com.tencent.imsdk.unity.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPay;
import com.tencent.imsdk.pay.api.IMPayChannelsInterface;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayManager;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.json.JsonSerializable;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points; it extends IMPay so that IMPay's inherited statics
 * (currentactivity, setPayListener, currentPayInstance, payInstanceList and the pay calls) can be
 * used unqualified.
 */
public class PayHelper extends IMPay {
	
	/**
	 * Name of the private SharedPreferences file holding the last channel saved by
	 * unitySetChannel.
	 */
	private final static String CHANNEL_PREF = "IMPay";
	/**
	 * Key under which unitySetChannel stores the channel; initialize reads it back with "" as the
	 * default but only logs it.
	 */
	private final static String CHANNEL_PREF_KEY = "LastPayChannel";

	/**
	 * Target GameObject for every UnitySendMessage call; volatile because it is read from the
	 * caller's thread, the handler threads and the UI thread.
	 */
	private static volatile String unityGameObject = "Tencent.iMSDK.IMPay";
	
	/**
	 * Reads an asset bundled in the APK (through AssetManager, not the file system) and joins its
	 * lines without separators, so "a\nb" comes back as "ab". On an IOException the error is
	 * logged and whatever was read so far is returned, which is "" if open failed. Needs
	 * UnityPlayer.currentActivity to be non-null.
	 */
	public static String readAllText(String filePath){
		File file = new File(filePath); 
        AssetManager am = UnityPlayer.currentActivity.getAssets();  
        StringBuffer contentBuffer = new StringBuffer();    
        // try-with-resources closes the reader and the asset stream even when readLine throws; the
        // reader uses the platform default charset.
        try (InputStream inputStream = am.open(filePath);    
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {    
            
            String line = null;    
            while( (line=in.readLine()) != null){    
                contentBuffer.append(line);    
            }
        } catch (IOException e) {
        	IMLogger.e("read stat config file " + filePath + " error : " + e.getMessage());
        }
        
        return contentBuffer.toString();
	}
	
	/**
	 * Returns false only when channelJsonParamString is not a JSON array; true means the setup was
	 * queued, not that it succeeded. The real setup outcome reaches Unity later as an OnRegister
	 * message from the listener installed here. It also stores UnityPlayer.currentActivity in
	 * currentactivity and initializes IMConfig and IMSDKApi with it before anything is posted.
	 */
	public static boolean initialize(String channelJsonParamString, String googlePublicKey) {
		currentactivity = UnityPlayer.currentActivity;
		IMConfig.initialize(currentactivity);
		IMSDKApi.onCreate(currentactivity);
		
		JSONArray channelJsonParams = null;
		try {
			// Expects an array of channel names, e.g. ["a","b"]; an object, an empty string or a
			// null string lands in one of the two catches below.
			channelJsonParams = new JSONArray(channelJsonParamString);
		} catch (JSONException e) {
			IMLogger.e("pay channels json params error : " + e.getMessage());
			return false;
		} catch (Exception e){
			IMLogger.e("pay channels json params error : " + e.getMessage());
			return false;
		}
		
		int arrayLength = 0;
		if(channelJsonParams != null){
			arrayLength = channelJsonParams.length();
		}
		// Sized now but filled lazily when IMPay asks for the channels, e.g. ["a","b"] gives
		// length 2 and later {"a","b"}. The array and its contents are captured by the anonymous
		// class, so they must be final.
		final String[] channels = new String[arrayLength];
        final JSONArray array = channelJsonParams;

		IMPayChannelsInterface channelsInterface = new IMPayChannelsInterface() {

            @Override
            public String[] setPayChannels() {
            	// array.length() equals channels.length because both come from the same parsed
            	// array, so the index never overruns. An element that can't be read is logged and
            	// its slot stays null.
            	for(int i = 0; i < array.length(); ++i){
            		try {
						channels[i] = array.getString(i);
					} catch (JSONException e) {
						IMLogger.e("pay channels json params error : " + e.getMessage());
					} catch (Exception e){
						IMLogger.e("pay channels json params error : " + e.getMessage());
					}
            	}
            	
            	return channels;
            }
        };
		
        final String publicKey = googlePublicKey;
        
        IMLogger.d("google public key is : " + publicKey);
        
		//use pref channel
        SharedPreferences preferences = currentactivity.getSharedPreferences(CHANNEL_PREF, Context.MODE_PRIVATE);
        // Read on the calling thread before posting; "" means nothing was saved yet.
        final String prefChannel = preferences.getString(CHANNEL_PREF_KEY, "");
        
        // The listener is set before initialize runs inside the same posted task, so it is already
        // in place when IMPay reports the setup result. The saved channel is only logged here; it
        // is not reapplied.
        PayHandler.getHandler().post(new Runnable(){
			@Override
			public void run() {
				setPayListener(newUnityPayListener());
				initialize(channelsInterface, currentactivity, publicKey);
				IMLogger.d("after initialize pay ...");
				if(prefChannel != null && prefChannel.length() > 0){
					IMLogger.d("use saved channel : " + prefChannel);
				}
			}
        	
        });
        
        return true;
	}
	
	/**
	 * Saves the channel synchronously, then queues IMPay.setChannel on PayHandler's handler. The
	 * returned flag is read from payInstanceList at call time, before the queued setChannel runs.
	 * It therefore says whether the channel was already registered, not whether the switch worked.
	 * Requires initialize to have set currentactivity.
	 */
	public static boolean unitySetChannel(final String channel){
		SharedPreferences preferences = currentactivity.getSharedPreferences(CHANNEL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CHANNEL_PREF_KEY, channel);
		// commit writes synchronously and returns false on failure; only success is logged, and
		// the channel is queued either way.
		if(editor.commit()){
			IMLogger.d("save user preferenced channel : " + channel);
		}
		PayHandler.getHandler().post(new Runnable(){
			@Override
			public void run() {
				IMLogger.d("set channel " + channel + " ...");
				IMPay.setChannel(channel);
			}
		});
		
		return payInstanceList.containsKey(channel);
	}
	
	/**
	 * Forwarded through PayHandler's handler instead of called directly, like the other IMPay
	 * setters here, so it runs in line with the work already posted there.
	 */
	public static void unitySetEnv(final String env){
		PayHandler.getHandler().post(new Runnable(){
			@Override
			public void run() {
				IMPay.setEnv(env);
			}
		});
	}
	
	/**
	 * Same posting pattern as unitySetEnv, for the release IDC value.
	 */
	public static void unitySetIDC(final String idc){
		PayHandler.getHandler().post(new Runnable(){
			@Override
			public void run() {
				IMPay.setReleaseIDC(idc);
			}
		});
	}
	
	/**
	 * Same posting pattern as unitySetEnv, for IMPay's debug logging switch.
	 */
	public static void unitySetDebugLog(final boolean isDebug){
		PayHandler.getHandler().post(new Runnable(){
			@Override
			public void run() {
				IMPay.setDebugLog(isDebug);
			}
		});
	}
	
	/**
	 * Builds a fresh listener on every call. Each callback hops to the UI thread with
	 * runOnUiThread, builds JSON and sends it to one fixed Unity method: setup to OnRegister,
	 * order to OnOrder, deliver to OnDistribute, purchase to OnPurchase, pay to OnPay, mp to OnMP,
	 * sku to OnSku. Restore failure, login expiry, product query failure and network errors all go
	 * to OnError. If encoding fails, a hand-built SYSTEM JSON string goes to the same method, so
	 * Unity always gets a reply.
	 */
	private static IMPayListener newUnityPayListener(){
		IMPayListener unityPayListener = new IMPayListener(){
			@Override
			public void onSetUpFinishSuccess() {
				IMLogger.d("android pay set up ok");
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
							// Setup success carries no request info, so the content starts empty
							// and holds only retCode and retMsg.
							IMPayContent setupContent = new IMPayContent();
							setupContent.retCode = IMErrorDef.SUCCESS;
							setupContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);
							IMLogger.d("setup success callback send unity message : " + setupContent.toUnityString());
					    	UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister", setupContent.toUnityString());
						} catch (JSONException e) {
					        // The fallback is a string literal, so it cannot itself throw
					        // JSONException.
					        UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onSetUpFinishFailure(final IMPayRequestInfo requestInfo, final String errorMsg, final int errorCode) {
				IMLogger.e("android pay set up error : " + errorCode + ", " + errorMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		// The content is seeded with the request's Unity-string fields, and
				    		// then retCode and retMsg are overwritten so the result fields always
				    		// come from this callback.
				    		IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
				    		payContent.retCode = IMErrorDef.SYSTEM;
				    		// retMsg is built as "<SYSTEM text>:<errorCode>|<errorMsg>", e.g.
				    		// errorCode 3 with errorMsg "x" gives "<SYSTEM text>:3|x".
				    		payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + errorCode + "|" + errorMsg;
				    		IMLogger.d("setup failed callback send unity message : " + payContent.toUnityString());
					    	UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister", payContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnRegister", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    	
				    }
				});
			}
			
			@Override
			public void onOrderFinishSuccess(final IMPayRequestInfo requestInfo) {
				IMLogger.d("android pay order ok");
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		IMPayContent orderContent = new IMPayContent(requestInfo.toUnityString());
				    		orderContent.retCode = IMErrorDef.SUCCESS;
				    		orderContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);
				    		IMLogger.d("order success callback send unity message : " + orderContent.toUnityString());
							UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder", orderContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onOrderFinishFailuer(final IMPayRequestInfo requestInfo, final String errorMsg, final int errorCode) {
				IMLogger.e("android pay order error : " + errorCode + ", " + errorMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
							IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
							payContent.retCode = IMErrorDef.SYSTEM;
							// Produces "<SYSTEM text>: order error, <code>|<msg>". The deliver and
							// purchase failures below use the same wording, so Unity tells them
							// apart only by the method name.
							payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": order error, " + errorCode + "|" + errorMsg;
							IMLogger.d("order failed callback send unity message : " + payContent.toUnityString());
					    	UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder", payContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnOrder", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onDeliverFinishSuccess(final IMPayRequestInfo requestInfo) {
				IMLogger.d("android pay deliver ok");
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		// Success paths keep the request fields and set retCode to SUCCESS,
				    		// with its matching error string as retMsg.
				    		IMPayContent deliverContent = new IMPayContent(requestInfo.toUnityString());
				    		deliverContent.retCode = IMErrorDef.SUCCESS;
				    		deliverContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);
				    		IMLogger.d("deliver success callback send unity message : " + deliverContent.toUnityString());
							UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute", deliverContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onDeliverFinishFailuer(final IMPayRequestInfo requestInfo, final String errorMsg, final int errorCode) {
				IMLogger.e("android pay deliver error : " + errorCode + ", " + errorMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
							IMPayContent payContent = new IMPayContent(requestInfo.toUnityString());
							payContent.retCode = IMErrorDef.SYSTEM;
							payContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": order error, " + errorCode + "|" + errorMsg;
							IMLogger.d("deliver failed callback send unity message : " + payContent.toUnityString());
					    	UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute", payContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnDistribute", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onPurchaseFinishSuccess(final IMPayRequestInfo requestInfo) {
				IMLogger.d("android pay purchase ok");
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		IMPayContent purchaseContent = new IMPayContent(requestInfo.toUnityString());
				    		purchaseContent.retCode = IMErrorDef.SUCCESS;
				    		purchaseContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);
				    		IMLogger.d("purchase success callback send unity message : " + purchaseContent.toUnityString());
							UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase", purchaseContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onPurchaseFinishFailuer(final IMPayRequestInfo requestInfo, final String errorMsg, final int errorCode) {
				IMLogger.e("android pay purchase error : " + errorCode + ", " + errorMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
							IMPayContent purchaseContent = new IMPayContent(requestInfo.toUnityString());
							purchaseContent.retCode = IMErrorDef.SYSTEM;
							purchaseContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": order error, " + errorCode + "|" + errorMsg;
							IMLogger.d("purchase failed callback send unity message : " + purchaseContent.toUnityString());
					    	UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase", purchaseContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnPurchase", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			

			@Override
			public void onPayCallBack(final IMPayResponseInfo info) {
				// The pay, mp and sku callbacks forward IMPayResponseInfo.toJSONString() as is,
				// without IMPayContent, so Unity gets the response's own fields. The catch is
				// broad, so any failure, not just JSONException, falls back to the SYSTEM string.
				IMLogger.d("android pay callback : " + info.resultCode + ", " + info.resultMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
					    	IMLogger.d("pay callback send unity message : " + info.toJSONString());
							// toJSONString is called twice, once for the log and once for the
							// message, so the two strings are produced separately.
							UnityPlayer.UnitySendMessage(unityGameObject, "OnPay", info.toJSONString());
				    	} catch (Exception e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnPay", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onGetMpCallBack(final IMPayResponseInfo info) {
				IMLogger.d("android mp callback : " + info.resultCode + ", " + info.resultMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
					    	IMLogger.d("pay callback send unity message : " + info.toJSONString());
							UnityPlayer.UnitySendMessage(unityGameObject, "OnMP", info.toJSONString());
				    	} catch (Exception e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnMP", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onGetSkuCallBack(final IMPayResponseInfo info) {
				IMLogger.d("android sku callback : " + info.resultCode + ", " + info.resultMsg);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
					    	IMLogger.d("pay callback send unity message : " + info.toJSONString());
							UnityPlayer.UnitySendMessage(unityGameObject, "OnSku", info.toJSONString());
				    	} catch (Exception e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnSku", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onRestoreFinishFailue(final String retStr, final int retCode) {
				IMLogger.d("android pay restore error : " + retCode + ", " + retStr);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		IMPayContent restoreContent = new IMPayContent();
				    		restoreContent.retCode = IMErrorDef.SYSTEM;
				    		restoreContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": restore finish error, " + retCode + "|" + retStr;
							UnityPlayer.UnitySendMessage(unityGameObject, "OnError", restoreContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnError", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}

			@Override
			public void onLoginExpiry() {
				IMLogger.e("android pay error : login expiry");
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	IMLogger.e("login status error !!! ");
				    	// A fixed literal with NOLOGIN, so no encoding step and no fallback is
				    	// needed.
				    	UnityPlayer.UnitySendMessage(unityGameObject, "OnError", "{\"retCode\" : " + IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
				    }
				});
			}
			
			@Override
			public void onQueryProductInfoFailure(final IMPayRequestInfo requestInfo) {
				IMLogger.e("android pay error : get product info failed");
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		IMPayContent queryContent = new IMPayContent(requestInfo.toUnityString());
				    		queryContent.retCode = IMErrorDef.SYSTEM;
				    		queryContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ": query product info error";
							UnityPlayer.UnitySendMessage(unityGameObject, "OnError", queryContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnError", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
			@Override
			public void onNetWorkError(final IMPayRequestInfo requestInfo, final int errorCode) {
				IMLogger.e("android pay error : network error " + errorCode);
				currentactivity.runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		IMPayContent netContent = new IMPayContent(requestInfo.toUnityString());
				    		netContent.retCode = IMErrorDef.NETWORK;
				    		netContent.retMsg = IMErrorDef.getErrorString(IMErrorDef.NETWORK) + ": " + errorCode;
							UnityPlayer.UnitySendMessage(unityGameObject, "OnError", netContent.toUnityString());
						} catch (JSONException e) {
							UnityPlayer.UnitySendMessage(unityGameObject, "OnError", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
						}
				    }
				});
			}
			
		};
		
		// Nothing is cached, so each caller gets and installs its own instance.
		return unityPayListener;
	}
	
	/**
	 * Parses on the caller's thread. A parse failure is reported to OnError straight from that
	 * thread, not through runOnUiThread. The listener is created now but installed inside the
	 * posted task immediately before IMPay.pay, so both happen together on PayHandler's handler.
	 */
	public static void pay(String payInfoJsonString){
    	IMLogger.d("pay json data : " + payInfoJsonString);
    	
    	try{
			final IMPayRequestInfo payInfo = new IMPayRequestInfo(payInfoJsonString);
			IMLogger.d("pay info : " + payInfo.payProductType + "|" + payInfo.toUnityString());
			final IMPayListener listener = newUnityPayListener();
			PayHandler.getHandler().post(new Runnable() {
				@Override
				public void run() {
					IMLogger.d("set listener pay ...");
					setPayListener(listener);
					IMLogger.d("start pay ...");
					IMPay.pay(payInfo);
				}
			});
			
    	} catch (JSONException e) {
			// Uses the same generic encode-error text even though this is a parse failure of the
			// input.
			UnityPlayer.UnitySendMessage(unityGameObject, "OnError", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
		}
    }
	
	/**
	 * Unlike pay, the listener is installed at once on the caller's thread and only prepare is
	 * posted. A parse failure is only logged, so Unity receives no message.
	 */
	public static void unityPrepare(String payInfoJsonString){
    	IMLogger.d("pay prepare data : " + payInfoJsonString);
    	
    	try{
			final IMPayRequestInfo payInfo = new IMPayRequestInfo(payInfoJsonString);
			IMLogger.d("pay prepare info : " + payInfo.payProductType + "|" + payInfo.toUnityString());
			setPayListener(newUnityPayListener());
			PayHandler.getHandler().post(new Runnable() {
				@Override
				public void run() {
					IMLogger.d("start prepare pay ...");
					prepare(payInfo);
				}
			});
			
    	} catch (JSONException e) {
    		IMLogger.e("pay prepare get error : " + e.getMessage());
		}
    }
	
	/**
	 * Takes a plain product id with no JSON parsing. The listener is installed synchronously and
	 * restorePay is posted; a failure surfaces as onRestoreFinishFailue and then OnError.
	 */
	public static void restore(final String productId){
		setPayListener(newUnityPayListener());
		PayHandler.getHandler().post(new Runnable() {
			@Override
			public void run() {
				IMLogger.d("restore pay : " + productId);
				restorePay(productId);
			}
		});
	}
	
	/**
	 * Installs no listener itself, unlike pay, unityPrepare and restore; the SKU result is
	 * reported through onGetSkuCallBack of whatever listener is set when it arrives. A parse
	 * failure goes to OnError from the caller's thread.
	 */
	public static void getSku(String payInfoJsonString){
		IMLogger.d("pay json data : " + payInfoJsonString);
    	
    	try{
			final IMPayRequestInfo payInfo = new IMPayRequestInfo(payInfoJsonString);
			PayHandler.getHandler().post(new Runnable() {
				@Override
				public void run() {
					getSkuDetails(payInfo);
				}
			});
    	} catch (JSONException e) {
			UnityPlayer.UnitySendMessage(unityGameObject, "OnError", "{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
		}
	}
	
	/**
	 * Posts to IMPayManager's main handler rather than PayHandler. currentPayInstance is checked
	 * when the task runs, not when it is posted. A null instance is only logged, and no extend
	 * listener is installed here, so Unity gets no reply in that case.
	 */
	public static void prepareExtend(final String payInfoJsonString) {
		IMLogger.d("in prepareExtend : " + payInfoJsonString);
		try {
			IMLogger.d("java pay");
			IMPayManager.getInstance().getMainHandler().post(new Runnable(){

				@Override
				public void run() {
					if (currentPayInstance != null) {
						currentPayInstance.realPrepareExtend(payInfoJsonString);
					} else {
						IMLogger.d("java pay currentPayInstance is null");
					}
				}
			});
		} catch (Exception e) {
			IMLogger.e("pay prepare get error : " + e.getMessage());
		}
	}
	
	/**
	 * Every reply is framed as "<callbackTag>|<json>" and sent to callbackFunction, e.g. tag 7
	 * gives "7|{...}", so Unity can match it to its request. The extend listener is installed
	 * synchronously before the work is posted. Unlike newUnityPayListener's callbacks, these send
	 * from whichever thread invokes them, without runOnUiThread.
	 */
	public static void payExtend(final int callbackTag, final String payInfoJsonString, final String callbackFunction){
		IMLogger.d("in payExtend : " + callbackTag + "," + payInfoJsonString);
		
		setPayExtendListener(new IMPayExtendListener(){

			@Override
			public void onLoginExpiry() {
				IMLogger.d("native payExtend callback, onLoginExpiry");
		    	UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
			}

			@Override
			public void onPayCallBack(Object retObject) {
				IMLogger.d("native payExtend callback, onPayCallBack");
		    	
				try {
			    	// A result that isn't JsonSerializable throws ClassCastException, and a null
			    	// one throws NullPointerException; both go to the SYSTEM fallback with the
			    	// same tag.
			    	JsonSerializable json = (JsonSerializable)retObject;
			    	IMLogger.d("native send unity message : " + json.toJSONString());
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|" + json.toJSONString());
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
				}
			}
		});
		
		try {
			IMLogger.d("java pay");
			IMPayManager.getInstance().getMainHandler().post(new Runnable(){

				@Override
				public void run() {
					// When the task runs with no active pay instance, Unity gets NOPACKAGE "need
					// initialize first" with the tag, instead of silence as in prepareExtend.
					if(currentPayInstance != null){
						currentPayInstance.realPayExtend(payInfoJsonString);
					}
					else{
						IMLogger.d("java pay currentPayInstance is null");
						UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.NOPACKAGE + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOPACKAGE) + ":need initialize first\"}");
					}
				}
				
			});
		}
		catch ( Exception e){
			IMLogger.e(e.getMessage());
			// The exception message is appended after the SYSTEM text inside retMsg.
			UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
		}
	}
	
	/**
	 * Same flow as payExtend but calls realGetMpExtend. Its listener also handles onGetMpCallBack
	 * with the same tag framing, so either callback answers the caller.
	 */
	public static void getMpExtend(final int callbackTag, final String payInfoJsonString, final String callbackFunction){
		IMLogger.d("in getMpExtend : " + callbackTag + "," + payInfoJsonString);
		
		setPayExtendListener(new IMPayExtendListener(){

			@Override
			public void onLoginExpiry() {
				IMLogger.d("native getMpExtend callback, onLoginExpiry");
		    	UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
			}

			@Override
			public void onPayCallBack(Object retObject) {
				IMLogger.d("native getMpExtend callback, onPayCallBack");
		    	
				try {
			    	JsonSerializable json = (JsonSerializable)retObject;
			    	IMLogger.d("native send unity message : " + json.toJSONString());
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|" + json.toJSONString());
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
				}
			}

			@Override
			public void onGetMpCallBack(Object retObject) {
				IMLogger.d("native getMpExtend callback, onGetMpCallBack");
				try {
					JsonSerializable json = (JsonSerializable) retObject;
					IMLogger.d("native send unity message : " + json.toJSONString());
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|" + json.toJSONString());
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
				}
			}
		});
		
		try {
			// Posted to IMPayManager's main handler like payExtend, with the same NOPACKAGE reply
			// when no pay instance exists at run time.
			IMLogger.d("java get mp");
			IMPayManager.getInstance().getMainHandler().post(new Runnable(){

				@Override
				public void run() {
					if(currentPayInstance != null){
						currentPayInstance.realGetMpExtend(payInfoJsonString);
					}
					else{
						IMLogger.d("java pay currentPayInstance is null");
						UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.NOPACKAGE + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOPACKAGE) + ":need initialize first\"}");
					}
				}
				
			});
		}
		catch ( Exception e){
			IMLogger.e(e.getMessage());
			UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
		}
		
	}
	
	/**
	 * Unlike the other extend methods, nothing is posted: realGetProductExtend runs on the
	 * caller's thread. The listener is installed inside the try, so a malformed
	 * productIdJsonString is also answered with the tag and SYSTEM code.
	 */
	public static void getProductExtend(final int callbackTag, final String productIdJsonString, final String callbackFunction){
		IMLogger.d("in getProductExtend : " + callbackTag + "," + productIdJsonString);
		try {
			setPayExtendListener(new IMPayExtendListener(){
				
				@Override
				public void onLoginExpiry() {
					IMLogger.d("native getProductExtend callback, onLoginExpiry");
			    	UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
				}

				@Override
				public void onPayCallBack(Object retObject) {
					IMLogger.d("native getProductExtend callback, onPayCallBack");
					try {
						JsonSerializable json = (JsonSerializable) retObject;
						IMLogger.d("native send unity message : " + json.toUnityString());
						UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|" + json.toJSONString());
					} catch (Exception e) {
						UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error\"}");
					}
				}
				
				@Override
				public void onGetProductCallBack(int retCode, String retMsg,
						List<Object> skuDetailList) {
					IMLogger.d("native getProductExtend callback, onGetProductCallBack");
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("retCode", retCode);
						jsonObject.put("retMsg", retMsg);
						JSONArray array = new JSONArray();
						for(Object o : skuDetailList){
							JsonSerializable json = (JsonSerializable)o;
							IMLogger.d(json.toJSONString());
							array.put(json.toJSONObject());
						}
						jsonObject.put("productList", array);
						IMLogger.d("send unity message : " + jsonObject.toString());
						UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|" + jsonObject.toString());
					} catch (Exception e) {
						IMLogger.e(e.getMessage());
						UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
					}
				}
				
			});
			
			// Input must be an array of objects: '[{"a":1},{"b":2}]' becomes the strings '{"a":1}'
			// and '{"b":2}'. A non-object element makes getJSONObject throw, which is caught
			// below.
			JSONArray json = new JSONArray(productIdJsonString);
			ArrayList<String> productJsonList = new ArrayList<String>();
			for(int i = 0; i < json.length(); ++i){
				IMLogger.d("add product : " + json.getJSONObject(i).toString());
				productJsonList.add(json.getJSONObject(i).toString());
			}
			realGetProductExtend(productJsonList);
		}
		catch ( Exception e){
			IMLogger.d("getProductExtend catch exception : " + e.getMessage());
			// The listener installed above stays in place even when parsing fails here.
			UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
		}
	}
	     
	
	/**
	 * Installs a listener that expects only onGetProductCallBack and answers it with the same
	 * productList JSON as getProductExtend. payInfoJsonString is only logged and is not forwarded
	 * anywhere.
	 */
	public static void ujoySkuExtend(int callbackTag, String payInfoJsonString, final String callbackFunction){
		IMLogger.d("in skuExtend : " + callbackTag + "," + payInfoJsonString);
		
		setPayExtendListener(new IMPayExtendListener(){
			
			@Override
			public void onLoginExpiry() {
				IMLogger.d("native skuExtend callback, onLoginExpiry");
		    	UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.NOLOGIN + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.NOLOGIN) + ":login data error, check login status !\"}");
			}

			@Override
			public void onPayCallBack(Object retObject) {
				// If this path fires, Unity still gets a tagged reply, SYSTEM with "wrong callback
				// logic", so the caller is not left waiting.
				IMLogger.e("in skuExtend onPayCallBack, should not go here");
		    	UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":wrong callback logic\"}");
			}

			@Override
			public void onGetProductCallBack(int retCode, String retMsg, List<Object> skuDetailList) {
				IMLogger.e("in ujoySkuExtend onPayCallBack, onGetProductCallBack");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("retCode", retCode);
					jsonObject.put("retMsg", retMsg);
					JSONArray array = new JSONArray();
					for(Object o : skuDetailList){
						JsonSerializable json = (JsonSerializable)o;
						array.put(json.toJSONObject());
					}
					jsonObject.put("productList", array);
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|" + jsonObject.toString());
				} catch (Exception e) {
					IMLogger.e(e.getMessage());
					UnityPlayer.UnitySendMessage(unityGameObject, callbackFunction, callbackTag + "|{\"retCode\" : " + IMErrorDef.SYSTEM + ", \"retMsg\" : \"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage() + "\"}");
				}
			}
			
		});
		
		// Resolves to the inherited overload that takes a list, not this class's String version,
		// and passes an empty list.
		getProductExtend(new ArrayList<String>());
	}
    
	
}
