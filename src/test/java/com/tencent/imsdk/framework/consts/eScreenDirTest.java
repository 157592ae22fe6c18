/*
 * Checks that eScreenDir round-trips through its int values and maps both ActivityInfo screen
 * orientations and Configuration orientations onto the same three directions.
 */
package com.tencent.imsdk.framework.consts;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class eScreenDirTest {
	@Test
	public void intsActivityInfoAndConfigurationMap() {
		for (eScreenDir dir : eScreenDir.values()) assertEquals(dir, eScreenDir.getEnum(dir.val()));
		// The int 3 decodes to SENSOR.
		assertEquals(eScreenDir.SENSOR, eScreenDir.getEnum(3));

		ActivityInfo info = new ActivityInfo();
		int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
		// Shared by both loops: landscape and portrait map straight across, while reverse
		// landscape and an undefined configuration orientation both give SENSOR.
		eScreenDir[] dirs = {eScreenDir.LANDSCAPE, eScreenDir.PORTRAIT, eScreenDir.SENSOR};
		for (int i = 0; i < orientations.length; i++) {
			info.screenOrientation = orientations[i];
			assertEquals(dirs[i], eScreenDir.getEnum(info));
		}

		Configuration config = new Configuration();
		int[] current = {Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT,
				Configuration.ORIENTATION_UNDEFINED};
		for (int i = 0; i < current.length; i++) {
			config.orientation = current[i];
			assertEquals(dirs[i], eScreenDir.getEnum(config));
		}
	}
}
