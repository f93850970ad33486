/*
 * SPNEGO authentication that builds each GSS token itself so a configured Kerberos service
 * principal can be targeted; with no principal it falls back to the host-based name HTTP@host,
 * canonicalised only when requested. Mutual authentication and credential delegation are requested
 * on every context.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.KerberosCredentials;
import org.apache.http.impl.auth.SPNegoScheme;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class KerberosSpnegoScheme extends SPNegoScheme {
  private final String kerberosPrincipal;
  private final boolean useCanonicalHostname;

  public KerberosSpnegoScheme(boolean stripPort, boolean useCanonicalHostname,
      String kerberosPrincipal) {
    super( stripPort, useCanonicalHostname);
    this.kerberosPrincipal = kerberosPrincipal;
    this.useCanonicalHostname = useCanonicalHostname;
  }


  @Override
  protected byte[] generateGSSToken(byte[] input, Oid oid, String authServer, Credentials credentials) throws GSSException {
    if (input == null) {
      // A null input becomes an empty array so the length passed to initSecContext is 0.
      input = new byte[0];
    }
    GSSManager manager = getManager();
    GSSName serverName = null;
    if ((kerberosPrincipal == null) || (kerberosPrincipal.length() == 0)) {
      serverName = manager.createName("HTTP@" + authServer, GSSName.NT_HOSTBASED_SERVICE);
      if (useCanonicalHostname) {
        serverName = serverName.canonicalize(oid);
      }
    } else {
      // A null name type makes GSS parse the principal with its default name syntax.
      serverName = manager.createName(kerberosPrincipal, null);
    }
    GSSCredential clientCreds = null;
    if (credentials instanceof KerberosCredentials) {
      // Other credential types leave clientCreds null, so GSS falls back to its default
      // credentials.
      clientCreds = ((KerberosCredentials)credentials).getGSSCredential();
    }
    GSSContext context = manager.createContext(serverName, oid, clientCreds, GSSContext.DEFAULT_LIFETIME);
    context.requestMutualAuth(true);
    context.requestCredDeleg(true);
    return context.initSecContext(input, 0, input.length);
  }
}
