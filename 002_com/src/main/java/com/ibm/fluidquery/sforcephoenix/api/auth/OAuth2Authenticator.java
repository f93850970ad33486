package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * OAuth 2.0 sign-in described by its options (controlNames): the endpoints, client and tokens
 * are given in the options where the arguments leave them null.
 */
public class OAuth2Authenticator extends AuthMethod
{
    public OAuth2Authenticator(String name, String authUri, String tokenUri, boolean refreshable, boolean needsUser,
            String clientId, String clientSecret, String scope, String redirectUri, String logoffUri,
            String grantType, String accessToken, String refreshToken, String[] controlNames)
    {
        super(name, needsUser, false, controlNames);
    }
}
