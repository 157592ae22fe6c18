/*
 * Reports storage sizes in bytes for the external storage directory and the data directory, plus
 * the running API level. Each size method builds a fresh StatFs on the directory's path and
 * multiplies a block size by a block count. Below API 18 it uses the int-based StatFs getters, and
 * from API 18 on the long-based ones. The methods share no state and can be called in any order;
 * isSDMounted can be checked before the external-storage size methods are relied on.
 */
package com.ZalneRix.HWInfo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryInfo {

    /**
     * 外存是否可用
     * @return
     */
    @SuppressLint("NewApi")
    public boolean isSDMounted()
    {
        // Only the exact mounted state counts, so read-only, removed or unmounted storage all give
        // false.
        return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获得外存总容量
     * @return
     */
    @SuppressLint("NewApi")
    public long getSDTotleMemSize()
    {
        // The boxed Integer is unboxed straight back to int, so this is just the API level.
        int version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        File file = Environment.getExternalStorageDirectory();
        // A new StatFs is built per call, so each result reflects the file system at the moment of
        // the call.
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = 0;
        long blockTotalSize = 0;
        // JELLY_BEAN_MR2 is API 18; older devices only offer the int getters, whose values are
        // widened to long here.
        if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
            blockTotalSize = statFs.getBlockCount();
        } else {
            blockSize = statFs.getBlockSizeLong();
            blockTotalSize = statFs.getBlockCountLong();
        }
        // Both factors are long, so large volumes don't overflow int: 4096-byte blocks × 1,000,000
        // blocks gives 4,096,000,000.
        return blockSize * blockTotalSize;
    }

    /***
     * 获得外存可用容量
     * @return
     */
    @SuppressLint("NewApi")
    public long getSDAvailableMemSize(){
        int version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = 0;
        long blockTotalSize = 0;
        if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
            // Counts only the blocks available to an ordinary app, which can be fewer than the
            // file system's free blocks.
            blockTotalSize = statFs.getAvailableBlocks();
        } else {
            blockSize = statFs.getBlockSizeLong();
            blockTotalSize = statFs.getAvailableBlocksLong();
        }
        return blockSize * blockTotalSize;
    }

    /**
     * 获得ROM总容量
     * @return
     */
    @SuppressLint("NewApi")
    public long getRomTotleMemSize(){
        int version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        // Same calculation as the external-storage total, but on the data directory's file system.
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = 0;
        long blockTotalSize = 0;
        if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
            blockTotalSize = statFs.getBlockCount();
        } else {
            blockSize = statFs.getBlockSizeLong();
            blockTotalSize = statFs.getBlockCountLong();
        }
        return blockSize * blockTotalSize;
    }

    /**
     * 获得ROM可用容量
     * @return
     */
    @SuppressLint("NewApi")
    public long getRomAvailableMemSize(){
        int version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = 0;
        long blockTotalSize = 0;
        if (version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
            // As for external storage, this is the app-usable block count, not all free blocks.
            blockTotalSize = statFs.getAvailableBlocks();
        } else {
            blockSize = statFs.getBlockSizeLong();
            blockTotalSize = statFs.getAvailableBlocksLong();
        }
        return blockSize * blockTotalSize;
    }

    /**
     * 获取API版本
     * @return
     */
    public int getSDKVersion(){
        // Same value as Build.VERSION.SDK_INT, boxed and then unboxed.
        return Integer.valueOf(android.os.Build.VERSION.SDK_INT);
    }
}
