package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;

/**
 * One ORDER BY item pushed down to the adapter: a column of the table, or the alias of an
 * aggregate of the select list.
 */
public class SortItem
{
    private final ColumnInstance column;

    private final String alias;

    private final boolean descending;

    public SortItem(ColumnInstance column, boolean descending)
    {
        this.column = column;
        this.alias = null;
        this.descending = descending;
    }

    public SortItem(String alias, boolean descending)
    {
        this.column = null;
        this.alias = alias;
        this.descending = descending;
    }

    public ColumnInstance getColumn()
    {
        return column;
    }

    public String getAlias()
    {
        return alias;
    }

    public boolean isDescending()
    {
        return descending;
    }
}
