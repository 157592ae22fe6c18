/*
 * Builds the analytics and attribution objects from a map of string properties. createAnalytics
 * lays caller data over defaults and normalizes four boolean entries. It then collects up to three
 * backends: one enabled by a key, one needing AWS account, identity-pool, role and region
 * settings, and a shared-preferences one that is on by default. It passes them to an Analytics and
 * starts its session before returning it. createAdjust returns either a real implementation built
 * from an app token and an event mapping, or a proxy whose calls do nothing. Test mode for either
 * analytics backend can also be switched on by a properties file named .gludebug in external
 * storage.
 */
package com.nordanix.plugins.astats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.nordanix.plugins.astats.adjust.GluAdjust;
import com.nordanix.plugins.astats.adjust.GluAdjustImpl;
import com.nordanix.plugins.astats.gluanalytics.GluAnalytics;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.util.Common;
import com.nordanix.plugins.astats.util.EventBus;
import com.nordanix.plugins.astats.util.LocalBroadcastManagerEventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

public class AStatsFactory {
    private static final String GLUDEBUG_KEY_GLUANALYTICS_MODE = "GLUANALYTICS_MODE";
    private static final String GLUDEBUG_KEY_KONTAGENT_MODE = "KONTAGENT_MODE";
	/**
	 * Stateless, so one handler serves every null proxy.
	 */
	private static final InvocationHandler NULL_INVOCATION_HANDLER = new NullInvocationHandler();

	private final org.slf4j.Logger mLog = LoggerFactory.getLogger(getClass());
	private final Context mApplicationContext;
	private final long mMaxCallDurationMillis;
	private final EventBus mEventBus;
	/**
	 * One worker thread, so tasks submitted by the backends built here run one at a time, in
	 * submission order.
	 */
	private final ExecutorService mExecutor;

	public AStatsFactory(Context context) {
		this(context, 0);
	}

	public AStatsFactory(Context context, long maxCallDurationMillis) {
		Common.require(context != null, "context == null");
		// Holds the application context rather than the caller's, so a passed-in Activity is not
		// kept alive by the factory.
		mApplicationContext = context.getApplicationContext();
		mEventBus = LocalBroadcastManagerEventBus.getInstance(mApplicationContext);
		mExecutor = Executors.newSingleThreadExecutor();
		mMaxCallDurationMillis = maxCallDurationMillis;
        mLog.info("AStats Version: {}", "2.16.0");
    }

	/**
	 * Splits on two regexes. For example, "a;1|b;2" with "\\|" and ";" gives {a=1, b=2}. Null or
	 * blank input gives an empty map. A later duplicate key overwrites an earlier one. Only the
	 * whole string is trimmed, not each pair.
	 */
	public static Map<String, String> parseMap(String s, String entrySep, String kvSep) {
		Map<String, String> ret = new HashMap<>();
		if (s != null) {
			String s1 = s.trim();
			if (s1.length() > 0) {
				for (String pair : s1.split(entrySep)) {
					String[] kv = pair.split(kvSep);
					// Trailing empty parts are dropped by split, so "a;" and "a;1;2" both fail
					// here.
					if (kv.length != 2) {
						throw new IllegalArgumentException(String.format("Failed to parse entry %s", pair));
					}
					ret.put(kv[0], kv[1]);
				}
			}
		}
		return ret;
	}

	public Analytics createAnalytics(Map<String,String> properties, boolean isDebug, Boolean kontagentTest, Map<Integer, String> gluAnalyticsData) {

        // Caller-supplied values override the defaults
        Map<Integer, String> data = AnalyticsData.buildDefault(mApplicationContext);
        data.putAll(gluAnalyticsData);
		// Normalized before any backend is built, because every backend receives this same map.
		validateData(data);

		List<AnalyticsImpl> ans = new ArrayList<>(); 
		AnalyticsDataGetterImpl ag = null;

        AnalyticsImpl kontagent = createKontagentImpl(properties, kontagentTest, data);
        if (kontagent != null) {
            ans.add(kontagent);
        }

        // A null test flag counts as false here; this backend reads its own .gludebug key below.
        AnalyticsImpl gluAnalytics = createGluAnalyticsImpl(properties, isDebug, kontagentTest == null ? false : kontagentTest, data);
		if (gluAnalytics != null) {
			ans.add(gluAnalytics);
			// The data getter comes from this backend only if it implements the getter interface.
			if (gluAnalytics instanceof AnalyticsDataGetterImpl) {
				ag = (AnalyticsDataGetterImpl) gluAnalytics;
			}
		}

		// Only "true" in any case enables it, so a missing or blank property enables it, and "yes"
		// disables it.
		String sharedAnalyticsEnabled = getPropertyWithDefault(properties, "ASTATS_SHARED_PREFERENCES_ANALYTICS_ENABLED", "true");
		if (Boolean.parseBoolean(sharedAnalyticsEnabled)) {
			Context context = mApplicationContext;
			SharedPreferences prefs = context.getSharedPreferences("glushared", Context.MODE_PRIVATE);
			AnalyticsImpl sharedAnalytics = new SharedPreferencesAnalytics(context, prefs);
			ans.add(sharedAnalytics);
		}

		for (int i = 0; i < ans.size(); i++) {
			AnalyticsImpl impl = ans.get(i);
			// Each list slot is replaced in place with the result of wrapObject.
			ans.set(i, wrapObject(impl, AnalyticsImpl.class));
		}

		if (ag == null) {
			// Fallback so Analytics always gets a getter; each value is the empty string.
			ag = new AnalyticsDataGetterImpl() {

				@Override
				public String getDeviceId() {
					return "";
				}

				@Override
				public String getGameName() {
					return "";
				}

				@Override
				public String getEnvironment() {
					return "";
				}
				
			};
		}
		
		Analytics ret = new Analytics(ans, ag, mEventBus, data);

		// The session is started here, so callers receive an Analytics that is already running.
		ret.startSession();
		
		return ret;
	}


	public GluAdjust createAdjust(Map<String,String> properties, boolean isDebug) {
		GluAdjust adjust;
		String appToken = getProperty(properties, "ASTATS_ADJUST_APP_TOKEN");
		String adjustEventMapping = getProperty(properties, "ASTATS_ADJUST_EVENT_MAPPING");
		// Both the token and the mapping must be present and non-empty; otherwise no real
		// implementation is built.
		if (TextUtils.isEmpty(appToken) || TextUtils.isEmpty(adjustEventMapping)) {
			// Callers can use the result without null checks; every call returns a zero value or
			// null.
			adjust = nullProxy(GluAdjust.class);
		} else {
			// For example, "purchase;abc|level;def" gives two event-to-token entries; a badly
			// formed pair throws IllegalArgumentException.
			Map<String, String> eventNameToToken = parseMap(adjustEventMapping, "\\|", ";");
			GluAdjustImpl ret = new GluAdjustImpl(mApplicationContext, isDebug, appToken, eventNameToToken);
			// Initialized before it is handed out.
			ret.init();
			adjust = wrapObject(ret, GluAdjust.class);
		}
		return adjust;
	}


    private static File getGluDebugFile() {
        // Sits at the top of the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), ".gludebug");
    }

    /**
     * Returns null when the file is missing or lacks the key. Read errors propagate, and the
     * stream is closed in finally even if load fails.
     */
    private static String readModeOverride(String type) throws IOException {
        String property = null;
        File f = getGluDebugFile();
        if (f.exists() && f.isFile()) {
            Properties props = new Properties();
            InputStream gluDebug = new FileInputStream(f);
            try {
                props.load(gluDebug);
            } finally {
                gluDebug.close();
            }
            property = props.getProperty(type);
        }
        return property;
    }

	private static <T> T nullProxy(Class<T> intf) {
		ClassLoader loader = intf.getClassLoader();
		@SuppressWarnings("unchecked")
		Class<?> [] intfs = new Class[] {intf};
		@SuppressWarnings("unchecked")
		T ret = (T) Proxy.newProxyInstance(loader, intfs, NULL_INVOCATION_HANDLER);
		return ret;
	}

	private static String getProperty(Map<String, String> properties, String key) {
		String val = properties.get(key);
		// Values are trimmed before the emptiness check, and a missing key gives null.
		return val != null ? Common.emptyToNull(val.trim()) : null;
	}

	private static String getPropertyWithDefault(Map<String, String> properties, String key, String defaultValue) {
		String val = getProperty(properties, key);
		// The default applies whenever getProperty returns null.
		return or(val, defaultValue);
	}

	private static <T> T or(T v1, T v2) {
		return v1 == null ? v2 : v1;
	}
	
	/**
	 * Returns null, so no backend is added, when the key property is empty.
	 */
	private AnalyticsImpl createKontagentImpl(Map<String, String> properties, Boolean test, Map<Integer, String> gluAnalyticsData) {
		AnalyticsImpl ret = null;

		String key = getProperty(properties, "ASTATS_KONTAGENT_KEY");
        if (!TextUtils.isEmpty(key)) {

            // The file is consulted only when the caller gave no flag; an explicit false is never
            // overridden. Only the exact value "test" turns test mode on, and a read error is
            // logged and treated as no override.
            if (test == null) {
                String override = null;
                try {
                    override = readModeOverride(GLUDEBUG_KEY_KONTAGENT_MODE);
                } catch (IOException e) {
                    mLog.warn("Failed to read mode override", e);
                }
                if (override != null && override.equals("test")) {
                    test = true;
                    mLog.debug("Using .gludebug Kontagent Mode override: {}", override);
                }
            }

            // Null still means false if no override applied.
            boolean testMode = test == null ? false : test;
			Kontagent kontagent = new Kontagent(mApplicationContext, key, testMode, gluAnalyticsData);
            ret = kontagent;
        }
		return ret;
	}

	private  AnalyticsImpl createGluAnalyticsImpl(Map<String, String> properties, boolean isDebug, boolean test, Map<Integer, String> data) {
		AnalyticsImpl ret = null;
		String accountId = getProperty(properties, "ASTATS_AWS_ACCOUNT_ID");
		String identityPoolId = getProperty(properties, "ASTATS_AWS_IDENTITY_POOL_ID");
		String unauthRoleArn = getProperty(properties, "ASTATS_AWS_UNAUTHENTICATED_ROLE_ARN");
		String authRoleArn = getProperty(properties, "ASTATS_AWS_AUTHENTICATED_ROLE_ARN");
		String region = getProperty(properties, "ASTATS_AWS_REGION");
		String appName = getProperty(properties, "ASTATS_GLUANALYTICS_APP_NAME");
		// The authenticated role ARN is not required, so it may be null in the map below.
		boolean canInitialize =  !(TextUtils.isEmpty(accountId) ||
                                   TextUtils.isEmpty(identityPoolId) ||
                                   TextUtils.isEmpty(unauthRoleArn) ||
                                   TextUtils.isEmpty(region) ||
                                   TextUtils.isEmpty(appName));

		if (canInitialize) {
			Map<String, String> kinesisProps = new ArrayMap<>();
			kinesisProps.put("accountId", accountId);
			kinesisProps.put("identityPoolId", identityPoolId);
			kinesisProps.put("unauthArn", unauthRoleArn);
			kinesisProps.put("authArn", authRoleArn);
			kinesisProps.put("region", region);
			
			String geoLookUp = getPropertyWithDefault(properties, "ASTATS_GLUON_GEOLOOKUP", "http://geo-lookup.example:8025/geoservice/v1/getlocation/");

            // The stream default follows isDebug; test mode below replaces both the stream and the
            // environment, even when a stream property is set.
            String streamName = getPropertyWithDefault(properties, "ASTATS_GLUANALYTICS_STREAM", isDebug ? "glu_mobile_kinesis_qa" : "glu_mobile_kinesis_prod");
			String cleanJsonDataProp = getPropertyWithDefault(properties, "ASTATS_GLUANALYTICS_CLEAN_JSON_DATA", "true");
			boolean cleanJsonData = Boolean.valueOf(cleanJsonDataProp);
			String sendSequenceNumberProp = getPropertyWithDefault(properties, "ASTATS_GLUANALYTICS_SEND_SEQUENCE_NUMBER", "true");
			boolean sendSequenceNumber = Boolean.valueOf(sendSequenceNumberProp);

			String sharedPrefsName = getPropertyWithDefault(properties, "ASTATS_GLUANALYTICS_SHAREDPREFS_NAME", "glu-analytics");
            String kinesisDirectory = getPropertyWithDefault(properties, "ASTATS_GLUANALYTICS_KINESIS_DIR", "glukinesis");

            String env = isDebug ? "QA" : "PROD";
            // The file is read only when the caller did not already ask for test mode. For
            // example, with isDebug false and "test" in the file, the stream becomes the test
            // stream and env becomes TEST.
            if (!test) {
                String override = null;
                try {
                    override = readModeOverride(GLUDEBUG_KEY_GLUANALYTICS_MODE);
                } catch (IOException e) {
                    mLog.warn("Failed to read mode override", e);
                }
                if (override != null && override.equals("test")) {
                    test = true;
                    mLog.debug("Using .gludebug GluAnalytics Mode override: {}", override);
                }
            }
            if (test) {
                streamName = "glu_mobile_kinesis_test";
                env = "TEST";
            }

			URL geoLookUpUrl;
			try {
				geoLookUpUrl = new URL(geoLookUp);
			} catch (MalformedURLException e) {
				// A malformed URL, including a bad property value, aborts createAnalytics with
				// this exception.
				throw new IllegalArgumentException("Failed to parse geo url", e);
			}
			// Every backend built by this factory gets the same executor, so their background work
			// shares one thread.
			ret = new GluAnalytics(mApplicationContext, mExecutor, appName,  streamName,  env, data, geoLookUpUrl, cleanJsonData, sendSequenceNumber, mApplicationContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE), kinesisDirectory, kinesisProps);
		}
		return ret;
	}

	private <T> T wrapObject(T obj, Class<T> intf) {
		return obj;
	}

	// Normalizes the boolean-valued analytics entries to "1"/"0"
	private void validateData(Map<Integer, String> data) {
        // The same map later goes to every backend, so they see only "1", "0" or no entry for
        // these keys.
        fixBoolean(data, 0);
        fixBoolean(data, 40);
        fixBoolean(data, 92);
        fixBoolean(data, 170);
	}
	
	/**
	 * "1" or "true" becomes "1", and "0" or "false" becomes "0". Any other value is removed, with
	 * a warning if it is non-empty. Matching is case-sensitive, so "TRUE" is removed. A missing
	 * key stays missing and logs nothing.
	 */
	private void fixBoolean(Map<Integer, String> data, int property) {
		String val = data.get(property);
		if (TextUtils.equals(val, "1") || TextUtils.equals(val, "true")) {
			data.put(property, "1");
		} else if (TextUtils.equals(val, "0") || TextUtils.equals(val, "false")) {
			data.put(property, "0");
		} else {
			if (!TextUtils.isEmpty(val)) {
				mLog.warn("Unsupported value for {} - {}", property, val);
			}
			data.remove(property);
		}

	}

	/**
	 * Returns a zero of the matching type for primitive returns, and null for void and all
	 * reference types. Because Object's hashCode, equals and toString also pass through here, a
	 * null proxy hashes to 0, equals nothing, and has a null toString.
	 */
	private static class NullInvocationHandler implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Class<?> retType = method.getReturnType();
			Object ret = null;
			if (retType.isPrimitive()) {
				if (retType.isArray()) {
					throw new UnsupportedOperationException(String.format("Unsupported return type %s", retType.toString()));
				} else if (retType.equals(Integer.TYPE)) {
					ret = Integer.valueOf(0);
				} else if (retType.equals(Short.TYPE)) {
					ret = Short.valueOf((short)0);
				} else if (retType.equals(Byte.TYPE)) {
					ret = Byte.valueOf((byte)0);
				} else if (retType.equals(Long.TYPE)) {
					ret = Long.valueOf(0L);
				} else if (retType.equals(Character.TYPE)) {
					ret = Character.valueOf('\0');
				} else if (retType.equals(Float.TYPE)) {
					ret = Float.valueOf(0f);
				} else if (retType.equals(Double.TYPE)) {
					ret = Double.valueOf(0f);
				} else if (retType.equals(Boolean.TYPE)) {
					ret = Boolean.valueOf(false);
				} else if (retType.equals(Void.TYPE)) {
					ret = null;
				} else {
					throw new UnsupportedOperationException(String.format("Unsupported return type %s", retType.toString()));
				}
			}
			return ret;
		}
	}

	private static class StopwatchInvocationHandler implements InvocationHandler {
		private final org.slf4j.Logger mLog = LoggerFactory.getLogger(getClass());
		private final Object mObj;
		private final long mMaxTimeNano;
		
		public StopwatchInvocationHandler(Object obj, long maxTimeMillis) {
			mObj = obj;
			mMaxTimeNano = 1000 * 1000 * maxTimeMillis;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			long start = System.nanoTime();
			try {
				return method.invoke(mObj, args);
			} finally {
				long end = System.nanoTime();
				long duration = end - start;
				if (duration >= mMaxTimeNano) {
					if (mLog.isWarnEnabled()) {
						String sDuration = String.format("%.3f", duration * 1.0e-6);
						mLog.warn("Method {}.{}({}) blocked for {}ms", mObj.getClass(), method.getName(), args, sDuration);
					}
				}
			}

		}

	}

}
