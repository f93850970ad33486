package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * A driver connection as the SQL layer's I/O sees it (Connection2 is one).
 */
public interface IoSession
{
}
