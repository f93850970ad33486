package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * No sign-in: the requests carry no credentials.
 */
public class NoAuthenticator extends AuthMethod
{
    public NoAuthenticator()
    {
        super("None", false, false);
    }
}
