/*
 * Builds a request signature from a parameter map: the pairs are sorted by key, joined into one
 * text, and hashed with MD5 into lowercase hex.
 */
package com.tencent.imsdk.tool.etc;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures: the hex MD5 of "key=value" pairs joined by "&", in the keys' sorted order.
 */
public class MD5 {
    public static String getMd5(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders the keys by String order, so {b=2, a=1} becomes "a=1&b=2" whatever the
        // caller's map order; a null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(Charset.forName("UTF-8")))) {
                // Masking gives 0 to 255, so byte -1 prints as "ff"; each byte adds two digits, 32
                // in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            IMLogger.e("no MD5: " + e.getMessage());
            return "";
        }
    }
}
