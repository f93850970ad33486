package com.ibm.fluidquery.postgresql.util;

/**
 * Kerberos sign-in of the SparkSQL driver: a SASL GSSAPI client for the binary transport and a
 * SPNEGO ticket for the HTTP transport, each signed in through a JAAS login configuration entry.
 */
public class KerberosSupport {
	private KerberosSupport() {
	}

	/** A SASL GSSAPI client towards the service principal spn ("service/host@REALM"). */
	public static KerberosTicket createClient(String spn, String loginConfigName) throws CharsetException {
		return new KerberosTicket(spn, loginConfigName, false);
	}

	/** A signed-in SPNEGO ticket towards the service principal spn, for HTTP Negotiate. */
	public static KerberosTicket acquireTicket(String spn, String loginConfigName) throws CharsetException {
		KerberosTicket ticket = new KerberosTicket(spn, loginConfigName, true);
		ticket.login();
		return ticket;
	}
}
