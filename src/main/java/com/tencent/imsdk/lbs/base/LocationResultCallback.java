/*
 * Callback that receives a resolved Location together with its address string.
 */
package com.tencent.imsdk.lbs.base;

import android.location.Location;

public abstract class LocationResultCallback {
    public abstract void getLocation(Location location, String address);
}
