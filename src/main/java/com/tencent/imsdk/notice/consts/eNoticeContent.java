package com.tencent.imsdk.notice.consts;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * What a notice's body is: its text, its pictures, or a web page (contentUrl).
 */
public enum eNoticeContent {
    /**
     * These numbers are the stored codes that getEnum maps back. Changing one changes how stored
     * notices are read.
     */
    TEXT(0), IMAGE(1), WEB(2);
    int value = 0;

    private eNoticeContent(int val) {
        value = val;
    }

    /**
     * Maps a stored code back to a constant; any other code is logged and falls back to TEXT.
     */
    public static eNoticeContent getEnum(int value) {
        eNoticeContent type;
        switch (value) {
            case 0:
                type = TEXT;
                break;
            case 1:
                type = IMAGE;
                break;
            case 2:
                type = WEB;
                break;
            default:
                // An unknown code reads as TEXT, so a notice is shown as text rather than dropped.
                IMLogger.w("bad notice content :" + value);
                type = TEXT;
                break;
        }

        return type;
    }

    public int val() {
        return value;
    }
}
