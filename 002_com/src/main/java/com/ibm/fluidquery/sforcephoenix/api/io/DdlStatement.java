package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * A CREATE TABLE statement for the driver: the table and its columns.
 */
public interface DdlStatement
{
    String getTableName();

    int getColumnCount();

    ColumnDescriptor getColumn(int i);
}
