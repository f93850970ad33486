package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * HTTP Basic sign-in with user and password. The header, user and password options are named
 * where they differ from the usual Authorization, User and Password (null: the usual ones).
 */
public class BasicAuthenticator extends AuthMethod
{
    public BasicAuthenticator(String name, String header, String userOption, String passwordOption, String[] controlNames)
    {
        super(name, true, true, controlNames);
    }
}
