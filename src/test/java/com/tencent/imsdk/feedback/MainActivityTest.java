/*
 * Checks that opening MainActivity under Robolectric signs in as a guest: the test logs out,
 * builds the screen, waits until the shared login result reports success, then checks the guest
 * fields of that result.
 */
package com.tencent.imsdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.SdkTests;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void openingTheScreenLogsInAsGuest() throws Exception {
		SdkTests.logout();
		// Confirms the logout took effect, so a later success can only come from the screen's own
		// login.
		assertNotEquals(IMErrorDef.SUCCESS, IMLogin.getLoginResult().retCode);
		// Started before the activity is built, so it is running when the screen's login begins.
		StandInServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.test_feedback));
		// Polled rather than read once, since success may be reported only after setup returns.
		assertTrue(SdkTests.waitFor(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS));
		IMLoginResult result = IMLogin.getLoginResult();
		assertTrue(result.openId.startsWith("G_"));
		assertNotNull(result.guidToken);
		assertEquals(1001, result.gameId);
		assertEquals(1, result.channelId);
		assertEquals("Guest", result.channel);
	}
}
