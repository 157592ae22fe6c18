/*
 * Drives IMPushManager's tag requests against the SdkServer push endpoints and records each
 * asynchronous answer, through one shared callback, into a thread-safe list. Before each test,
 * setUp logs in a guest and initialises the manager; answer waits for and removes the oldest
 * result. The tests cover tags being set and deleted on the server, and requests that fail when
 * the server path is down, no access id is found, or nobody is logged in. They also check that
 * empty lists produce no callback and that two requests in flight each reach their own callback.
 */
package com.tencent.imsdk.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.SdkTests;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class IMPushManagerTest {
	/**
	 * CopyOnWriteArrayList because callbacks add entries from other threads while the test thread
	 * reads and removes them.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<String>();
	private final IMPushRequestInterface callback = new IMPushRequestInterface() {
		public void onRequestSuccess() { answers.add("success"); }
		public void onRequestFail() { answers.add("fail"); }
	};
	private final IMPushManager manager = IMPushManager.getInstance();
	private IMLoginResult login;

	@Before
	public void setUp() throws Exception {
		login = SdkTests.login();
		manager.init();
	}

	/**
	 * Returns null if nothing arrived within SdkTests.waitFor's wait, so the calling assertEquals
	 * fails on null.
	 */
	private String answer() throws InterruptedException {
		SdkTests.waitFor(() -> !answers.isEmpty());
		return answers.isEmpty() ? null : answers.remove(0);
	}

	@Test
	public void tagsAreSetAndDeletedOnThePushServer() throws Exception {
		manager.setTagRequest(Arrays.asList("a", "b"), callback);
		assertEquals("success", answer());
		// The server keeps tags per openId, and a set request adds to them.
		assertEquals(new TreeSet<String>(Arrays.asList("a", "b")), SdkServer.tags.get(login.openId));
		manager.deleteTagRequest(Arrays.asList("a"), callback);
		assertEquals("success", answer());
		// Deleting a removes only a, leaving b.
		assertEquals(Collections.singleton("b"), SdkServer.tags.get(login.openId));
	}

	@Test
	public void noLoginNoAccessIdOrNoServerFailAndAnEmptyListCallsNothing() throws Exception {
		manager.setTagRequest(Collections.<String>emptyList(), callback);
		manager.deleteTagRequest(Collections.<String>emptyList(), callback);
		// A fixed pause gives any stray callback time to arrive before asserting that none did.
		Thread.sleep(300);
		assertTrue(answers.isEmpty());

		// Marks the deltag path as down so the request fails; finally restores it even if the
		// assertion throws.
		SdkServer.down.add("/deltag");
		try {
			manager.deleteTagRequest(Arrays.asList("a"), callback);
			assertEquals("fail", answer());
		} finally {
			SdkServer.down.remove("/deltag");
		}

		Field metaData = IMConfig.class.getDeclaredField("metaData");
		metaData.setAccessible(true);
		Object settings = metaData.get(null);
		// An empty Bundle replaces IMConfig's metaData and the access id is emptied, so no access
		// id can be found. The original settings are put back afterwards.
		metaData.set(null, new Bundle());
		try {
			manager.setAccessId("");
			manager.setTagRequest(Arrays.asList("a"), callback);
			assertEquals("fail", answer());
		} finally {
			metaData.set(null, settings);
		}

		// With nobody logged in, both set and delete answer fail.
		SdkTests.logout();
		manager.setTagRequest(Arrays.asList("a"), callback);
		assertEquals("fail", answer());
		manager.deleteTagRequest(Arrays.asList("a"), callback);
		assertEquals("fail", answer());
	}

	@Test
	public void eachOfTwoRequestsInFlightAnswersItsOwnCallback() throws Exception {
		List<String> first = new CopyOnWriteArrayList<String>();
		manager.setTagRequest(Arrays.asList("a"), new IMPushRequestInterface() {
			public void onRequestSuccess() { first.add("success"); }
			public void onRequestFail() { first.add("fail"); }
		});
		manager.deleteTagRequest(Arrays.asList("z"), callback);
		assertTrue(SdkTests.waitFor(() -> !first.isEmpty() && !answers.isEmpty()));
		// Waits a little longer so that a duplicate or crossed answer would show up in either
		// list.
		Thread.sleep(200);
		assertEquals(Arrays.asList("success"), first);
		assertEquals(Arrays.asList("success"), answers);
	}
}
