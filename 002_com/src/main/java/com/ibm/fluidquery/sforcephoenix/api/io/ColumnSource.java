package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * The source of a large column value (LOB) that a row source hands out to be read on its own.
 */
public interface ColumnSource
{
}
