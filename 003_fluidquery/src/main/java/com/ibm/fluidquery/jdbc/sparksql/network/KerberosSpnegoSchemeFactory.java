/*
 * Builds a KerberosSpnegoScheme carrying the configured principal, with the port stripped from the
 * host name and no canonicalisation.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.auth.AuthScheme;
import org.apache.http.impl.auth.SPNegoSchemeFactory;

public class KerberosSpnegoSchemeFactory extends SPNegoSchemeFactory {
  private final String kerberosPrincipal;

  public KerberosSpnegoSchemeFactory(String kerberosPrincipal) {
    super( true, false );
    this.kerberosPrincipal = kerberosPrincipal;
  }

  @Override
  public AuthScheme create(HttpContext httpContext) {
    // Both creation paths return an identical scheme, so either one the HTTP client uses behaves
    // the same.
    return new KerberosSpnegoScheme(isStripPort(), isUseCanonicalHostname(), kerberosPrincipal);
  }

  @Override
  public AuthScheme newInstance(HttpParams params) {
    return new KerberosSpnegoScheme(isStripPort(), isUseCanonicalHostname(), kerberosPrincipal);
  }
}
