package com.ibm.fluidquery.sforcephoenix.api.core;

/**
 * The logger of one driver, named after it ("datadirect.cloud.<driver>"), handed to the
 * driver's error factory.
 */
public class DriverLogger extends RecordLogger
{
    public DriverLogger(String driverName)
    {
        super("datadirect.cloud." + driverName);
    }
}
