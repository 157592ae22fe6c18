/*
 * Checks IMConfiguration.updateConfiguration against the configs SdkServer serves after
 * StandInServer.start(). A newer reply is stored and handed to the callback, and a call without a
 * callback still stores it. A reply that is not newer hands back an empty map, and a failed
 * request reaches onError.
 */
package com.tencent.imsdk.config.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.SdkTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.SdkServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IMConfigurationUpdateTest {
	/**
	 * Holds whichever callback fired: the config map, the string cancel, or the IMException; null
	 * means none has fired yet.
	 */
	private final AtomicReference<Object> result = new AtomicReference<Object>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// the class reads the server URL when it loads: IMConfig first
		IMConfig.initialize(RuntimeEnvironment.getApplication());
		IMConfiguration.initialize(RuntimeEnvironment.getApplication());
	}

	/**
	 * Clears result, starts the update and waits up to 10 s; returns null if no callback came in
	 * that time.
	 */
	private Object update() throws InterruptedException {
		result.set(null);
		IMConfiguration.updateConfiguration(new IMCallback<HashMap<String, String>>() {
			public void onSuccess(HashMap<String, String> configs) { result.set(configs); }
			public void onCancel() { result.set("cancel"); }
			public void onError(IMException e) { result.set(e); }
		});
		SdkTests.waitFor(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void updateStoresTheServersConfigs() throws Exception {
		HashMap<?, ?> configs = (HashMap<?, ?>) update();
		assertEquals("1", configs.get("notice_enable"));
		assertEquals("50", IMConfiguration.getValueByKey("max_friends"));
	}

	@Test
	public void anUpdateWithoutACallbackStoresTheServersConfigs() throws Exception {
		SdkServer.configs.put("max_friends", "80");
		SdkServer.configs.put("season", "7");
		// Bumping configsTime makes this reply newer than the stored one, which it must be to be
		// stored; the finally block puts the shared server configs back for later tests.
		SdkServer.configsTime++;
		try {
			IMConfiguration.updateConfiguration();
			assertTrue(SdkTests.waitFor(() -> "7".equals(IMConfiguration.getValueByKey("season"))));
			assertEquals("80", IMConfiguration.getValueByKey("max_friends"));
		} finally {
			SdkServer.configs.put("max_friends", "50");
			SdkServer.configs.remove("season");
		}
	}

	@Test
	public void anUpdateThatIsNotNewerStoresNothingAndAFailureReachesOnError() throws Exception {
		update();
		// The second reply carries the same time as the first, so it succeeds with an empty map
		// and stores nothing new.
		assertTrue(((HashMap<?, ?>) update()).isEmpty());
		assertEquals("50", IMConfiguration.getValueByKey("max_friends"));
		// With /conf/get down the request fails, and onError receives IMErrorDef.NETWORK.
		SdkServer.down.add("/conf/get");
		try {
			assertEquals(IMErrorDef.NETWORK, ((IMException) update()).errorCode);
		} finally {
			SdkServer.down.remove("/conf/get");
		}
	}
}
