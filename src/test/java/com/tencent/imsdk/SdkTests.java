package com.tencent.imsdk;

import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the SDK tests share: a guest login through the stand-in server, forgetting it, and bounded waits. */
public class SdkTests {
	/** A new guest login (each test has a new device id, so a new account). */
	public static IMLoginResult login() throws Exception {
		// Drops an earlier login first, so the wait sees this login's result rather than an old
		// success.
		logout();
		StandInServer.start();
		IMLogin.initialize(RuntimeEnvironment.getApplication());
		IMLogin.setChannel("Guest");
		IMLogin.login();
		if (!waitFor(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS))
			throw new AssertionError("no guest login");
		return IMLogin.getLoginResult();
	}

	/** Back to the state before any login (static state outlives a test). */
	public static void logout() throws Exception {
		// Sets the private static field directly. Renaming it makes this throw
		// NoSuchFieldException.
		Field result = IMLogin.class.getDeclaredField("loginResult");
		result.setAccessible(true);
		result.set(null, new IMLoginResult(IMErrorDef.NOLOGIN));
	}

	/** Waits up to 10 s for the condition, running the main looper's work meanwhile. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms come to 10 s. The looper runs before each check, so work posted to
		// the main thread can satisfy the condition.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The first line logged under the tag that starts with the text, waiting up to 10 s; fails without one. */
	public static String waitLog(String tag, String start) throws InterruptedException {
		AtomicReference<String> line = new AtomicReference<String>();
		// The return value is ignored here, because a null line afterwards already means the wait
		// timed out.
		waitFor(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
				if (item.msg.startsWith(start)) {
					line.set(item.msg);
					return true;
				}
			return false;
		});
		if (line.get() == null)
			throw new AssertionError("no " + tag + " log starting with: " + start);
		return line.get();
	}
}
