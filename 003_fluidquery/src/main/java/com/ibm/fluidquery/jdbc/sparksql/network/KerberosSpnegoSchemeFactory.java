package com.ibm.fluidquery.jdbc.sparksql.network;

import com.ibm.fluidquery.externals.org.apache.http_4_4_14.params.HttpParams;
import com.ibm.fluidquery.externals.org.apache.http_4_4_14.protocol.HttpContext;
import com.ibm.fluidquery.externals.org.apache.http_4_5_13.auth.AuthScheme;
import com.ibm.fluidquery.externals.org.apache.http_4_5_13.impl.auth.SPNegoSchemeFactory;

/**
 * Creates KerberosSpnegoScheme instances carrying the configured principal, with port stripping on
 * and canonical hostname off.
 */
public class KerberosSpnegoSchemeFactory extends SPNegoSchemeFactory {
  private final String kerberosPrincipal;

  public KerberosSpnegoSchemeFactory(String kerberosPrincipal) {
    super( true, false );
    this.kerberosPrincipal = kerberosPrincipal;
  }

  /**
   * Both creation paths pass the same arguments, so either caller style gets an identical scheme.
   */
  @Override
  public AuthScheme create(HttpContext httpContext) {
    return new KerberosSpnegoScheme(isStripPort(), isUseCanonicalHostname(), kerberosPrincipal);
  }

  @Override
  public AuthScheme newInstance(HttpParams params) {
    return new KerberosSpnegoScheme(isStripPort(), isUseCanonicalHostname(), kerberosPrincipal);
  }
}
