/*
 * Maps three kinds of screen-orientation input (a stored integer code, an activity's declared
 * orientation, or the current configuration's orientation) onto a three-value enum. Any input it
 * does not recognise becomes SENSOR, so no lookup returns null.
 */
package com.tencent.imsdk.notice.consts;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.tencent.imsdk.tool.etc.IMLogger;

public enum eNoticeScreenDir {
    /**
     * The codes 0, 1 and 2 are what val() returns and what getEnum(int) accepts back, so changing
     * one breaks round-tripping of stored values.
     */
    SENSOR(0), PORTRAIT(1), LANDSCAPE(2);
    int value = 0;

    private eNoticeScreenDir(int val) {
        value = val;
    }

    /**
     * For example, getEnum(2) gives LANDSCAPE, while getEnum(5) logs a warning and gives SENSOR.
     */
    public static eNoticeScreenDir getEnum(int value) {
        eNoticeScreenDir type;
        switch (value) {
            case 0:
                type = SENSOR;
                break;
            case 1:
                type = PORTRAIT;
                break;
            case 2:
                type = LANDSCAPE;
                break;
            default:
                IMLogger.w("bad screen dir :" + value);
                type = SENSOR;
                break;
        }

        return type;
    }

    public int val() {
        return value;
    }

    /**
     * Only exact matches on the plain landscape and portrait constants count, so declared values
     * such as sensor-landscape or reverse portrait map to SENSOR.
     */
    public static eNoticeScreenDir getEnum(ActivityInfo tempActivityInfo) {
        eNoticeScreenDir type;
        if (tempActivityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            type = eNoticeScreenDir.LANDSCAPE;
        } else if (tempActivityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            type = eNoticeScreenDir.PORTRAIT;
        } else {
            type = eNoticeScreenDir.SENSOR;
        }
        return type;
    }

    public static eNoticeScreenDir getEnum(Configuration tempConfiguration) {
        eNoticeScreenDir type;
        // An undefined or square orientation falls through to SENSOR.
        if (tempConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            type = eNoticeScreenDir.LANDSCAPE;
        } else if (tempConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            type = eNoticeScreenDir.PORTRAIT;
        } else {
            type = eNoticeScreenDir.SENSOR;
        }
        return type;
    }
}
