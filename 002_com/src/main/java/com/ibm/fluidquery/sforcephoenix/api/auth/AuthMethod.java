package com.ibm.fluidquery.sforcephoenix.api.auth;

/**
 * One way of signing in to the data source: its name (a choice of the AuthenticationMethod
 * option), whether it needs a user and a password, and the options that belong to it.
 */
public class AuthMethod
{
    private final String name;

    private final boolean needsUser;

    private final boolean needsPassword;

    private final String[] controlNames;

    public AuthMethod(String name, boolean needsUser, boolean needsPassword, String... controlNames)
    {
        this.name = name;
        this.needsUser = needsUser;
        this.needsPassword = needsPassword;
        this.controlNames = controlNames;
    }

    public String getName()
    {
        return name;
    }

    public boolean needsUser()
    {
        return needsUser;
    }

    public boolean needsPassword()
    {
        return needsPassword;
    }

    public String[] getControlNames()
    {
        return controlNames;
    }
}
