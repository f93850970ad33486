package com.ibm.fluidquery.sforcephoenix.api.props;

/**
 * Choice names shared by options: OPTION_NAMES are the choices of an option that includes or
 * excludes a kind of row (index 0 includes, 1 excludes).
 */
public final class OptionLabels
{
    public static final String[] OPTION_NAMES = {"Include", "Exclude"};

    private OptionLabels()
    {
    }
}
