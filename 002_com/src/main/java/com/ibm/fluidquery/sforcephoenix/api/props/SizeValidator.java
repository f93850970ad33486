/*
 * Rejects an integer option whose value, given or default, falls outside the spec's minimum or
 * maximum; it fills in no default.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;

/**
 * A size option (FetchSize, WSFetchSize, WSPoolSize): within its limits, the default too.
 */
public class SizeValidator implements SettingsHook
{
    public static final SizeValidator INSTANCE = new SizeValidator();

    @Override
    public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
    {
    }

    @Override
    public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
    {
        Integer size = effectiveProps.getInteger(spec.getName());
        // Each bound is checked only when it is a Number, so a bound of another kind leaves that
        // side open, and a null size passes; with min 1 and max 100, 0 and 101 fail while 1 and
        // 100 pass.
        if (size != null && ((spec.getMin() instanceof Number && size < ((Number) spec.getMin()).intValue())
                || (spec.getMax() instanceof Number && size > ((Number) spec.getMax()).intValue())))
        {
            throw PropertyValidators.invalid(spec.getName(), "a number from " + spec.getMin() + " to " + spec.getMax() + " is expected");
        }
    }
}
