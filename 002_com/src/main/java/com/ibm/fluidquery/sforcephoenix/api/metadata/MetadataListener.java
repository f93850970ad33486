package com.ibm.fluidquery.sforcephoenix.api.metadata;

import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/**
 * The catalog a driver builds for a schema map (DriverInfo.createMetadataListener): the tables and
 * procedures of its data source, described through a connection.
 */
public class MetadataListener extends CatalogMetadata
{
    protected final MetadataContext parent;

    protected final DriverInfo driver;

    protected final ParsedSettings settings;

    public MetadataListener(MetadataContext parent, DriverInfo driver, ParsedSettings settings)
    {
        this.parent = parent;
        this.driver = driver;
        this.settings = settings;
    }

    /** Reads the catalog of the data source through the connection; drivers describe theirs. */
    public void load(com.ibm.fluidquery.sforcephoenix.api.Connection2 connection)
    {
    }

    public MetadataContext getParent()
    {
        return parent;
    }

    public DriverInfo getDriver()
    {
        return driver;
    }

    public ParsedSettings getSettings()
    {
        return settings;
    }
}
