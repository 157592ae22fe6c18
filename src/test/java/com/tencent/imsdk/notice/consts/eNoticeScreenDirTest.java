/*
 * Checks that eNoticeScreenDir round-trips through its int values and maps both the ActivityInfo
 * requested orientation and the Configuration current orientation onto the same three directions.
 */
package com.tencent.imsdk.notice.consts;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class eNoticeScreenDirTest {
	@Test
	public void intsActivityInfoAndConfigurationMap() {
		for (eNoticeScreenDir dir : eNoticeScreenDir.values()) assertEquals(dir, eNoticeScreenDir.getEnum(dir.val()));
		// Pins value 3 to SENSOR explicitly.
		assertEquals(eNoticeScreenDir.SENSOR, eNoticeScreenDir.getEnum(3));

		ActivityInfo info = new ActivityInfo();
		// Paired index by index with dirs, so reverse landscape is expected as SENSOR rather than
		// LANDSCAPE.
		int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
		eNoticeScreenDir[] dirs = {eNoticeScreenDir.LANDSCAPE, eNoticeScreenDir.PORTRAIT, eNoticeScreenDir.SENSOR};
		for (int i = 0; i < orientations.length; i++) {
			info.screenOrientation = orientations[i];
			assertEquals(dirs[i], eNoticeScreenDir.getEnum(info));
		}

		Configuration config = new Configuration();
		// Reuses the same dirs array, so an undefined configuration orientation is expected as
		// SENSOR.
		int[] current = {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT,
				Configuration.ORIENTATION_UNDEFINED};
		for (int i = 0; i < current.length; i++) {
			config.orientation = current[i];
			assertEquals(dirs[i], eNoticeScreenDir.getEnum(config));
		}
	}
}
