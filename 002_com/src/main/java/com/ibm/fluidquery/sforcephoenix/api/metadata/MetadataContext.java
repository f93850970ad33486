package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * What a connection is given of the schema map it works for: the driver's catalog of the data
 * source (tables and procedures).
 */
public interface MetadataContext
{
    MetadataListener getMessageListener();
}
