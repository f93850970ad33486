package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;

/**
 * Hooks shared by the drivers' options, and the error of an option value that fails its check.
 */
public class PropertyValidators
{
    /** CustomSuffix: the choice list (Include, Strip) is its whole check. */
    public static final SettingsHook CUSTOM_SUFFIX = new SettingsHook()
    {
        @Override
        public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
        {
        }

        @Override
        public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
        {
        }
    };

    /** The invalid attribute value error (HY024), as SettingsLoader.load gives it. */
    public static ConversionException invalid(String option, String reason)
    {
        return new ConversionException("Invalid value for " + option + ": " + reason, "HY024", 0, null);
    }
}
