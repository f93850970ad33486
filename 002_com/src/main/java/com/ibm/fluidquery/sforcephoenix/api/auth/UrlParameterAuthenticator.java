package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * Sign-in by a parameter of each request's address (named in the AuthParam option, unless given
 * here) whose value joins valueParts as HeaderAuthenticator does.
 */
public class UrlParameterAuthenticator extends HeaderAuthenticator
{
    public UrlParameterAuthenticator(String name, String parameter, String[] valueParts, String[] controlNames)
    {
        super(name, parameter, valueParts, controlNames);
    }
}
