package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * The driver's provider of file-based I/O for the SQL layer (DriverInfo.createIoProvider); null
 * for a driver whose data lives only at the data source.
 */
public abstract class IoProvider
{
}
