/*
 * Drives IMLocationManagerConcrete under Robolectric against SdkServer, which keeps the parameters
 * of each location request by openId. Each test logs in, builds a fresh manager with the callback
 * below, and sets providers and last fixes through the LocationManager shadow. request clears the
 * shared result and the recorded parameters, asks for a location and waits for the callback. The
 * tests cover requests with and without GPS, a live network fix, the failure paths, and that no
 * Timer thread outlives a request.
 */
package com.tencent.imsdk.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.SdkTests;
import com.tencent.imsdk.lbs.base.IMLocationResult;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class IMLocationManagerConcreteTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Whatever the callback last delivered: the result bean on success, the string cancel, or the
	 * exception; null means nothing has arrived yet.
	 */
	private final AtomicReference<Object> result = new AtomicReference<Object>();
	private final IMCallback<IMLocationResult> callback = new IMCallback<IMLocationResult>() {
		public void onSuccess(IMLocationResult info) { result.set(info); }
		public void onCancel() { result.set("cancel"); }
		public void onError(IMException e) { result.set(e); }
	};
	private IMLocationManagerConcrete manager;
	private ShadowLocationManager locations;
	private IMLoginResult login;

	@Before
	public void setUp() throws Exception {
		login = SdkTests.login();
		// the class reads the server URL when it loads: after IMConfig (the login initialises it)
		manager = new IMLocationManagerConcrete();
		manager.initialize(app);
		manager.setLocationListener(callback);
		locations = shadowOf(app.getSystemService(LocationManager.class));
	}

	/** The result of one request, and the parameters the server got for it. */
	private Object request() throws InterruptedException {
		result.set(null);
		// Clearing the server's record first makes sent() reflect only this request.
		SdkServer.lbsRequests.remove(login.openId);
		assertTrue(manager.requestLocationInfo(true));
		SdkTests.waitFor(() -> result.get() != null);
		return result.get();
	}

	private Map<String, String> sent() {
		return SdkServer.lbsRequests.get(login.openId);
	}

	private static Location fix(String provider, double latitude, double longitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(time);
		return location;
	}

	@Test
	public void withoutGpsTheServerIsAskedWithoutCoordinates() throws Exception {
		assertEquals(IMErrorDef.SUCCESS, ((IMLocationResult) request()).retCode);
		// With GPS not enabled the server gets type tag 3, the user's openId and no latitude.
		assertEquals("3", sent().get("iTypeTag"));
		assertEquals(login.openId, sent().get("iOpenid"));
		assertNull(sent().get("iLatitude"));
	}

	@Test
	public void withGpsTheNewestProviderFixIsSent() throws Exception {
		manager.enableGPS(true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Only GPS is on, with a fix at time 1000, so that fix is sent with tag 2 and echoed in
		// the result; iLongitute is spelled as the server and bean use it.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 48.5, 11.25, 1000));
		IMLocationResult info = (IMLocationResult) request();
		assertEquals(IMErrorDef.SUCCESS, info.retCode);
		assertEquals("2", sent().get("iTypeTag"));
		assertEquals("48.5", sent().get("iLatitude"));
		assertEquals("11.25", sent().get("iLongitute"));
		assertEquals("2", info.iTypeTag);
		assertEquals("48.5", info.iLatitude);
		assertEquals("11.25", info.iLongitute);

		// A network fix at time 2000 is newer than the GPS one at 1000, so it wins: tag 3 and
		// latitude 40.0.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 40.0, -3.75, 2000));
		assertEquals(IMErrorDef.SUCCESS, ((IMLocationResult) request()).retCode);
		assertEquals("3", sent().get("iTypeTag"));
		assertEquals("40.0", sent().get("iLatitude"));
	}

	@Test
	public void aLiveNetworkFixIsSentAsNetwork() throws Exception {
		manager.enableGPS(true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		SdkServer.lbsRequests.remove(login.openId);
		// After requestLocationInfo(false) the manager registers a network listener; the test
		// waits for it before simulating a fix, since a simulated location reaches only listeners
		// already registered.
		assertTrue(manager.requestLocationInfo(false));
		assertTrue(SdkTests.waitFor(() -> !locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()));
		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 52.0, 13.5, 3000));
		assertTrue(SdkTests.waitFor(() -> result.get() != null));
		assertEquals("3", sent().get("iTypeTag"));
		assertEquals("52.0", sent().get("iLatitude"));
	}

	@Test
	public void noProviderNoFixNoLoginOrNoListenerAskNothing() throws Exception {
		manager.enableGPS(true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Both providers off fails with this message; GPS on without a last fix fails with the
		// next, and neither request reaches the server.
		assertEquals("Network disable & GPS disable", ((IMException) request()).getMessage());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		assertEquals("Can not getLastKnownLocation, all tries fail", ((IMException) request()).getMessage());
		assertNull(sent());

		// With GPS off and no login the request fails with NOLOGIN before anything is sent.
		manager.enableGPS(false);
		SdkTests.logout();
		assertEquals(IMErrorDef.NOLOGIN, ((IMException) request()).errorCode);
		assertNull(sent());

		// A manager with no listener set refuses the request and returns false.
		IMLocationManagerConcrete unheard = new IMLocationManagerConcrete();
		unheard.initialize(app);
		assertFalse(unheard.requestLocationInfo(true));
	}

	/**
	 * Counts live threads named the way java.util.Timer names its threads by default, Timer-
	 * followed by a number.
	 */
	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void requestsLeaveNoTimerThreadRunning() throws Exception {
		manager.enableGPS(true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Counted before the requests, so threads left by earlier tests do not fail this one.
		long before = timerThreads();
		assertTrue(request() instanceof IMException);
		result.set(null);
		assertTrue(manager.requestLocationInfo(false));
		assertTrue(SdkTests.waitFor(() -> result.get() != null));
		// Threads may end shortly after the callback, so the count is polled until it is back to
		// at most its starting value.
		assertTrue(SdkTests.waitFor(() -> timerThreads() <= before));
	}
}
