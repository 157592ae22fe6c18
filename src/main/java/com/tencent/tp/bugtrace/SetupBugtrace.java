/*
 * Collects Java thread stack traces as text, passes them to NativeBridge.sendCommand under
 * prefixes such as "jthread:" and "jstack:", and starts crash capture. setupBugtrace is the entry
 * point. On its first call it sends the absolute path of the app's private "Bugtrace" directory in
 * a "call init_bugtrace:" command, then installs an UncaughtExceptionHandler as the process
 * default. Every stack frame is written as a two-digit zero-padded index followed by the frame
 * text, one frame per line.
 */
package com.tencent.tp.bugtrace;

import android.content.Context;

import com.tencent.tp.NativeBridge;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SetupBugtrace 
{
	/**
	 * Set by the first setupBugtrace call, so the native directory command and the handler install
	 * happen at most once per process.
	 */
	private static boolean mInitialized = false;
	private static UncaughtExceptionHandler mExceptionHandler;

	/**
	 * Example of the frame format: index 5 prints as "[05]" and index 12 as "[12]"; an index of
	 * 100 or more takes three digits.
	 */
	public static String GetCurrentThreadStack() {

		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();

		String stack = "";
		for ( int i = 0; i < stacks.length ; i++ ) {

			stack += String.format("[%02d]", i) + stacks[i].toString() + "\n";
		}

		return stack;
	}

	public static void SendAllThreadStackToNative() throws UnsupportedEncodingException {

		// Snapshot of all live threads and their stacks, taken once; the grouping below works only
		// from this map.
		Map<Thread, StackTraceElement[]> traceMap = Thread.getAllStackTraces();

		Map<Thread.State, Map<Thread, StackTraceElement[]>> stateMap = new HashMap<Thread.State, Map<Thread, StackTraceElement[]>>();

		// group all threads to their state map

		if ( traceMap != null ) {

			Iterator<Map.Entry<Thread, StackTraceElement[]>> it = traceMap.entrySet().iterator();
			while ( it.hasNext() ) {

				Thread.State threadState = null;
				StackTraceElement[] threadStacks = null;

				Map.Entry<Thread, StackTraceElement[]> entry = it.next();
				Thread thread = entry.getKey();

				// The state is read after the snapshot, so a thread can be filed under a state it
				// entered after its stack was captured.
				threadState = thread.getState();
				threadStacks = entry.getValue();

				Map<Thread, StackTraceElement[]> map = stateMap.get(threadState);
				if ( map == null ) {
					map = new  HashMap<Thread, StackTraceElement[]>();
					stateMap.put(threadState, map);
				}
				map.put(thread, threadStacks );
			}
		}

		// interate threads 'StackTrace by threads state

		String data = "";
		// Walking Thread.State.values() instead of the map keys fixes the output order to the
		// enum's declaration order, and states with no threads produce no header.
		for ( Thread.State state : Thread.State.values() ){

			Map<Thread, StackTraceElement[]> map = stateMap.get(state);
			if ( map != null ) {

				Iterator<Map.Entry<Thread, StackTraceElement[]>> it = map.entrySet().iterator();

				// print threads' state and its count 
				data += "===Thread state:" + state.name() + "(" + map.size() + ")\n";
				while ( it.hasNext() ) {

					Map.Entry<Thread, StackTraceElement[]> entry = it.next();
					Thread thread = entry.getKey();
					StackTraceElement[] threadStacks = entry.getValue();

					// A thread with a null stack array still counts in its state header but gets
					// no "---thread:" block.
					if ( threadStacks != null ) {

						// print thread's id & name
						data += "---thread:" + thread.getId() + ":" + thread.getName() + "\n";	
						for (int i = 0; i < threadStacks.length; i++ ){	

							// print thread's Stack context
							data += String.format("[%02d]", i) + threadStacks[i].toString() + "\n";
						}
					}
				}
			}
		}

		// Unlike the other senders here, an encoding failure is not swallowed and propagates to
		// the caller.
		NativeBridge.sendCommand("jthread:" + data );
	}

	/**
	 * Sends only the calling thread, with an "id:name" header line, under the "jstack:" prefix; an
	 * encoding failure is dropped silently.
	 */
	public static void SendCurrentThreadStackToNative() {

		String data = "Thread:" + Thread.currentThread().getId() + ":" + Thread.currentThread().getName()+ "\n";	

		StackTraceElement[] stackTraceArray = Thread.currentThread().getStackTrace();
		for (int i = 0; i < stackTraceArray.length; i++){

			data += String.format("[%02d]", i) + stackTraceArray[i].toString() + "\n";
		}

		try {
			NativeBridge.sendCommand("jstack:" + data );

		} catch ( UnsupportedEncodingException ignore ) {

		}
	}

	public static void initBugtrace() {

		mExceptionHandler = new UncaughtExceptionHandler();
		mExceptionHandler.setupUncaughtExceptionHandler();
	}

	public static void initNativeBugtrace(Context appContext) {

		// Context.getDir creates the directory when it is missing; the mkdirs call covers the case
		// where it still does not exist.
		File f = appContext.getDir("Bugtrace", Context.MODE_PRIVATE);
		if ( !f.exists() ) {

			f.mkdirs();			
		}

		String dir = f.getAbsolutePath();

		// The path follows the colon directly, with no separator or quoting.
		String data = "call init_bugtrace:" + dir ;

		try {
			NativeBridge.sendCommand(data);

		} catch ( UnsupportedEncodingException ignore ) {

		}
	}

	public static void setupBugtrace(Context appContext) {

		// native setup runs before the Java exception handler is installed

		if ( !mInitialized) {
			// The flag is set before the work, so if native setup throws, later calls will not
			// retry it.
			mInitialized = true;
			initNativeBugtrace(appContext);
			initBugtrace();
		}
	}
}
