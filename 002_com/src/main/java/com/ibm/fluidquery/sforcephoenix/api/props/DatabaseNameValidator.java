/*
 * Rejects a database name that could not sit inside the semicolon-and-equals options string; an
 * unset name passes.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;

/**
 * DatabaseName: when given, a name without the separators of the options string (';', '=').
 */
public class DatabaseNameValidator implements SettingsHook
{
    public static final DatabaseNameValidator INSTANCE = new DatabaseNameValidator();

    @Override
    public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
    {
    }

    @Override
    public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
    {
        String name = effectiveProps.getString(spec.getName());
        // Blank text, or text containing ';' or '=', fails: "  " and "sales;x" are rejected, while
        // "sales" and null pass.
        if (name != null && (name.trim().isEmpty() || name.indexOf(";") >= 0 || name.indexOf("=") >= 0))
        {
            throw PropertyValidators.invalid(spec.getName(), "not a database name");
        }
    }
}
