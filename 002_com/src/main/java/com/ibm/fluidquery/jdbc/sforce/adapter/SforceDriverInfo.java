package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.props.DefaultsLoader;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionType;

/**
 * The configuration options of the SForce driver's schema map: CustomSuffix 0 strips the custom
 * suffix (__c) from the names of custom objects and fields where no other name collides, 1 keeps
 * it.
 */
public class SforceDriverInfo extends DefaultsLoader
{
    public static final SforceDriverInfo INSTANCE = new SforceDriverInfo();

    private SforceDriverInfo()
    {
        super(new OptionSpec("CustomSuffix", null, OptionType.INTEGER, 0, 0, 1,
            "Whether the names of custom objects and fields keep their suffix.", null));
    }
}
