package com.ibm.fluidquery.sforcephoenix.sql;

import com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode;

/**
 * A reference to a column of the statement's table, by its index in the table.
 */
public class SqlColumnRef extends SqlNode
{
    private final int columnIndex;

    public SqlColumnRef(int columnIndex)
    {
        this.columnIndex = columnIndex;
    }

    @Override
    public int getColumnIndex()
    {
        return columnIndex;
    }
}
