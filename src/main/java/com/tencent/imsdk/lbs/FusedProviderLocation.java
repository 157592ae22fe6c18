/*
 * Reports one device location fix to a callback, choosing between the GPS and network providers.
 * getLocation checks which providers are usable. It then either reads last-known fixes at once
 * through GetLastLocationTimerTask, or registers both listeners and schedules that same task as a
 * timeout. Whichever of the listeners or the timeout fires first reports the result and
 * unregisters the listeners. The networkEnable and gpsEnable flags are shared by all three paths,
 * and after a fix the flag of the provider not used is cleared, so the getters then tell which
 * source supplied the location.
 */
package com.tencent.imsdk.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.tencent.imsdk.lbs.base.LocationResultCallback;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets one location fix from the GPS and network providers and reports it through a single
 * LocationResultCallback; each getLocation call replaces the callback, and the timer when it waits
 * for a fix, from the previous one.
 */
class FusedProviderLocation {
    /**
     * Base timeout in milliseconds before falling back to cached fixes.
     */
    private final static int TIME_DELAY = 2000;                             // wait GPS or NETWORK provider update first time
    /**
     * Minimum time in milliseconds between updates asked of each provider; the minimum distance
     * passed with it is 0, so any movement qualifies.
     */
    private final static int TIME_INTERVAL = 500;
    /**
     * Timeout timer for the current waiting request; it stays null on the immediate path, which is
     * why every place that cancels it checks for null first.
     */
    private Timer timer;
    private LocationResultCallback locationResultCallback;
    /**
     * True while the network provider counts as usable for this request; getLocation sets it, and
     * a reported GPS fix clears it.
     */
    private boolean networkEnable = false;
    /**
     * True while GPS is enabled for this request; getLocation sets it, and a reported network fix
     * clears it.
     */
    private boolean gpsEnable = false;
    /**
     * Fetched lazily from the context and kept for later calls, including the removal of
     * listeners.
     */
    private LocationManager lm;

    public boolean getNetworkEnable() {
        return networkEnable;
    }
    public boolean getGPSEnable() { return gpsEnable; }

    /**
     * Checks whether the Wi-Fi network type reports itself available, which is not the same as
     * being connected.
     */
    private boolean confirmWiFiAvailable(Context mContext) {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mNetworkInfo.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the global airplane-mode setting, treating a missing value as 0, that is, off.
     */
    private boolean confirmAirplaneModeOff(Context mContext) {
        int modeIdx = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        if (modeIdx == 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNetLocEnabled(Context mContext) {
        if(lm == null){
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Counts the network provider as usable only if Wi-Fi is available or airplane mode is off,
     * and the system network location provider is enabled; for example, airplane mode on with
     * Wi-Fi unavailable gives false even when the provider is enabled.
     */
    private boolean isNetworkEnable(Context mContext) {
        if (confirmWiFiAvailable(mContext)
                || confirmAirplaneModeOff(mContext)) {
            if(isNetLocEnabled(mContext)){
                return true;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true when at least one provider was usable and no exception occurred, meaning a
     * result has been or will be delivered to the callback. With both providers off, or on an
     * exception, the callback gets a null location plus a message, and the method returns false. A
     * null context only logs and returns false, and the callback is not called.
     */
    public boolean getLocation(Context mContext, boolean immediate, LocationResultCallback mLocationResultCallback) {
        boolean ret = false;
        if (mContext == null) {
            IMLogger.e("Should execute initialize() first");
        } else {
            String errorMessage;
            // Built before branching so that one task serves both as the immediate reader and as
            // the scheduled timeout.
            GetLastLocationTimerTask getLastLocationTimerTask = new GetLastLocationTimerTask();
            locationResultCallback = mLocationResultCallback;

            if (lm == null) {
                lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }

            try {
                // Both flags are recomputed on every call, which undoes any clearing done by an
                // earlier result.
                networkEnable = isNetworkEnable(mContext);
                gpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (networkEnable || gpsEnable) {
                    if (immediate) {
                        // Runs synchronously on the caller's thread, with no listeners or timer,
                        // using only last-known fixes.
                        getLastLocationTimerTask.run();
                    } else {
                        if (gpsEnable) {
                            // Listeners registered without a looper argument get their callbacks
                            // on the looper of the thread that called this method.
                            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_INTERVAL, 0, gpsLocationListener);
                        }
                        if (networkEnable) {
                            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_INTERVAL, 0, networkLocationListener);
                        }
                        // Only one timeout is scheduled; if a listener fires first it cancels the
                        // timer, so the caller gets one result rather than two. The timer (and its
                        // thread) is made only here, where it is scheduled.
                        timer = new Timer();
                        // With GPS on, the wait is TIME_DELAY * 2 = 4000 ms even when network is
                        // also on; with network alone it is 2000 ms.
                        if(gpsEnable){      // wait GPS update
                            timer.schedule(getLastLocationTimerTask, TIME_DELAY * 2);
                        }else if(networkEnable){
                            timer.schedule(getLastLocationTimerTask, TIME_DELAY);
                        }
                    }
                    ret = true;
                } else {
                    errorMessage = "Network disable & GPS disable";
                    IMLogger.e(errorMessage);
                    mLocationResultCallback.getLocation(null, errorMessage);
                }
            } catch (Exception ex) {
                errorMessage = "Get Location Provider error " + ex.getMessage();
                IMLogger.e(errorMessage);
                mLocationResultCallback.getLocation(null, errorMessage); // if exception, tell outside to handle
            }
        }
        return ret;
    }

    /**
     * Fallback that ends a request by reading the cached fixes of the usable providers and
     * reporting the newer one.
     */
    class GetLastLocationTimerTask extends TimerTask {
        @Override
        public void run() {
            // The timer's thread ends once this timeout has run.
            if (timer != null) {
                timer.cancel();
            }
            // Without a callback, the task does nothing beyond cancelling the timer.
            if (locationResultCallback != null) {
                if(lm != null) {
                    // Removing both listeners stops a late provider update from reporting a second
                    // result after this one.
                    lm.removeUpdates(gpsLocationListener);
                    lm.removeUpdates(networkLocationListener);
                }
                Location networkLocation = null, gpsLocation = null;
                String errorMessage;

                try {
                    if(networkEnable) {
                        networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if(gpsEnable) {
                        gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (networkLocation != null && gpsLocation != null) {
                        // Fix times are wall-clock milliseconds; on equal times the network fix is
                        // chosen, so two fixes both stamped 1000 report the network location.
                        if (gpsLocation.getTime() > networkLocation.getTime()) { // use the latest location
                            locationResultCallback.getLocation(gpsLocation, null);
                            networkEnable = false;
                        } else {
                            // gpsEnable is cleared before the callback runs, so a caller reading
                            // getGPSEnable inside the callback already sees which source won.
                            gpsEnable = false;
                            locationResultCallback.getLocation(networkLocation, null);
                        }
                    } else if(gpsLocation != null) {
                        locationResultCallback.getLocation(gpsLocation, null);
                        networkEnable = false;
                    } else if(networkLocation != null) {
                        gpsEnable = false;
                        locationResultCallback.getLocation(networkLocation, null);
                    } else {
                        errorMessage = "Can not getLastKnownLocation, all tries fail";
                        locationResultCallback.getLocation(null, errorMessage);
                    }
                } catch (Exception ex) {
                    errorMessage = "GPS access " + ex.getMessage();
                    IMLogger.d(errorMessage);
                    locationResultCallback.getLocation(null, errorMessage); // if exception, tell outside to handle
                }
            }
        }
    }

    /**
     * First GPS fix wins: it cancels the pending timeout, reports, and unregisters both listeners
     * so only one result reaches the callback.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (timer != null) {
                timer.cancel();
            }
            locationResultCallback.getLocation(location, null);
            lm.removeUpdates(this);
            lm.removeUpdates(networkLocationListener);
            // Leaves getGPSEnable true and getNetworkEnable false after a GPS result.
            networkEnable = false;
        }

        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Mirror of the GPS listener for the network provider, except that it clears gpsEnable before
     * reporting, so the callback already sees getGPSEnable as false.
     */
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (timer != null) {
                timer.cancel();
            }
            gpsEnable = false;
            locationResultCallback.getLocation(location, null);
            lm.removeUpdates(this);
            lm.removeUpdates(gpsLocationListener);
        }

        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
}
