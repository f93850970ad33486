package com.ibm.fluidquery.postgresql.util;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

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
	private final Subject subject;

	private KerberosHelper(GSSContext context, Subject subject) {
		this.context = context;
		this.subject = subject;
	}

	/**
	 * Creates a context for the service principal spn: "service/host@REALM", "service@host", or a
	 * host name alone (then the service is postgres). The login configuration name, when given,
	 * selects the JAAS entry that signs in and holds the client credentials; else the credentials
	 * are the ones the JVM finds by itself.
	 */
	public static KerberosHelper createContext(String spn, String loginConfigName) throws CharsetException {
		Subject subject = null;
		if (loginConfigName != null && loginConfigName.length() > 0) {
			try {
				LoginContext login = new LoginContext(loginConfigName);
				login.login();
				subject = login.getSubject();
			} catch (LoginException | SecurityException e) {
				throw failure(e);
			}
		}
		GSSContext ctx = run(subject, () -> {
			GSSManager manager = GSSManager.getInstance();
			Oid krb5 = new Oid("1.2.840.113554.1.2.2");
			GSSName server = spn.indexOf('/') >= 0
					? manager.createName(spn, new Oid("1.2.840.113554.1.2.2.1"))
					: manager.createName(spn.indexOf('@') >= 0 ? spn : "postgres@" + spn, GSSName.NT_HOSTBASED_SERVICE);
			GSSContext c = manager.createContext(server, krb5, null, GSSContext.DEFAULT_LIFETIME);
			c.requestMutualAuth(true);
			return c;
		});
		return new KerberosHelper(ctx, subject);
	}

	public byte[] createToken(byte[] input) throws CharsetException {
		byte[] in = input == null ? new byte[0] : input;
		return run(subject, () -> context.initSecContext(in, 0, in.length));
	}

	private static <T> T run(Subject subject, PrivilegedExceptionAction<T> action) throws CharsetException {
		try {
			return subject == null ? action.run() : Subject.doAs(subject, action);
		} catch (Exception e) {
			throw failure(e.getCause() != null && !(e instanceof GSSException) ? e.getCause() : e);
		}
	}

	private static CharsetException failure(Throwable e) {
		return new CharsetException(6001, "Kerberos (GSS) sign-in failed: " + e.getMessage());
	}
}
