package com.ibm.fluidquery.postgresql.util;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

/**
 * One Kerberos security context of the SparkSQL driver (and, as KerberosHelper, of the PostgreSQL
 * driver). As a SASL GSSAPI client it answers the server's tokens and, once the context stands,
 * the server's offer of protection (RFC 4752): the chosen protection (1 none, 2 integrity,
 * 4 privacy) and the largest wrapped message are kept for the connection's packet layer.
 */
public class KerberosTicket {
	private static final String KRB5 = "1.2.840.113554.1.2.2";
	private static final String SPNEGO = "1.3.6.1.5.5.2";
	private static final String KRB5_PRINCIPAL = "1.2.840.113554.1.2.2.1";

	private final String spn;
	private final String loginConfigName;
	private final boolean spnego;
	private LoginContext loginContext;
	private Subject subject;
	private GSSContext context;
	private GSSCredential credential;
	private int qop = 1;
	private int maxWrap = 65536;

	KerberosTicket(String spn, String loginConfigName, boolean spnego) {
		this.spn = spn;
		this.loginConfigName = loginConfigName;
		this.spnego = spnego;
	}

	private <T> T run(PrivilegedExceptionAction<T> action) throws CharsetException {
		try {
			return subject == null ? action.run() : Subject.doAs(subject, action);
		} catch (Exception e) {
			Throwable cause = e.getCause() != null && !(e instanceof GSSException) ? e.getCause() : e;
			throw new CharsetException(1072, cause.getMessage());
		}
	}

	/**
	 * Signs in through the JAAS entry (without one, the credentials are the ones the JVM finds by
	 * itself) and creates the security context.
	 */
	public void login() throws CharsetException {
		if (loginConfigName != null && loginConfigName.length() > 0) {
			try {
				loginContext = new LoginContext(loginConfigName);
				loginContext.login();
				subject = loginContext.getSubject();
			} catch (LoginException | SecurityException e) {
				throw new CharsetException(1072, e.getMessage());
			}
		}
		context = run(() -> {
			GSSManager manager = GSSManager.getInstance();
			Oid mech = new Oid(spnego ? SPNEGO : KRB5);
			GSSName server = manager.createName(spn, new Oid(KRB5_PRINCIPAL));
			credential = manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME, mech, GSSCredential.INITIATE_ONLY);
			GSSContext ctx = manager.createContext(server, mech, credential, GSSContext.DEFAULT_LIFETIME);
			ctx.requestMutualAuth(true);
			ctx.requestConf(true);
			ctx.requestInteg(true);
			return ctx;
		});
	}

	/** The first token of the exchange. */
	public byte[] initialResponse(byte[] challenge) throws CharsetException {
		return getToken(challenge);
	}

	/** The context token answering input (the first token when input is null). */
	public byte[] getToken(byte[] input) throws CharsetException {
		byte[] in = input == null ? new byte[0] : input;
		byte[] token = run(() -> context.initSecContext(in, 0, in.length));
		return token == null ? new byte[0] : token;
	}

	/**
	 * Answers a server token of length bytes. Once the context stands, the token is the server's
	 * protection offer; the answer takes the strongest protection offered.
	 */
	public byte[] respond(byte[] token, int length, int step) throws CharsetException {
		if (!context.isEstablished())
			return getToken(java.util.Arrays.copyOf(token, length));
		try {
			byte[] offer = context.unwrap(token, 0, length, new MessageProp(0, false));
			int offered = offer[0];
			qop = (offered & 4) != 0 ? 4 : (offered & 2) != 0 ? 2 : 1;
			maxWrap = ((offer[1] & 0xFF) << 16) | ((offer[2] & 0xFF) << 8) | (offer[3] & 0xFF);
			if (maxWrap == 0)
				maxWrap = 65536;
			byte[] answer = { (byte) qop, offer[1], offer[2], offer[3] };
			return context.wrap(answer, 0, answer.length, new MessageProp(0, false));
		} catch (GSSException e) {
			throw new CharsetException(1072, e.getMessage());
		}
	}

	public GSSCredential getCredential() {
		return credential;
	}

	public GSSContext getContext() {
		return context;
	}

	/** Message properties of wrapped packets: privacy when protection 4 was chosen. */
	public MessageProp getMessageProp() {
		return new MessageProp(0, qop == 4);
	}

	/** The chosen protection: 1 none, 2 integrity, 4 privacy. */
	public int getQop() {
		return qop;
	}

	/** The largest message the server unwraps. */
	public int getMaxWrap() {
		return maxWrap;
	}

	public void cleanup() throws CharsetException {
		try {
			if (context != null)
				context.dispose();
			if (loginContext != null)
				loginContext.logout();
		} catch (GSSException | LoginException e) {
			throw new CharsetException(1072, e.getMessage());
		}
	}
}
