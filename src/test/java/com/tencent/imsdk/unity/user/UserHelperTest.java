/*
 * Calls UserHelper's static entry points as the Unity scripts would, and reads the replies from
 * the log lines UnityPlayer writes for messages to Tencent.iMSDK.IMUser. Each call carries an
 * integer tag that comes back before a pipe, so sent can pick out the reply to one request. Before
 * each test, setUp logs in a guest, installs a fresh activity and initialises the helper.
 */
package com.tencent.imsdk.unity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.SdkTests;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {
	private IMLoginResult login;

	@Before
	public void setUp() throws Exception {
		login = SdkTests.login();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(UserHelper.initialize());
	}

	/** What the game object gets on the method for the tag: the text after "tag|". */
	private static String sent(String method, int tag) throws InterruptedException {
		// The tag is part of the prefix, so replies to other requests never match; OnGetInfo 7|
		// matches only request 7.
		String prefix = "UnitySendMessage Tencent.iMSDK.IMUser " + method + " " + tag + "|";
		return SdkTests.waitLog(UnityPlayer.TAG, prefix).substring(prefix.length());
	}

	@Test
	public void theScriptsGetAndUpdateTheProfile() throws Exception {
		UserHelper.getInfo(7);
		JSONObject got = new JSONObject(sent("OnGetInfo", 7));
		assertEquals(IMErrorDef.SUCCESS, got.getInt("retCode"));
		assertEquals(login.openId, got.getJSONObject("userInfo").getString("openId"));

		// The update reply already holds the new nickname. The following getInfo shows the gender
		// was stored too and the openId is unchanged.
		UserHelper.updateInfo(8, "{\"nickName\":\"Kim\",\"gender\":\"f\"}");
		assertEquals("Kim", new JSONObject(sent("OnUpdateInfo", 8)).getJSONObject("userInfo").getString("nickName"));
		UserHelper.getInfo(9);
		JSONObject profile = new JSONObject(sent("OnGetInfo", 9)).getJSONObject("userInfo");
		assertEquals("f", profile.getString("gender"));
		assertEquals(login.openId, profile.getString("openId"));
	}

	@Test
	public void badJsonAnswersSystemAndNoLoginAnswersNoLogin() throws Exception {
		UserHelper.updateInfo(10, "{oops");
		// Unparseable profile JSON is answered with SYSTEM in this exact text form, with retCode 2
		// written literally.
		assertEquals("{\"retCode\" : 2, \"retMsg\" : \"SYSTEM:encode to json string error\"}", sent("OnUpdateInfo", 10));
		// After logout, getInfo answers NOLOGIN.
		SdkTests.logout();
		UserHelper.getInfo(11);
		assertEquals(IMErrorDef.NOLOGIN, new JSONObject(sent("OnGetInfo", 11)).getInt("retCode"));
	}
}
