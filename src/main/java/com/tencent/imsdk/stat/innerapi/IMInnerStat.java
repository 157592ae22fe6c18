package com.tencent.imsdk.stat.innerapi;

import android.app.Activity;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Map;

/**
 * The SDK's own usage stats: one event at a time (a call such as a payment) and the steps it went through.
 * There is no stats backend here: endEvent logs the event with its steps, and nothing is sent.
 */
public class IMInnerStat {
	private static final IMInnerStat instance = new IMInnerStat();
	/**
	 * Empty until setVersion is called; it is printed as is in every logged event.
	 */
	private String version = "";
	private String eventId;
	private StringBuilder event;

	public static IMInnerStat getInstance() {
		return instance;
	}

	/**
	 * activity must not be null, because its class name is read.
	 */
	public void initialize(Activity activity) {
		IMLogger.d("inner stat initialize with " + activity.getClass().getName());
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Starts a new event and drops any unfinished one without logging it. A null params map adds
	 * nothing to the text.
	 */
	public synchronized void beginEvent(String id, String name, String result, Map<String, String> params) {
		eventId = id;
		event = new StringBuilder(name).append(" ").append(result).append(params == null ? "" : " " + params);
	}

	/**
	 * Ignored when no event is open, that is, before beginEvent or after endEvent.
	 */
	public synchronized void trackEvent(String name, String result, Map<String, String> params) {
		if (event != null) {
			event.append(", ").append(name).append(" ").append(result).append(params == null ? "" : " " + params);
		}
	}

	/**
	 * Logs the event and closes it, so a second endEvent logs nothing. Only one event is open at a
	 * time, shared by all callers.
	 */
	public synchronized void endEvent(String result, Map<String, String> params) {
		if (event != null) {
			IMLogger.d("stat " + version + " " + eventId + " : " + event + " ; end " + result + (params == null ? "" : " " + params));
			event = null;
		}
	}
}
