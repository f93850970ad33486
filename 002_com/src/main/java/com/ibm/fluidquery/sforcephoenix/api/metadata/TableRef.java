package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * Something that refers to a table by name.
 */
public abstract class TableRef
{
    public abstract String getName();
}
