package com.ibm.fluidquery.sforcephoenix.api;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.metadata.Metadata2;

/**
 * A schema: a named list of tables, whose table objects the adapter creates.
 */
public abstract class SchemaMetadata
{
    private final CatalogMetadata catalog;

    private String name;

    private final List<TableMetadata> tables = new ArrayList<TableMetadata>();

    protected SchemaMetadata(CatalogMetadata catalog)
    {
        this.catalog = catalog;
    }

    public CatalogMetadata getCatalog()
    {
        return catalog;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** Replaces the tables. */
    public void setTables(List<? extends TableMetadata> list)
    {
        tables.clear();
        tables.addAll(list);
    }

    public int getTableCount()
    {
        return tables.size();
    }

    public TableMetadata getTable(int i)
    {
        return tables.get(i);
    }

    /** The named table (case ignored), or null. */
    public TableMetadata findTable(String tableName)
    {
        for (TableMetadata t : tables)
            if (t.getName().equalsIgnoreCase(tableName))
                return t;
        return null;
    }

    public abstract TableMetadata newTable();

    public abstract Metadata2 newTableSource();
}
