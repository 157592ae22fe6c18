/*
 * Abstract contract for a location provider: initialize it with a Context, set the language tag,
 * GPS use and a result callback, then request a location, optionally with address details.
 */
package com.tencent.imsdk.lbs.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;

public abstract class IMLocationManagerBase {
    public abstract boolean initialize(Context context);

    public abstract boolean requestLocationInfo(boolean isNeedAddressInfo);

    public abstract void setLanguageTag(int languageTag);

    public abstract void setLocationListener(IMCallback callback);

    public abstract void enableGPS(boolean enableGPS);
}
