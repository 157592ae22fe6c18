package com.tencent.imsdk.pay.midasgoogle;

import static org.junit.Assert.assertEquals;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.sns.api.IMLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MidasGooglePayHelperTest {
	@Test
	public void pfIsBuiltFromTheGuestLoginAndDefaults() throws Exception {
		StandInServer.start();
		IMConfig.initialize(RuntimeEnvironment.getApplication());
		IMLogin.initialize(RuntimeEnvironment.getApplication());
		IMLogin.setChannel("Guest");
		if (IMLogin.getLoginResult().retCode != IMErrorDef.SUCCESS)
			IMLogin.login();
		for (int i = 0; i < 100 && IMLogin.getLoginResult().retCode != IMErrorDef.SUCCESS; i++)
			Thread.sleep(50);
		assertEquals(IMErrorDef.SUCCESS, IMLogin.getLoginResult().retCode);

		MidasGooglePayHelper helper = new MidasGooglePayHelper();
		assertEquals("IEG_iTOP-2001-android-2011-GU-1001-1000000-AppCode", helper.getPF("", null, "", null));
		assertEquals("IEG_iTOP-2002-android-2012-GU-1001-oid-ch", helper.getPF("2002", "2012", "ch", "oid"));
	}
}
