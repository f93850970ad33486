/*
 * Checks a debug file option. An option whose name contains "playback", in any case, needs a
 * readable file; any other option needs an existing parent folder. Unset or empty values skip the
 * check.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import java.io.File;

/**
 * DebugPlayback, DebugRecord: a file that can be read (playback), or whose folder exists (record).
 */
public class DebugFileValidator implements SettingsHook
{
    public static final DebugFileValidator INSTANCE = new DebugFileValidator();

    @Override
    public void applyDefaults(DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps)
    {
    }

    @Override
    public void validate(DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps)
    {
        String name = effectiveProps.getString(spec.getName());
        if (name == null || name.isEmpty())
        {
            return;
        }
        // Making the path absolute resolves a bare name such as "trace.log" against the working
        // directory, so it has a parent folder to test.
        File file = new File(name).getAbsoluteFile();
        boolean ok = spec.getName().toLowerCase().contains("playback") ? file.canRead() : file.getParentFile().isDirectory();
        if (!ok)
        {
            throw PropertyValidators.invalid(spec.getName(), "the file " + file + " cannot be used");
        }
    }
}
