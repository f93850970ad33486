package com.ibm.fluidquery.postgresql.util;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSS-API (Kerberos) security context towards the server's service principal.
 */
public class KerberosHelper {
	private final GSSContext context;

	private KerberosHelper(GSSContext context) {
		this.context = context;
	}

	/**
	 * Creates a context for "postgres@host"-style principal spn. The login configuration name,
	 * when given, selects the JAAS entry that holds the client credentials.
	 */
	public static KerberosHelper createContext(String spn, String loginConfigName) throws CharsetException {
		try {
			if (loginConfigName != null && loginConfigName.length() > 0)
				System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
			GSSManager manager = GSSManager.getInstance();
			Oid krb5 = new Oid("1.2.840.113554.1.2.2");
			String service = spn.indexOf('@') >= 0 ? spn : "postgres@" + spn;
			GSSName server = manager.createName(service, GSSName.NT_HOSTBASED_SERVICE);
			GSSContext ctx = manager.createContext(server, krb5, null, GSSContext.DEFAULT_LIFETIME);
			ctx.requestMutualAuth(true);
			return new KerberosHelper(ctx);
		} catch (GSSException e) {
			throw new CharsetException(7000, e.getMessage());
		}
	}

	public byte[] createToken(byte[] input) throws CharsetException {
		try {
			byte[] in = input == null ? new byte[0] : input;
			return context.initSecContext(in, 0, in.length);
		} catch (GSSException e) {
			throw new CharsetException(7000, e.getMessage());
		}
	}
}
