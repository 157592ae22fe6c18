/*
 * Looks up the device advertising ID and the limit-ad-tracking flag through Google Play services,
 * using reflection so there is no compile-time dependency on it. The lookup runs on a new thread
 * while the caller waits. Any failure gives an instance with a null ID and false.
 */
package com.nordanix.advertising;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AdvertisingInfo {

	/**
	 * Null when the lookup failed; otherwise the value returned by getId.
	 */
	public final String advertisingId;
	public final boolean userOptedOutFromAdvertising;

	public AdvertisingInfo(String advertisingId, boolean userOptedOutFromAdvertising) {
		this.advertisingId = advertisingId;
		this.userOptedOutFromAdvertising = userOptedOutFromAdvertising;
	}
	
	/**
	 * Blocks the calling thread, with no timeout, until the background lookup finishes or fails.
	 */
	public static AdvertisingInfo getAdvertisingInfo() {
		FutureTask<AdvertisingInfo> f = new FutureTask<AdvertisingInfo>(new Callable<AdvertisingInfo>() {

			@Override
			public AdvertisingInfo call() throws Exception {
				// If the class is absent, ClassNotFoundException ends the task and leads to the
				// fallback result below.
				Class<?> aidc = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
				Method m = aidc.getMethod("getAdvertisingIdInfo", Context.class);
				// The method is static, so the receiver is null; Unity's current activity serves
				// as the Context.
				Object aidcInfoObj = m.invoke(null, UnityPlayer.currentActivity);

				Class<?> aidcInfo = aidcInfoObj.getClass();
				m = aidcInfo.getMethod("getId");
				String advertisingId = (String) m.invoke(aidcInfoObj);

				m = aidcInfo.getMethod("isLimitAdTrackingEnabled");
				// A null result would throw NullPointerException on unboxing, which also ends in
				// the fallback.
				boolean optedOut = (Boolean) m.invoke(aidcInfoObj);

				return new AdvertisingInfo(advertisingId, optedOut);
			}
		});
		// Only the lookup runs on the new thread; get below still waits for it.
		new Thread(f).start();
		AdvertisingInfo info;
		try {
			info = f.get();
		} catch (InterruptedException | ExecutionException e) {
			// Any exception from the task arrives wrapped in ExecutionException, so every failure
			// maps to this default.
			info = new AdvertisingInfo(null, false);
		}
		return info;
	}
}
