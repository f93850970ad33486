package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * The row source an adapter opens for a query (Connection2.openQueryCursor).
 */
public interface RowReader extends RowSource
{
}
