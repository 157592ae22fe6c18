package com.tencent.imsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertyManagerTest {
	private static String reply(String desc, long time, String value) {
		return "{\"desc\":\"" + desc + "\",\"AGameId\":{\"iUpdateTime\":\"" + time
				+ "\",\"dynamicConfigs\":{\"notice\":\"" + value + "\",\"level\":7}}}";
	}

	@Test
	public void newerReplyIsStoredOlderOrFailedOneIgnored() throws Exception {
		PropertyManager manager = new PropertyManager();
		manager.initialize(RuntimeEnvironment.getApplication());
		assertEquals("1", manager.readFileHeader());

		assertEquals("7", manager.handleJsonString(reply("success", 200, "new")).get("level"));
		assertEquals("new", manager.find("notice"));
		assertEquals("7", manager.find("level"));
		assertEquals("200", manager.readFileHeader());

		assertTrue(manager.handleJsonString(reply("SUCCESS", 100, "older")).isEmpty());
		assertTrue(manager.handleJsonString(reply("SUCCESS", 200, "same")).isEmpty());
		assertTrue(manager.handleJsonString(reply("FAILED", 300, "failed")).isEmpty());
		assertTrue(manager.handleJsonString("{\"AGameId\":{}}").isEmpty());
		assertEquals("new", manager.find("notice"));
		assertEquals("200", manager.readFileHeader());
	}
}
