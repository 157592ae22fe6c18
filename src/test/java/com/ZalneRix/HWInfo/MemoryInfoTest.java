/*
 * Checks that MemoryInfo reports external-storage and data-folder sizes as the block counts
 * registered with Robolectric's StatFs shadow times its block size.
 */
package com.ZalneRix.HWInfo;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoryInfoTest {
	@Test
	public void sizesComeFromStatFsOfExternalStorageAndTheDataFolder() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 300000, 200000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000, 900, 800);
		MemoryInfo memory = new MemoryInfo();
		long block = ShadowStatFs.BLOCK_SIZE;
		assertEquals(1000000L * block, memory.getSDTotleMemSize());
		// The expected free size uses the third count (200000, available blocks), not the second
		// (300000, free blocks).
		assertEquals(200000L * block, memory.getSDAvailableMemSize());
		assertEquals(5000L * block, memory.getRomTotleMemSize());
		assertEquals(800L * block, memory.getRomAvailableMemSize());
	}
}
