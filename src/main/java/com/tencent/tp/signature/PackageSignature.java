/*
 * Reads the signing certificate of the running app and returns its RSA public-key modulus as a
 * decimal string. getAppModulus takes the context and package name from TssSdkRuntime and returns
 * null if either is null. It also returns null if any step throws, if there is not exactly one
 * signature, or if the key is not RSA.
 */
package com.tencent.tp.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.tp.TssSdkRuntime;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class PackageSignature {

    public String getAppModulus() {

    	String retModulus = null;

    	Context appContext = TssSdkRuntime.getAppContext();
    	if ( appContext != null ) {

    		String packageName = TssSdkRuntime.getPackageName();
    		if ( packageName != null ) {

    			try {

    	    		// Every exception from the package lookup or certificate parsing is swallowed
    	    		// here and turns into a null result.
    	    		retModulus = getSignatureModulus( appContext, packageName );
    	    		
    			} catch ( Exception ignore ) { }
    		}
    	}
    	return retModulus;
    }
    
    /**
     * 获取签名证书公钥的 RSA 模数。
     * @param context 上下文
     * @param packageName 包名
     * @return 模数字符串，签名不唯一或非 RSA 时为 null
     * @throws Exception 异常
     */
    @SuppressWarnings("deprecation")
	private String getSignatureModulus( Context context, String packageName ) throws Exception {

    	String modulus = null;

        // 通过包管理器获得指定包名包含签名的包信息
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
        		packageName, PackageManager.GET_SIGNATURES);
        
        // 通过返回的包信息获得签名数组
        if ( packageInfo.signatures.length != 1 ) {
        	// Zero signatures or more than one both give null; a null signatures array throws, and
        	// getAppModulus catches that.
        	return modulus;
        }
        Signature[] signatures = packageInfo.signatures;
        modulus = parseModulus( signatures[0].toByteArray() );

        return modulus;
    }

    private String parseModulus(byte[] signature) throws Exception  { 
	 
		String ret = null;

		CertificateFactory certFactory = CertificateFactory.getInstance("X.509"); 
		// A certificate that is not X.509, or bytes that fail to parse, throw here and end in null
		// at the caller.
		X509Certificate cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signature));
        PublicKey publicKey = cert.getPublicKey();
        
        String algorithm = publicKey.getAlgorithm();
        // A substring match, so any algorithm name containing "RSA" is accepted before the cast.
        if ( algorithm != null && algorithm.indexOf("RSA") != -1 ) {

        	BigInteger modulus = ((RSAPublicKey)publicKey).getModulus();
        	if ( modulus != null ) {
        		// BigInteger.toString() is base 10, so a modulus of 3233 gives "3233".
        		ret = modulus.toString();
        	}
        }

		return ret; 
    } 
}
