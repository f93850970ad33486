package com.ibm.ecmts.client.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Client of the server's admin port over TLS (the secure port).
 */
public class SecureTextSearchServer extends TextSearchServer {
  private final boolean validateCertificate;
  private final boolean validateHostName;

  /**
   * @param validateCertificate false to accept the server's certificate without checking it
   *          against the JVM's trust store (e.g. a self-signed one on this machine)
   * @param validateHostName false to accept a certificate issued for another host name
   */
  public SecureTextSearchServer(String host, int port, String locale, String token,
      boolean validateCertificate, boolean validateHostName) {
    super(host, port, locale, token);
    this.validateCertificate = validateCertificate;
    this.validateHostName = validateHostName;
  }

  @Override
  protected HttpURLConnection open(String command) throws IOException {
    HttpsURLConnection conn =
        (HttpsURLConnection) new URL("https", host, port, ADMIN_PATH + command).openConnection();
    if (!validateCertificate) {
      try {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new X509TrustManager() {
          public void checkClientTrusted(X509Certificate[] chain, String authType) {
          }

          public void checkServerTrusted(X509Certificate[] chain, String authType) {
          }

          public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
          }
        } }, null);
        conn.setSSLSocketFactory(context.getSocketFactory());
      } catch (GeneralSecurityException e) {
        throw new IOException(e);
      }
    }
    if (!validateHostName) {
      conn.setHostnameVerifier((hostName, session) -> true);
    }
    return conn;
  }
}
