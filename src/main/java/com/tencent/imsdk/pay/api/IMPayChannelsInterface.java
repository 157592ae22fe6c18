package com.tencent.imsdk.pay.api;

/**
 * Gives the pay layer the names of the channels to set up (e.g. "MidasGoogle").
 */
public interface IMPayChannelsInterface {
	/**
	 * Each name picks the class IMPay loads. The first one that sets up becomes current.
	 */
	String[] setPayChannels();
}
