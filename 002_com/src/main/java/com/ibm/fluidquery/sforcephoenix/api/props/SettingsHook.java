package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;

/**
 * Attached to an option: fills in its default from other settings once all options are parsed,
 * and checks the final settings.
 */
public interface SettingsHook
{
    void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps);

    void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps);
}
