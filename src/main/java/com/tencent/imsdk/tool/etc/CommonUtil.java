package com.tencent.imsdk.tool.etc;

/**
 * Small checks shared by the SDK's parts.
 */
public class CommonUtil {
    /**
     * True for a null or empty string.
     */
    public static boolean ckIsEmpty(String str) {
        // A string of spaces only counts as not empty.
        return str == null || str.length() == 0;
    }
}
