/*
 * Holds the OAuth 2 client settings, the tokens and the state of one authorization exchange as
 * public fields that other code reads and writes directly. Only waiting is volatile, so a change
 * to it on one thread is visible to another thread that polls it. toString writes every field on
 * one line between braces, including the client secret and both tokens.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import java.net.URI;

public class OAuthConfig {
	// OAuth 2 settings and state of a connection
	
	public String clientId = null;
	public String clientSecret = null;
	public String tokenUri = null;
	public URI authUri = null;
	public String redirectUri = null;
	public String scopeList = null;
	public String accessToken = null;
	public String refreshToken = null;
	public String oAuthCode = null;
	public String state = null;
	/**
	 * Starts as an empty string rather than null, so reading it needs no null check.
	 */
	public String error = "";
	/**
	 * Volatile so a thread that polls this flag sees a change made on another thread without
	 * further locking.
	 */
	public volatile boolean waiting = false;
	public OAuthRedirectServer oauthRedirectHandler = null;	
	public String authCodeRequestCredentialsMode = null;

	@Override
	public String toString() {
        // The initial capacity of 512 only sizes the buffer; longer values still grow it.
        StringBuilder sb = new StringBuilder(512);
        sb.append("{clientID: ").append(clientId).append(", clientSecret: ").append(clientSecret).
        append(", tokenURI: ").append(tokenUri).
        append(", authURI: ").append(authUri).
        append(", redirectURI: ").append(redirectUri).
        append(", scopeList: ").append(scopeList).
        append(", authCodeRequestCredentialsMode: ").append(authCodeRequestCredentialsMode).
        append(", accessToken: ").append(accessToken).
        append(", refreshToken: ").append(refreshToken).
        append(", oAuthCode: ").append(oAuthCode).
        append(", state: ").append(state).
        append(", error: ").append(error).
        append(", wait: ").append(waiting).
        append(", oauthRedirectHandler: ").append(oauthRedirectHandler).
        append('}');
        return sb.toString();
	}

}
