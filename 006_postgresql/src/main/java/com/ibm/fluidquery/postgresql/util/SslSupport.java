/*
 * Builds the SSLContext used by SocketFactoryUtil and checks the server's name after the
 * handshake. createSslContext adds client keys only when keyStore is set. For server trust it
 * either accepts any certificate, uses the given trust store, or passes null trust managers, which
 * makes SSLContext use the JDK defaults. verifyHostname compares one expected name with the leaf
 * certificate's subject alternative names and then with its common name, through matches.
 */
package com.ibm.fluidquery.postgresql.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * TLS of the SparkSQL driver from its connection properties: keyStore, keyStorePassword,
 * keyPassword, trustStore, trustStorePassword (JDK defaults when not set), hostNameInCertificate.
 */
public class SslSupport {
	private SslSupport() {
	}

	private static KeyStore load(String path, String password) throws GeneralSecurityException, IOException {
		// Both stores are read with the JVM's default keystore type, and a missing password is
		// passed on as null.
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password == null ? null : password.toCharArray());
		}
		return store;
	}

	private static boolean set(String value) {
		return value != null && value.length() > 0;
	}

	/** A TLS context; without validation every server certificate is taken. */
	public static SSLContext createSslContext(boolean validateServerCertificate, Properties props)
			throws GeneralSecurityException, IOException {
		KeyManager[] keys = null;
		String keyStore = props.getProperty("keyStore");
		if (set(keyStore)) {
			String storePassword = props.getProperty("keyStorePassword");
			String keyPassword = props.getProperty("keyPassword");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(load(keyStore, storePassword),
					(set(keyPassword) ? keyPassword : storePassword == null ? "" : storePassword).toCharArray());
			keys = kmf.getKeyManagers();
		}
		TrustManager[] trust = null;
		if (!validateServerCertificate) {
			trust = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		} else if (set(props.getProperty("trustStore"))) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(load(props.getProperty("trustStore"), props.getProperty("trustStorePassword")));
			trust = tmf.getTrustManagers();
		}
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key or trust managers make init use the installed defaults, and the null random
		// source selects the default SecureRandom.
		context.init(keys, trust, null);
		return context;
	}

	/**
	 * Checks that the server certificate names hostNameInCertificate (else hostname), in its
	 * subject alternative names or its common name; "*." matches one label.
	 */
	public static void verifyHostname(SSLSession session, String hostname, Properties props)
			throws CharsetException, SSLPeerUnverifiedException {
		String expected = props.getProperty("hostNameInCertificate");
		if (!set(expected))
			expected = hostname;
		Certificate[] chain = session.getPeerCertificates();
		// Only the first certificate of the chain, the server's own, is examined.
		X509Certificate cert = (X509Certificate) chain[0];
		try {
			Collection<List<?>> names = cert.getSubjectAlternativeNames();
			if (names != null)
				for (List<?> name : names)
					if (matches(String.valueOf(name.get(1)), expected))
						return;
		} catch (CertificateParsingException e) {
			throw new CharsetException(1001, e.getMessage());
		}
		String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
		// The RFC 2253 form separates RDNs with commas, and each part is trimmed and tested for a
		// CN= prefix in any letter case.
		for (String part : dn.split(","))
			if (part.trim().toUpperCase(Locale.ROOT).startsWith("CN=") && matches(part.trim().substring(3), expected))
				return;
		throw new CharsetException(1001, "The server certificate does not name the host " + expected);
	}

	private static boolean matches(String pattern, String host) {
		if (pattern.equalsIgnoreCase(host))
			return true;
		// A wildcard covers one leading label. *.example.com matches db.example.com because the
		// host's text from its first dot, .example.com, equals the pattern without its star. It
		// does not match a.b.example.com, whose text from the first dot is .b.example.com.
		return pattern.startsWith("*.") && host.indexOf('.') > 0
				&& host.substring(host.indexOf('.')).equalsIgnoreCase(pattern.substring(1));
	}
}
