package com.tencent.imsdk.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IMLoginTest {
	@Test
	public void guestLoginKeepsTheServersAccount() throws Exception {
		assertNotEquals(IMErrorDef.SUCCESS, IMLogin.getLoginResult().retCode);
		StandInServer.start();
		IMLogin.initialize(RuntimeEnvironment.getApplication());
		IMLogin.setChannel("Guest");
		IMLogin.login();
		for (int i = 0; i < 100 && IMLogin.getLoginResult().retCode != IMErrorDef.SUCCESS; i++)
			Thread.sleep(50);
		IMLoginResult result = IMLogin.getLoginResult();
		assertEquals(IMErrorDef.SUCCESS, result.retCode);
		assertNotNull(result.openId);
		assertEquals("Guest", result.channel);
		assertEquals(1001, result.gameId);
	}
}
