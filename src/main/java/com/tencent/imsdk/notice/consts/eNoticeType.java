package com.tencent.imsdk.notice.consts;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * How a notice is shown: a dialog (ALERT) or a scrolling line (SCROLL).
 */
public enum eNoticeType {
    /**
     * These numbers are the stored codes that getEnum maps back. Changing one changes how stored
     * notices are shown.
     */
    ALERT(0), SCROLL(1);
    int value = 0;

    private eNoticeType(int val) {
        value = val;
    }

    /**
     * Maps a stored code back to a constant; any other code is logged and falls back to ALERT.
     */
    public static eNoticeType getEnum(int value) {
        eNoticeType type;
        switch (value) {
            case 0:
                type = ALERT;
                break;
            case 1:
                type = SCROLL;
                break;
            default:
                // An unknown code falls back to a dialog, so the notice is still shown.
                IMLogger.w("bad notice type :" + value);
                type = ALERT;
                break;
        }

        return type;
    }

    public int val() {
        return value;
    }
}
