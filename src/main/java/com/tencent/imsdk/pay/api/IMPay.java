/*
 * Holds every pay setting in static fields: the channel objects by name, the current channel, the
 * activity and the two listeners. initialize builds the channels by reflection and reports each
 * one to the pay listener, so only a listener set before initialize hears the setup results. The
 * listener setters store their listener and push it to every channel already made, and initialize
 * hands the stored ones to each new channel. Every forwarding call reads the current channel
 * through current(), which logs and returns null when there is none, so calls before a successful
 * initialize do nothing.
 */
package com.tencent.imsdk.pay.api;

import android.app.Activity;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pay layer: one channel object per channel name the game gives (channel "Name" is the class
 * com.tencent.imsdk.pay.name.NamePayHelper), each set up with the activity and the key. Every call goes to the
 * current channel: the first one set up, until setChannel picks another.
 */
public class IMPay {
	protected static Map<String, IMPayBase> payInstanceList = new ConcurrentHashMap<String, IMPayBase>();
	protected static volatile Activity currentactivity = null;
	protected static volatile IMPayBase currentPayInstance = null;
	private static volatile IMPayListener payListener = null;
	private static volatile IMPayExtendListener payExtendListener = null;

	/**
	 * Sets up the channels anew; each one's success or failure reaches the pay listener.
	 */
	public static void initialize(IMPayChannelsInterface channelsInterface, Activity activity, String initParam) {
		currentactivity = activity;
		payInstanceList.clear();
		currentPayInstance = null;
		for (String channel : channelsInterface.setPayChannels()) {
			try {
				// E.g. channel "MidasGoogle" gives
				// com.tencent.imsdk.pay.midasgoogle.MidasGooglePayHelper: the package part is
				// lowercased and the class part keeps the given case.
				String className = "com.tencent.imsdk.pay." + channel.toLowerCase() + "." + channel + "PayHelper";
				// Any failure here lands in the catch and the channel is left out. That covers a
				// missing class, a class that is not an IMPayBase, no usable no-argument
				// constructor, or init throwing.
				IMPayBase instance = (IMPayBase) Class.forName(className).getDeclaredConstructor().newInstance();
				instance.init(activity, initParam);
				instance.setPayListener(payListener);
				instance.setPayExtendListener(payExtendListener);
				payInstanceList.put(channel, instance);
				// The current channel becomes the first one, in the given order, that set up
				// without error.
				if (currentPayInstance == null) {
					currentPayInstance = instance;
				}
				IMLogger.d("pay channel " + channel + " set up");
				if (payListener != null) {
					payListener.onSetUpFinishSuccess();
				}
			} catch (Exception e) {
				IMLogger.e("pay channel " + channel + " set up error : " + e);
				if (payListener != null) {
					payListener.onSetUpFinishFailure(new IMPayRequestInfo(), "no pay channel " + channel, IMErrorDef.NOPACKAGE);
				}
			}
		}
	}

	public static void setChannel(String channel) {
		// The null check keeps a null name away from ConcurrentHashMap, which rejects null keys;
		// an unknown name leaves the current channel as it was.
		IMPayBase instance = channel == null ? null : payInstanceList.get(channel);
		if (instance == null) {
			IMLogger.e("pay channel " + channel + " is not set up");
			return;
		}
		currentPayInstance = instance;
	}

	public static void setPayListener(IMPayListener listener) {
		payListener = listener;
		for (IMPayBase instance : payInstanceList.values()) {
			instance.setPayListener(listener);
		}
	}

	public static void setPayExtendListener(IMPayExtendListener listener) {
		payExtendListener = listener;
		for (IMPayBase instance : payInstanceList.values()) {
			instance.setPayExtendListener(listener);
		}
	}

	public static void setEnv(String env) {
		IMPayBase instance = current("setEnv");
		if (instance != null) {
			instance.setEnv(env);
		}
	}

	public static void setReleaseIDC(String idc) {
		IMPayBase instance = current("setReleaseIDC");
		if (instance != null) {
			instance.setReleaseIDC(idc);
		}
	}

	public static void setDebugLog(boolean isDebug) {
		IMPayBase instance = current("setDebugLog");
		if (instance != null) {
			instance.setDebugLog(isDebug);
		}
	}

	public static void pay(IMPayRequestInfo info) {
		IMPayBase instance = current("pay");
		if (instance != null) {
			instance.pay(info);
		}
	}

	public static void prepare(IMPayRequestInfo info) {
		IMPayBase instance = current("prepare");
		if (instance != null) {
			instance.prepare(info);
		}
	}

	public static void restorePay(String orderInfo) {
		IMPayBase instance = current("restorePay");
		if (instance != null) {
			instance.restorePay(orderInfo);
		}
	}

	public static void getSkuDetails(IMPayRequestInfo info) {
		IMPayBase instance = current("getSkuDetails");
		if (instance != null) {
			instance.getSkuDetails(info);
		}
	}

	public static void getProductExtend(List<?> requestInfoList) {
		IMPayBase instance = current("getProductExtend");
		if (instance != null) {
			// Copied into an ArrayList<Object> because a List<?> cannot be passed where a
			// List<Object> is wanted.
			instance.getProductExtend(new ArrayList<Object>(requestInfoList));
		}
	}

	public static void realGetProductExtend(List<String> jsonStrList) {
		IMPayBase instance = current("realGetProductExtend");
		if (instance != null) {
			instance.realGetProductExtend(jsonStrList);
		}
	}

	private static IMPayBase current(String call) {
		// Read once into a local so the null check and the call use the same channel even if
		// setChannel or initialize changes the field meanwhile.
		IMPayBase instance = currentPayInstance;
		if (instance == null) {
			IMLogger.e(call + " : no pay channel is set up, initialize first");
		}
		return instance;
	}
}
