/*
 * X509 trust manager that passes every client and server check and every issuer query to the
 * platform's default trust manager, so certificates are judged against the default trust store.
 */
package com.beltavia.app.tool;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
	 *      java.lang.String)
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		try {
			platformManager().checkClientTrusted(chain, authType);
		} catch (GeneralSecurityException e) {
			// The checked exception is rethrown unchanged through throwUnchecked, so callers see
			// the original exception even though this method declares none.
			TrustAllManager.<RuntimeException>throwUnchecked(e);
		}
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
	 *      java.lang.String)
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			platformManager().checkServerTrusted(chain, authType);
		} catch (GeneralSecurityException e) {
			TrustAllManager.<RuntimeException>throwUnchecked(e);
		}
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return platformManager().getAcceptedIssuers();
		} catch (GeneralSecurityException e) {
			return new X509Certificate[0];
		}
	}

	private static X509TrustManager platformManager() throws GeneralSecurityException {
		// A new factory is built on every call; init with a null KeyStore loads the platform
		// default trust store.
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		// This is a GeneralSecurityException too, so the check methods rethrow it and
		// getAcceptedIssuers returns an empty array.
		throw new KeyStoreException("No X509TrustManager available");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
