package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * A column of a CREATE TABLE or ALTER TABLE ADD COLUMN statement, as the driver defines it.
 */
public interface ColumnDescriptor
{
    String getName();
}
