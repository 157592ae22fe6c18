/*
 * Checks what AdvertisingInfo.getAdvertisingInfo returns with a running MainActivity and with no
 * current activity.
 */
package com.nordanix.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.nordanix.wefire.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingInfoTest {
	@Test
	public void givesTheAdIdServicesIdAndFlag() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdvertisingInfo info = AdvertisingInfo.getAdvertisingInfo();
		assertNotNull(info.advertisingId);
		// The expected id is read from the "adid" preferences under key "id", so the returned id
		// must match what is stored there after MainActivity's setup.
		assertEquals(activity.getSharedPreferences("adid", Context.MODE_PRIVATE).getString("id", null), info.advertisingId);
		assertFalse(info.userOptedOutFromAdvertising);
	}

	@Test
	public void fallsBackToNoIdWhenTheLookupFails() {
		// Clearing the current activity makes the lookup fail; the result then carries a null id
		// and a false opt-out flag.
		UnityPlayer.currentActivity = null;
		AdvertisingInfo info = AdvertisingInfo.getAdvertisingInfo();
		assertNull(info.advertisingId);
		assertFalse(info.userOptedOutFromAdvertising);
	}
}
