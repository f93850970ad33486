package com.ibm.fluidquery.sforcephoenix.api.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;

/**
 * The table a statement reads or writes, with one column instance per column of the table (in
 * table order); the first column is the key.
 */
public class Query extends TableSpec
{
    private final List<ColumnInstance> columns;

    public Query(TableMetadata table)
    {
        super(table);
        List<ColumnInstance> list = new ArrayList<ColumnInstance>(table.getColumnCount());
        for (int i = 0; i < table.getColumnCount(); i++)
            list.add(new ColumnInstance(this, table.getColumn(i), i, i == 0 ? 0 : -1));
        this.columns = Collections.unmodifiableList(list);
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public ColumnInstance getColumn(int i)
    {
        return columns.get(i);
    }

    public ColumnInstance[] getColumns()
    {
        return columns.toArray(new ColumnInstance[0]);
    }

    /** The column instance of the named column (case ignored), or null. */
    public ColumnInstance findColumn(String name)
    {
        for (ColumnInstance c : columns)
            if (c.getName().equalsIgnoreCase(name))
                return c;
        return null;
    }
}
