/*
 * Checks PropertyManager's stored key-value file: which server replies replace it, that a
 * compaction or rewrite that cannot write keeps the old values, and that reads and writes made
 * while a background compaction runs are neither lost nor start a second compaction. manager()
 * wraps the application context so a test can refuse to open chosen files and can hold a
 * compaction right after it opens config.tmp. reopened() reads the file again with a fresh
 * manager, to show what reached disk.
 */
package com.tencent.imsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.tencent.imsdk.SdkTests;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/** Files the app cannot open for writing (a full or failing disk). */
	private final Set<String> refused = ConcurrentHashMap.newKeySet();
	/** A compaction waits here once it has opened its temporary file; compactions counts those opens. */
	private volatile CountDownLatch held = new CountDownLatch(0);
	private final AtomicInteger compactions = new AtomicInteger();

	/**
	 * The stream is opened before the wait, so a held compaction already owns config.tmp; with a
	 * latch count of 0 it passes straight through.
	 */
	private PropertyManager manager() {
		PropertyManager manager = new PropertyManager();
		manager.initialize(new ContextWrapper(app) {
			@Override
			public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
				if (refused.contains(name)) throw new FileNotFoundException(name);
				FileOutputStream out = super.openFileOutput(name, mode);
				if (name.equals("config.tmp")) {
					compactions.incrementAndGet();
					try { held.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
				}
				return out;
			}
		});
		return manager;
	}

	private PropertyManager reopened() {
		PropertyManager manager = new PropertyManager();
		manager.initialize(app);
		return manager;
	}

	/**
	 * reply("success", 200, "new") gives
	 * {"desc":"success","AGameId":{"iUpdateTime":"200","dynamicConfigs":{"notice":"new","level":7}}};
	 * level is a JSON number but comes back from the manager as the string 7.
	 */
	private static String reply(String desc, long time, String value) {
		return "{\"desc\":\"" + desc + "\",\"AGameId\":{\"iUpdateTime\":\"" + time
				+ "\",\"dynamicConfigs\":{\"notice\":\"" + value + "\",\"level\":7}}}";
	}

	@Test
	public void newerReplyIsStoredOlderOrFailedOneIgnored() throws Exception {
		PropertyManager manager = new PropertyManager();
		manager.initialize(RuntimeEnvironment.getApplication());
		// A fresh file's header is 1; after a reply is stored, the header holds that reply's
		// iUpdateTime, 200 here.
		assertEquals("1", manager.readFileHeader());

		assertEquals("7", manager.handleJsonString(reply("success", 200, "new")).get("level"));
		assertEquals("new", manager.find("notice"));
		assertEquals("7", manager.find("level"));
		assertEquals("200", manager.readFileHeader());

		// Each of these returns an empty map and changes nothing: times 100 and 200 are not later
		// than the stored 200, FAILED is refused even at 300, and a reply without desc or time is
		// ignored.
		assertTrue(manager.handleJsonString(reply("SUCCESS", 100, "older")).isEmpty());
		assertTrue(manager.handleJsonString(reply("SUCCESS", 200, "same")).isEmpty());
		assertTrue(manager.handleJsonString(reply("FAILED", 300, "failed")).isEmpty());
		assertTrue(manager.handleJsonString("{\"AGameId\":{}}").isEmpty());
		assertEquals("new", manager.find("notice"));
		assertEquals("200", manager.readFileHeader());
	}

	@Test
	public void aCompactionOrRewriteThatCannotWriteKeepsTheStoredValues() throws Exception {
		PropertyManager manager = manager();
		manager.save("a", "1");
		manager.save("a", "2");
		// Two saves of a leave one superseded record; with config.tmp refused, a compaction run
		// directly on this thread cannot write, and a still reads 2.
		refused.add("config.tmp");
		manager.new ExcludeDuplicateItem().run();
		assertEquals("2", manager.find("a"));
		refused.add("config");
		HashMap<String, String> replacement = new HashMap<String, String>();
		replacement.put("b", "3");
		// false replaces the whole store, which rewrites config; with config refused as well, the
		// old values stay in memory and on disk.
		manager.batchSave(replacement, false);
		assertEquals("2", manager.find("a"));
		assertEquals("2", reopened().find("a"));
	}

	@Test
	public void readsAndWritesDuringACompactionLoseNothing() throws Exception {
		PropertyManager manager = manager();
		// 122 saves of n leave 121 superseded records, and that is enough for getAll to start a
		// compaction on another thread, which the latch then holds.
		for (int i = 0; i <= 121; i++) manager.save("n", "v" + i);
		held = new CountDownLatch(1);
		manager.getAll();
		assertTrue(SdkTests.waitFor(() -> compactions.get() == 1));
		manager.getAll();
		manager.save("s", "1");
		HashMap<String, String> more = new HashMap<String, String>();
		more.put("b", "2");
		manager.batchSave(more, true);
		// Gives a second compaction up to 500 ms to start while the first is held, so the final
		// count of 1 shows that the calls above did not start another.
		for (int i = 0; i < 20 && compactions.get() < 2; i++) Thread.sleep(25);
		held.countDown();
		assertTrue(SdkTests.waitFor(() -> !manager.isExcludingDuplicate));
		// Both the live manager and one that rereads the file must see every value, so the writes
		// made during the compaction reached disk as well as memory.
		for (PropertyManager m : new PropertyManager[] {manager, reopened()}) {
			assertEquals("v121", m.find("n"));
			assertEquals("1", m.find("s"));
			assertEquals("2", m.find("b"));
		}
		assertEquals(1, compactions.get());
	}
}
