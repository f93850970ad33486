/*
 * Holds OAuth client settings, obtained tokens and flow state in public mutable fields that
 * callers read and write directly; toString renders every field on one brace-delimited line.
 */
package com.ibm.fluidquery.sforcephoenix.portal;

import java.net.URI;

public class OAuthSettings {
	public String						clientId			= null;
	public String						clientSecret		= null;
	public String						tokenUri			= null;
	public URI							authUri				= null;
	public String						redirectUri			= null;
	public String						scopes				= null;
	public String						accessToken			= null;
	public String						refreshToken		= null;
	public String						oauthCode			= null;
	/**
	 * Starts as an empty string rather than null, unlike the other text fields.
	 */
	public String						error				= "";
	/**
	 * Volatile so a change made on one thread, such as clearing it, is seen by another thread that
	 * polls it.
	 */
	public volatile boolean				waiting				= false;
	public OAuthRedirectHandler			redirectHandler		= null;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(512);
		return sb.append("{clientID: ").append(clientId).append(", clientSecret: ")
				.append(clientSecret).append(", tokenURI: ").append(tokenUri).append(", authURI: ")
				.append(authUri).append(", redirectURI: ").append(redirectUri)
				.append(", scopeList: ").append(scopes).append(", accessToken: ")
				.append(accessToken).append(", refreshToken: ").append(refreshToken)
				.append(", oAuthCode: ").append(oauthCode).append(", error: ").append(error)
				.append(", wait: ").append(waiting).append(", oauthRedirectHandler: ")
				.append(redirectHandler).append('}').toString();
	}
}
