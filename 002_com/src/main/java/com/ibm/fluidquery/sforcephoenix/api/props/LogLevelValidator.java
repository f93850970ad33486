/*
 * Accepts any text that java.util.logging.Level.parse understands and reports the rest as an
 * invalid option; unset or empty values skip the check.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import java.util.Locale;
import java.util.logging.Level;

/**
 * A log level option: a level name or number of java.util.logging.Level.
 */
public class LogLevelValidator implements SettingsHook
{
    public static final LogLevelValidator INSTANCE = new LogLevelValidator();

    @Override
    public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
    {
    }

    @Override
    public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
    {
        String level = effectiveProps.getString(spec.getName());
        if (level == null || level.isEmpty())
        {
            return;
        }
        try
        {
            // Trimming and upper-casing with the root locale lets " fine" pass as FINE;
            // Level.parse also takes integers such as "800".
            Level.parse(level.trim().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e)
        {
            throw PropertyValidators.invalid(spec.getName(), "no log level");
        }
    }
}
