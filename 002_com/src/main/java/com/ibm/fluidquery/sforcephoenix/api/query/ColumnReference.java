/*
 * Wraps a column as a leaf of the expression tree, so that a visitor's visitColumn can render it;
 * the QueryColumn base holds the column.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;

/**
 * A reference to a column of the query's table.
 */
public class ColumnReference extends QueryColumn
{
    public ColumnReference(ColumnInstance column)
    {
        super(column);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitColumn(this);
    }
}
