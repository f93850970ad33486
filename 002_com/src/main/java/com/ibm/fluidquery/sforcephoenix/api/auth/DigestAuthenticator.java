package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * HTTP Digest sign-in with user and password (options User and Password unless named).
 */
public class DigestAuthenticator extends AuthMethod
{
    public DigestAuthenticator(String name, String userOption, String passwordOption)
    {
        super(name, true, true, "user", "password");
    }
}
