package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * Sign-in by a header whose value joins valueParts: quoted parts are literal text, the others
 * name options (as BearerToken's 'Bearer' ' ' securitytoken). The header is Authorization unless
 * named (null), or given in the AuthHeader option.
 */
public class HeaderAuthenticator extends AuthMethod
{
    public HeaderAuthenticator(String name, String header, String[] valueParts, String[] controlNames)
    {
        super(name, false, false, controlNames);
    }
}
