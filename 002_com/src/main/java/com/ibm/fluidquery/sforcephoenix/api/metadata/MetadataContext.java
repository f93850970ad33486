package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * What a connection is given of the schema map it works for (the MetaDatabase, or none when the
 * driver is used without a map).
 */
public interface MetadataContext
{
}
