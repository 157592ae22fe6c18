/*
 * Checks PackageSignature.getAppModulus against the signatures that Robolectric's package manager
 * reports for the app, and checks the path helpers in FileUtils. signWith initialises
 * TssSdkRuntime with the application context and replaces the package's signatures in place, so
 * each getAppModulus call sees whatever the last signWith set. A modulus is expected only for
 * exactly one RSA signer. Several signers, a non-RSA key, or no runtime context all give null.
 */
package com.tencent.tp.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;

import com.tencent.tp.TssSdkRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PackageSignatureTest {
	/** Self-signed test certificates made with openssl: an RSA 1024 key, and an EC P-256 key. */
	private static final Signature RSA = new Signature(Base64.decode("MIICGDCCAYGgAwIBAgIULTmCYVfNBAffltr+VGVgbxDmti"
			+ "IwDQYJKoZIhvcNAQELBQAwHTEbMBkGA1UEAwwSV2VGaXJlIHRlc3Qgc2lnbmVyMCAXDTI2MTIxMjE5NTk1NVoYDzIxMjYxMTE4MTk1"
			+ "OTU1WjAdMRswGQYDVQQDDBJXZUZpcmUgdGVzdCBzaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALRUnIDTFC3QIVb0u9"
			+ "lgmWcvVZHkzbyrTDJzUC/VReP0yqksbfS7XynY0J0AyO8iR/HeRrk+mW5ej4lP1x7GtU8pVNme/HdFyMrXl4RXjXmPvwFvh6D33HzK"
			+ "zrCxINcw87P4dYoxqaNZk0sYve2WbH6WXTVcINtXQ7Pi0ztTW8CNAgMBAAGjUzBRMB0GA1UdDgQWBBQl/59e8bwhqJ1ycWBNV0Ecp1"
			+ "iS7jAfBgNVHSMEGDAWgBQl/59e8bwhqJ1ycWBNV0Ecp1iS7jAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAFJg0ian"
			+ "+eGOMHLHyEZ2OO7d49mTkM8fV75tH4y91mqr476SzUwpyvZxMTPMYTqmdC5YiWHfJjgFckUVR/8tG5IjOKG3EnS/vJs6GO/BTSKLf1"
			+ "SwNHbguGfmcD9vG9S7laUDjAR+AMSUwLYB8Y4+RrY8HLdmjruS20ESlClbf96f", Base64.DEFAULT));
	/**
	 * The second certificate, whose key is not RSA, for the case where no modulus can be read.
	 */
	private static final Signature EC = new Signature(Base64.decode("MIIBlzCCAT2gAwIBAgIUVRTZvPwiKGd5hywUSc54ezJUbJ"
			+ "kwCgYIKoZIzj0EAwIwIDEeMBwGA1UEAwwVV2VGaXJlIHRlc3QgRUMgc2lnbmVyMCAXDTI2MTIxMjE5NTk1NVoYDzIxMjYxMTE4MTk1"
			+ "OTU1WjAgMR4wHAYDVQQDDBVXZUZpcmUgdGVzdCBFQyBzaWduZXIwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQKGZYfnGgChv9fO4"
			+ "qgLgnMa/9LmpR1eZddE3CaXb6SZ+6XYsfkLu5PwrugMGMCNYFux6OCzDPZDeiWTnwBpQj2o1MwUTAdBgNVHQ4EFgQUed0zQ/jFZRe7"
			+ "6TDqLBPs74RW6LMwHwYDVR0jBBgwFoAUed0zQ/jFZRe76TDqLBPs74RW6LMwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIAD"
			+ "BFAiArt+b4tZlSl4rFnLLXysGmxw05q29TUz61s6thwVWyQAIhAMcStdIi+i4CbQxyxLFcx/fPEjUDAyUOqJoAxEAUYe8A", Base64.DEFAULT));
	/** The RSA certificate's modulus in decimal, as `openssl x509 -modulus` gives it (in hex). */
	private static final String MODULUS = "12663239270137739561870849123917171822023836628614557510694108377427127529"
			+ "047596475619356245395224388275536766491507001729831263526896907690719449597291133113785532939379800159654365"
			+ "131186313260691831029695735588388488932237543848224307009029154225897899056554354623047732506507557370771879"
			+ "8487774898071257229";

	/**
	 * getInternalMutablePackageInfo returns the package manager's own record, so setting
	 * signatures here changes what the code under test reads.
	 */
	private static void signWith(Signature... signatures) {
		Context context = RuntimeEnvironment.getApplication();
		TssSdkRuntime.init(context);
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		info.signatures = signatures;
	}

	@Test
	public void appModulusIsTheDecimalRsaModulusOfTheOneSigner() throws Exception {
		Field appContext = TssSdkRuntime.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		// Clearing TssSdkRuntime's appContext gives the no-context case, which yields null.
		appContext.set(null, null);
		assertNull(new PackageSignature().getAppModulus());
		signWith(RSA);
		// With one RSA signer, the modulus comes back as a decimal string equal to MODULUS.
		assertEquals(MODULUS, new PackageSignature().getAppModulus());
	}

	@Test
	public void noModulusForSeveralSignersOrAKeyThatIsNotRsa() {
		// Two signers yield null even when both are the same RSA certificate.
		signWith(RSA, RSA);
		assertNull(new PackageSignature().getAppModulus());
		// A single signer with the EC key also yields null.
		signWith(EC);
		assertNull(new PackageSignature().getAppModulus());
	}

	@Test
	public void pathHelpers() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String files = context.getFilesDir().getAbsolutePath();
		// The temp dir is the app's files dir.
		assertEquals(files, FileUtils.getTempDirPath(context));
		// getParentPath drops the last path segment, and getFileName keeps only that segment.
		assertEquals("/a", FileUtils.getParentPath("/a/b"));
		assertEquals("b.txt", FileUtils.getFileName("a/b.txt"));
		// With external storage mounted, the file path is built under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/save.dat",
				FileUtils.getExternalOrInternalPath(context, "save.dat"));
		// With storage removed, the path falls back to the files dir and getExternalStoragePath
		// gives null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(files + "/save.dat", FileUtils.getExternalOrInternalPath(context, "save.dat"));
		assertNull(FileUtils.getExternalStoragePath(context));
	}
}
