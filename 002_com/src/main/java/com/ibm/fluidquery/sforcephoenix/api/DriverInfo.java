package com.ibm.fluidquery.sforcephoenix.api;

/**
 * What the framework knows of one registered driver (adapter): its name and the hooks through
 * which the framework creates the driver's sessions, metadata and I/O objects.
 */
public abstract class DriverInfo
{
    private final String name;

    protected DriverInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
