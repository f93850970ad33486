package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;

/**
 * An operand that names a column of the query's table.
 */
public abstract class QueryColumn extends Expression
{
    private final ColumnInstance column;

    protected QueryColumn(ColumnInstance column)
    {
        super(COLUMN);
        this.column = column;
    }

    @Override
    public ColumnInstance getColumn()
    {
        return column;
    }
}
