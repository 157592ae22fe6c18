/*
 * Fetches location-based info from the SDK server for the logged-in user and hands the parsed
 * IMLocationResult to the user's IMCallback. Callers run initialize with a context, then
 * setLocationListener, optionally setLanguageTag and enableGPS, and then requestLocationInfo,
 * which posts HttpRequestThread to the SDK handler thread. That runnable either goes straight to
 * connectServer or first gets a device fix through a fresh FusedProviderLocation, whose gpsEnable
 * flag then decides the type tag sent. constructRequestParameter builds the query from the login
 * result, and connectServer passes success, cancel and error from IMHttpClient on to the stored
 * callback.
 */
package com.tencent.imsdk.lbs;

import android.content.Context;
import android.location.Location;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.lbs.base.IMLocationManagerBase;
import com.tencent.imsdk.lbs.base.IMLocationResult;
import com.tencent.imsdk.lbs.base.LocationResultCallback;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.sns.base.IMHttpClient;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class IMLocationManagerConcrete extends IMLocationManagerBase {
    private Context mContext;
    /**
     * User callback that receives every outcome; requestLocationInfo refuses to start while it is
     * null.
     */
    private IMCallback<IMLocationResult> imCallback;
    private IMHttpClient imHttpClient = new IMHttpClient();
    /**
     * Built once, when the class is loaded, from the configured SDK server address.
     */
    private static final String LOCATION_REQUEST_URL =  IMConfig.getSdkServerUrl()+"/lbs/getLbsInfo";
    /**
     * Replaced on each GPS-enabled request, then read while building the query to learn which
     * provider supplied the fix.
     */
    private FusedProviderLocation fusedProviderLocation;
    /**
     * Read by the runnable only when it runs, so a later requestLocationInfo before that point
     * changes what an earlier post uses.
     */
    private boolean immediate = true;
    /**
     * Language tag sent as iLanTag; the default of -1 means the parameter is left out.
     */
    private int languageTag = -1;
    /**
     * When false, no device location is requested and the query carries no coordinates.
     */
    private boolean isGPSEnable = false;

    private Runnable HttpRequestThread = new Runnable() {
        @Override
        public void run() {
            if(!isGPSEnable){
                connectServer(null);
            }else {
                // A fresh instance per request starts with no timer or callback left over from an
                // earlier one.
                fusedProviderLocation = new FusedProviderLocation();
                fusedProviderLocation.getLocation(mContext, immediate, new LocationResultCallback() {
                    @Override
                    public void getLocation(Location location, String errorMessage) {
                        // A provider error reaches the user through onError and no server request
                        // is made; a location with no message goes on to the server.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            imCallback.onError(new IMException(errorMessage)); // tell user error occurred
                        } else {
                            connectServer(location);
                        }
                    }
                });
            }
        }};

    /**
     * Sends the query and adapts the string response; nothing is sent when the parameter map is
     * null, because the login error has already been reported.
     */
    private void connectServer(Location location){
        HashMap<String, String> requestParameterMap = constructRequestParameter(location);
        if (requestParameterMap != null) {
            imHttpClient.get(LOCATION_REQUEST_URL, requestParameterMap, new IMCallback<String>() {
                @Override
                public void onSuccess(String ret) {
                    try{
                        // IMLocationResult builds itself by parsing the response text as JSON.
                        IMLocationResult lbsInfo = new IMLocationResult(ret);
                        if (imCallback != null) {
                            imCallback.onSuccess(lbsInfo);
                        }
                    }catch (JSONException e){
                        // A malformed response reaches the user callback as an error.
                        e.printStackTrace();
                        if (imCallback != null) {
                            imCallback.onError(new IMException(e.getMessage()));
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (imCallback != null) {
                        imCallback.onCancel();
                    }
                }

                @Override
                public void onError(IMException e) {
                    if (imCallback != null) {
                        imCallback.onError(e);
                    }
                }
            });
        }
    }

    @Override
    public boolean initialize(Context mContext) {
        IMLogger.d("IMLocationManagerConcrete initialize ...");
        boolean ret = true;
        if (mContext == null) {
            IMLogger.e("Context should not be null");
            ret = false;
        } else {
            this.mContext = mContext;
        }
        return ret;
    }

    @Override
    public void setLocationListener(IMCallback imCallback) {
        if (imCallback == null) {
            IMLogger.e("IMCallback should not be null");
        }
        this.imCallback = imCallback;
    }

    @Override
    public boolean requestLocationInfo(boolean immediate) {
        IMLogger.d("IMLocationManagerConcrete requestLocationInfo ...");
        boolean ret = true;
        if (imCallback == null) {
            IMLogger.e("setLocationListener should be executed before this method");
            ret = false;
        } else {
            this.immediate = immediate;
            ret = IMHandlerThread.getHandler().post(HttpRequestThread);
        }
        return ret;
    }

    /**
     * Returns null after reporting NOLOGIN when the current login result is not SUCCESS and a
     * callback is set; otherwise it returns the query with the token, channel, openid and type
     * tag.
     */
    private HashMap<String, String> constructRequestParameter(Location location) {
        String iTypeTag = "3";
        HashMap<String, String> requestParameterMap = new HashMap<String, String>();
        IMLoginResult imLoginResult = IMLogin.getLoginResult();

        if (imCallback != null && IMErrorDef.SUCCESS != imLoginResult.retCode) {
            imCallback.onError(new IMException(IMErrorDef.NOLOGIN));
            requestParameterMap = null;
        } else {
            if(isGPSEnable && fusedProviderLocation != null){
                // Tag "2" marks a result from GPS, and "3" marks network or no device location;
                // the flag is cleared by FusedProviderLocation when the other provider wins. A
                // request with GPS use off leaves out the last GPS request's provider.
                if(fusedProviderLocation.getGPSEnable()){
                    iTypeTag = "2";
                }else {
                    iTypeTag = "3";
                }
            }

            requestParameterMap.put("sInnerToken", imLoginResult.guidToken);
            requestParameterMap.put("iChannel", "" + imLoginResult.channelId);
            requestParameterMap.put("iOpenid", imLoginResult.openId);
            requestParameterMap.put("iTypeTag", iTypeTag);
            try {
                if(isGPSEnable && location != null){
                    // Coordinates go in only when GPS use is on and a fix is in hand; each is the
                    // double's default string form, UTF-8 URL-encoded, so -33.5 is sent as -33.5.
                    requestParameterMap.put("iLongitute", URLEncoder.encode("" + location.getLongitude(), "UTF-8"));
                    requestParameterMap.put("iLatitude", URLEncoder.encode("" + location.getLatitude(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only non-negative tags are sent, so 0 goes in as "0" and the default -1 is left out.
            if(languageTag > -1){
                requestParameterMap.put("iLanTag", String.valueOf(languageTag));
            }
        }
        return requestParameterMap;
    }

    @Override
    public void setLanguageTag(int languageTag) {
        this.languageTag = languageTag;
    }

    @Override
    public void enableGPS(boolean enableGPS) {
        // Takes effect from the next run of the request, since the runnable and the parameter
        // builder read this field only when they execute.
        this.isGPSEnable = enableGPS;
    }
}
