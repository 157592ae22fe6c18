/*
 * Checks the pf string that MidasGooglePayHelper builds from a guest login. Defaults apply when
 * arguments are empty or null, and explicit values pass through.
 */
package com.tencent.imsdk.pay.midasgoogle;

import static org.junit.Assert.assertEquals;

import com.tencent.imsdk.SdkTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidasGooglePayHelperTest {
	@Test
	public void pfIsBuiltFromTheGuestLoginAndDefaults() throws Exception {
		String openId = SdkTests.login().openId;
		MidasGooglePayHelper helper = new MidasGooglePayHelper();
		// Empty or null arguments fall back to 2001, 2011, AppCode and the logged-in openId.
		assertEquals("IEG_iTOP-2001-android-2011-GU-1001-" + openId + "-AppCode", helper.getPF("", null, "", null));
		assertEquals("IEG_iTOP-2002-android-2012-GU-1001-oid-ch", helper.getPF("2002", "2012", "ch", "oid"));
		SdkTests.logout();
		// After logout the openId position falls back to 1000000.
		assertEquals("IEG_iTOP-2001-android-2011-GU-1001-1000000-AppCode", helper.getPF("", null, "", null));
	}
}
