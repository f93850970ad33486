package com.ibm.fluidquery.postgresql.util;

/**
 * GSS-API (Kerberos) security context of the PostgreSQL driver towards the server's service
 * principal, on the SparkSQL driver's KerberosTicket.
 */
public class KerberosHelper extends KerberosTicket {

	private KerberosHelper(String spn, String loginConfigName) {
		super(spn, loginConfigName, false);
	}

	/**
	 * Creates a context for the service principal spn: "service/host@REALM", "service@host", or a
	 * host name alone (then the service is postgres). The login configuration name, when given,
	 * selects the JAAS entry that signs in and holds the client credentials; else the credentials
	 * are the ones the JVM finds by itself.
	 */
	public static KerberosHelper createContext(String spn, String loginConfigName) throws CharsetException {
		String principal = spn.indexOf('/') >= 0 ? spn : spn.indexOf('@') >= 0 ? spn.replace('@', '/') : "postgres/" + spn;
		KerberosHelper helper = new KerberosHelper(principal, loginConfigName);
		helper.login();
		return helper;
	}

	public byte[] createToken(byte[] input) throws CharsetException {
		return getToken(input);
	}
}
