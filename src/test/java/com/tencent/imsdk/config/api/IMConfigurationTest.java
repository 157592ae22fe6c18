/*
 * Exercises the static IMConfiguration facade over its PropertyManager. Values saved through it
 * survive a new initialize; calls made with no manager only log and return defaults; update and
 * saveAll replace values already read; and many superseded saves are compacted after initialize.
 * Values are always read back through getValueByKey, often after a second initialize, so each
 * check covers the file as well as memory.
 */
package com.tencent.imsdk.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.config.PropertyBase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IMConfigurationTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Pairs the arguments as key, value, key, value, so map("a", "3", "b", "4") gives {a=3, b=4};
	 * an odd count throws at the last key.
	 */
	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** As the program does (IMSDKApi.onCreate), IMConfig is initialised before IMConfiguration's class loads. */
	@Before
	public void initializeConfig() {
		IMConfig.initialize(app);
	}

	@Test
	public void savedValueReadsBackAfterANewInitialize() {
		IMConfiguration.initialize(app);
		IMConfiguration.save("server", "eu-1");
		assertEquals("eu-1", IMConfiguration.getValueByKey("server"));
		IMConfiguration.initialize(app);
		assertEquals("eu-1", IMConfiguration.getValueByKey("server"));
	}

	@Test
	public void callsBeforeInitializeOnlyLogAndGiveTheDefault() throws Exception {
		// Clearing the static propertyManager by reflection puts the facade in its uninitialised
		// state, whatever earlier tests initialised.
		Field manager = IMConfiguration.class.getDeclaredField("propertyManager");
		manager.setAccessible(true);
		manager.set(null, null);
		ShadowLog.clear();
		IMConfiguration.save("k", "v");
		IMConfiguration.update("k", "v");
		IMConfiguration.saveAll(map("k", "v"), true);
		assertEquals("dflt", IMConfiguration.getValueByKey("k", "dflt"));
		assertEquals("", IMConfiguration.getValueByKey("k"));
		// Each of the five calls above logs the warning once under IMSDK, giving 5, and none of
		// them creates the config file.
		assertEquals(5, ShadowLog.getLogsForTag("IMSDK").stream()
				.filter(l -> l.msg.equals("Need execute initialize first")).count());
		assertTrue(!new File(app.getFilesDir(), "config").exists());
	}

	@Test
	public void valuesOfAnyScriptAndLengthSurviveInitialize() {
		String longValue = new String(new char[300]).replace('\0', 'x');
		IMConfiguration.initialize(app);
		IMConfiguration.save("greeting", "Grüße, 日本");
		IMConfiguration.save("long", longValue);
		IMConfiguration.save("plain", "p");
		// An empty value reads back as absent, so the default is returned, just as for a key never
		// saved.
		IMConfiguration.save("empty", "");
		IMConfiguration.initialize(app);
		assertEquals("Grüße, 日本", IMConfiguration.getValueByKey("greeting"));
		assertEquals(longValue, IMConfiguration.getValueByKey("long"));
		assertEquals("p", IMConfiguration.getValueByKey("plain"));
		assertEquals("dflt", IMConfiguration.getValueByKey("empty", "dflt"));
		assertEquals("dflt", IMConfiguration.getValueByKey("missing", "dflt"));
	}

	@Test
	public void updateAndSaveAllReplaceValuesAlreadyRead() {
		IMConfiguration.initialize(app);
		IMConfiguration.save("a", "1");
		IMConfiguration.save("c", "kept");
		assertEquals("1", IMConfiguration.getValueByKey("a"));
		IMConfiguration.update("a", "2");
		assertEquals("2", IMConfiguration.getValueByKey("a"));
		IMConfiguration.saveAll(map("a", "3", "b", "4"), true);
		assertEquals("3", IMConfiguration.getValueByKey("a"));
		assertEquals("4", IMConfiguration.getValueByKey("b"));
		assertEquals("kept", IMConfiguration.getValueByKey("c"));
		// false discards every stored key before writing, so after a reload only d remains.
		IMConfiguration.saveAll(map("d", "5"), false);
		IMConfiguration.initialize(app);
		for (String gone : new String[] {"a", "b", "c"})
			assertEquals("none", IMConfiguration.getValueByKey(gone, "none"));
		assertEquals("5", IMConfiguration.getValueByKey("d"));
	}

	@Test
	public void manySupersededRecordsAreCompactedKeepingTheNewest() throws Exception {
		IMConfiguration.initialize(app);
		IMConfiguration.save("other", "o");
		// One save of other and 122 of n make 123 records, 121 of them superseded; the next
		// initialize starts a compaction on another thread.
		for (int i = 0; i <= 121; i++) IMConfiguration.save("n", "v" + i);
		File file = app.getFileStreamPath("config");
		long full = file.length();
		IMConfiguration.initialize(app);
		Field manager = IMConfiguration.class.getDeclaredField("propertyManager");
		manager.setAccessible(true);
		Field busy = PropertyBase.class.getDeclaredField("isExcludingDuplicate");
		busy.setAccessible(true);
		// Polls for up to 300 × 50 ms = 15 s, until the file has shrunk and isExcludingDuplicate
		// is false, that is, until the compaction has finished.
		for (int i = 0; i < 300 && (file.length() >= full || busy.getBoolean(manager.get(null))); i++)
			Thread.sleep(50);
		// Only the newest n and other remain, 2 of the 123 records, so the file drops below a
		// fiftieth of its former size.
		assertTrue(file.length() < full / 50);
		assertEquals("v121", IMConfiguration.getValueByKey("n"));
		assertEquals("o", IMConfiguration.getValueByKey("other"));
		IMConfiguration.initialize(app);
		assertEquals("v121", IMConfiguration.getValueByKey("n"));
		assertEquals("o", IMConfiguration.getValueByKey("other"));
	}
}
