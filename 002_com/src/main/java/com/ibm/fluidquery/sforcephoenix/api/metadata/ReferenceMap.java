package com.ibm.fluidquery.sforcephoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference columns of a write to one table (see ReferenceColumn).
 */
public class ReferenceMap
{
    private final Query table;

    private final List<ReferenceColumn> columns = new ArrayList<ReferenceColumn>();

    public ReferenceMap(Query table)
    {
        this.table = table;
    }

    public Query getTable()
    {
        return table;
    }

    public void add(ReferenceColumn column)
    {
        columns.add(column);
    }

    public int size()
    {
        return columns.size();
    }

    /** The reference column of the column, or null when its value is a plain value. */
    public ReferenceColumn find(ColumnInstance column)
    {
        for (ReferenceColumn c : columns)
            if (c.getColumn() == column)
                return c;
        return null;
    }
}
