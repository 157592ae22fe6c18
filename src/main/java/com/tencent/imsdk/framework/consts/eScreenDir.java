/*
 * Maps screen orientation onto three values with fixed int codes, built from an int code, an
 * activity's declared orientation or the current configuration; val() returns the code, and any
 * input not recognised falls back to SENSOR.
 */
package com.tencent.imsdk.framework.consts;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.tencent.imsdk.tool.etc.IMLogger;

public enum eScreenDir {
    SENSOR(0),
    PORTRAIT(1),
    LANDSCAPE(2);
    /**
     * Int code returned by val(); getEnum(int) maps the same codes back, so 0, 1 and 2 round-trip.
     */
    int value = 0;

    eScreenDir(int val) {
        this.value = val;
    }

    public static eScreenDir getEnum(int i) {
        eScreenDir type;
        switch (i) {
            case 0:
                type = SENSOR;
                break;
            case 1:
                type = PORTRAIT;
                break;
            case 2:
                type = LANDSCAPE;
                break;
            // Unknown codes log a warning and become SENSOR, so getEnum(5).val() returns 0, not 5.
            default:
                IMLogger.w("bad screen dir :" + i);
                type = SENSOR;
                break;
        }
        return type;
    }

    public int val() {
        return value;
    }

    public static eScreenDir getEnum(ActivityInfo tempActivityInfo) {
        eScreenDir type;
        if (tempActivityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            type = LANDSCAPE;
        } else if (tempActivityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            type = PORTRAIT;
        } else {
            type = SENSOR;
        }
        return type;
    }

    public static eScreenDir getEnum(Configuration tempConfiguration) {
        eScreenDir type;
        if (tempConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            type = LANDSCAPE;
        } else if (tempConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            type = PORTRAIT;
        } else {
            type = SENSOR;
        }
        return type;
    }
}
