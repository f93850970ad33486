package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * Decides which tables and columns of the data source a schema map keeps, and their names there
 * (DriverInfo.createCacheFilter).
 */
public abstract class CacheFilter
{
}
