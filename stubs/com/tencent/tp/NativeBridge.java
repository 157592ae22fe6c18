/*
 * Stand-in for the protection SDK's native engine: a command is encoded as the engine takes it (UTF-8) and logged.
 */
package com.tencent.tp;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class NativeBridge {
	public static void sendCommand(String cmd) throws UnsupportedEncodingException {
		byte[] data = cmd.getBytes("UTF-8");
		Log.i("NativeBridge", "sendCommand " + new String(data, "UTF-8"));
	}
}
