/*
 * Becomes the process default uncaught-exception handler, while keeping the handler it replaces.
 * setupUncaughtExceptionHandler files the previous default by class name: the system RuntimeInit
 * handler goes into mSystemExceptionHandler, and any other handler goes into
 * mOtherExceptionHandler. On a crash, uncaughtException restores the previous default and sends
 * the throwable's text and frames as a "jcrash:" command. It then passes the crash on, preferring
 * the non-system handler.
 */
package com.tencent.tp.bugtrace;

import android.util.Log;

import com.tencent.tp.NativeBridge;

import java.io.UnsupportedEncodingException;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler 
{
    /**
     * At most one of these two fields is set by a setup call, depending on the previous handler's
     * class.
     */
    private Thread.UncaughtExceptionHandler mOtherExceptionHandler;
    private Thread.UncaughtExceptionHandler mSystemExceptionHandler;

    public UncaughtExceptionHandler() {
    	super();

    	mOtherExceptionHandler = null;
    	mSystemExceptionHandler = null;
    }

    public synchronized final void setupUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if ( (null != oldExceptionHandler) ) { 
        	
            String thisClassName = UncaughtExceptionHandler.this.getClass().getName();
            String olderClassName = oldExceptionHandler.getClass().getName();

            Log.d("bugtrace", "ExceptionHandler class Name:" + olderClassName);
            Log.d("bugtrace", "ExceptionHandler class Name:" + thisClassName);
            // Comparing class names stops a second setup from installing this handler over another
            // instance of itself, which would chain a crash back into this class.
            if ( (!thisClassName.equals(olderClassName)) ) {

            	if ( "com.android.internal.os.RuntimeInit$UncaughtHandler".equals(olderClassName) ) {

                	mSystemExceptionHandler = oldExceptionHandler;

            	} else {

            		mOtherExceptionHandler = oldExceptionHandler;
            	}
                // The install happens only when a previous default existed; with none, setup
                // leaves the default unset.
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {

    	// restore the previous default handler, so a repeated crash is not caught here again

    	if ( mOtherExceptionHandler != null ) {

    		Thread.setDefaultUncaughtExceptionHandler(mOtherExceptionHandler);

    	} else if ( mSystemExceptionHandler != null ) {

            Thread.setDefaultUncaughtExceptionHandler(mSystemExceptionHandler);
    	}

    	// get crash info & its call stack ,and forward to native report module

    	String data = "[cause]:" + throwable.toString() + "\n"; 
    	data += "[stack]:";

    	// Only the top-level throwable's frames are listed. For example the data reads
    	// "[cause]:java.lang.IllegalStateException: x\n[stack]:[00]..." and nested causes add no
    	// frames.
    	StackTraceElement[] catchStackList = throwable.getStackTrace();
    	for ( int i = 0; i < catchStackList.length ; i++ ) {

    		data +=String.format("[%02d]", i) + catchStackList[i].toString() + "\n";
    	}

    	try {
    		// An encoding failure is swallowed so that chaining below still runs.
    		NativeBridge.sendCommand("jcrash:" + data );

    	} catch (UnsupportedEncodingException ex) {

    	}
    	
    	// give crash control to correctly chain

    	if ( mOtherExceptionHandler != null ) {

    		// Passing the crash on lets the earlier handler do its own reporting or terminate the
    		// process.
    		mOtherExceptionHandler.uncaughtException(thread, throwable);

    	} else if ( mSystemExceptionHandler != null ) {

    		mSystemExceptionHandler.uncaughtException(thread, throwable);

    	} else {

    		// crash need terminate process
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }
}
