/*
 * Checks, once all options are parsed, that the option this hook is attached to holds a password
 * whenever AuthenticationMethod is Basic or Digest, compared without regard to case; it sets no
 * default.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;

/**
 * Password: the sign-in methods that need a password (Basic, Digest) need one given.
 */
public class PasswordValidator implements SettingsHook
{
    public static final PasswordValidator INSTANCE = new PasswordValidator();

    @Override
    public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
    {
    }

    @Override
    public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
    {
        String method = effectiveProps.getString("AuthenticationMethod");
        char[] password = effectiveProps.getChars(spec.getName());
        // A null value and a zero-length value both fail; any other method, or no method at all,
        // passes with any password.
        if (("Basic".equalsIgnoreCase(method) || "Digest".equalsIgnoreCase(method)) && (password == null || password.length == 0))
        {
            throw PropertyValidators.invalid(spec.getName(), method + " needs a password");
        }
    }
}
