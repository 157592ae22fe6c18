/*
 * Checks what the bugtrace code sends to native code, observed through the NativeBridge log tag
 * under Robolectric. It covers Unity exception reports, SetupBugtrace's one-time init and its
 * uncaught-exception handler, and the current-thread and all-thread stack dumps. The setup test
 * resets the static mInitialized flag by reflection and restores the process's default handler in
 * a finally block, so other tests are unaffected.
 */
package com.tencent.tp.bugtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BugtraceTest {
	/**
	 * Collects the messages logged under NativeBridge in order, one entry per command sent.
	 */
	private static List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeBridge"))
			out.add(item.msg);
		return out;
	}

	@Test
	public void reportExceptionSendsCauseAndStackOnlyWhenBothAreGiven() {
		BugtraceAgent.getInstance().ReportException("", "Player.Update ()");
		BugtraceAgent.getInstance().ReportException("NullReferenceException", null);
		// An empty cause or a null stack sends nothing.
		assertTrue(sent().isEmpty());
		BugtraceAgent.getInstance().ReportException("NullReferenceException", "Player.Update ()");
		// After unitycrash:, the cause follows [cause]: and the stack follows [stack]: on a new
		// line.
		assertEquals(Arrays.asList("sendCommand unitycrash:[cause]:NullReferenceException\n[stack]:Player.Update ()"), sent());
	}

	@Test
	public void setupSendsInitOnceAndTheHandlerReportsAndPassesTheCrashOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				passedOn.add(throwable);
			}
		};
		Field initialized = SetupBugtrace.class.getDeclaredField("mInitialized");
		initialized.setAccessible(true);
		// Clears the init flag so this test sees a first setup whatever earlier tests did.
		initialized.set(null, false);
		try {
			Thread.setDefaultUncaughtExceptionHandler(previous);
			Context context = RuntimeEnvironment.getApplication();
			SetupBugtrace.setupBugtrace(context);
			// The second call sends no further init, so only one command is expected.
			SetupBugtrace.setupBugtrace(context);
			String dir = context.getDir("Bugtrace", Context.MODE_PRIVATE).getAbsolutePath();
			assertEquals(Arrays.asList("sendCommand call init_bugtrace:" + dir), sent());

			Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(installed instanceof UncaughtExceptionHandler);
			RuntimeException crash = new RuntimeException("boom");
			// Calls the installed handler directly. It reports the crash, passes it to the
			// previous handler, and puts that handler back as the default.
			installed.uncaughtException(Thread.currentThread(), crash);
			assertEquals(Arrays.asList(crash), passedOn);
			assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
			String report = sent().get(1);
			// The jcrash report numbers each stack frame in two digits, starting from [00].
			assertTrue(report.startsWith("sendCommand jcrash:[cause]:java.lang.RuntimeException: boom\n[stack]:[00]"
					+ crash.getStackTrace()[0] + "\n[01]"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void threadStackSendersSendTheStacks() throws Exception {
		Thread self = Thread.currentThread();
		SetupBugtrace.SendCurrentThreadStackToNative();
		SetupBugtrace.SendAllThreadStackToNative();
		List<String> sent = sent();
		// jstack puts the current thread's id and name before its frames. jthread groups threads
		// under state headers, including RUNNABLE, with a ---thread entry for the test thread.
		assertTrue(sent.get(0).startsWith("sendCommand jstack:Thread:" + self.getId() + ":" + self.getName() + "\n[00]"));
		assertTrue(sent.get(1).startsWith("sendCommand jthread:===Thread state:"));
		assertTrue(sent.get(1).contains("===Thread state:RUNNABLE("));
		assertTrue(sent.get(1).contains("---thread:" + self.getId() + ":" + self.getName() + "\n[00]"));
	}
}
