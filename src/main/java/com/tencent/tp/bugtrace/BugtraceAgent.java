package com.tencent.tp.bugtrace;

import com.tencent.tp.NativeBridge;

import java.io.UnsupportedEncodingException;

public class BugtraceAgent
{
	private static BugtraceAgent instance = null;

	public static synchronized BugtraceAgent getInstance() {

		if ( instance == null ) {
			instance = new BugtraceAgent();
		}
		return instance;
	}

	/**
	 * Report Unity Exception to the native module
	 * @param cause Exception's cause 
	 * @param stack Exception happen stack
	 */
	public void ReportException( String cause, String stack ) {

		// Both cause and stack must be non-empty; otherwise nothing is sent.
		if ( cause == null ||  cause.length() == 0 ) {
			return;
		}

		if ( stack == null ||  stack.length() == 0 ) {
			return;
		}

		String data = "[cause]:" + cause + "\n";
		data += "[stack]:" + stack;

		try {
			// Payload is "unitycrash:" then a cause line and a stack line; encoding failures are
			// silently dropped.
			NativeBridge.sendCommand("unitycrash:" + data );
		} catch ( UnsupportedEncodingException ignore ) {

		}
	}
}
