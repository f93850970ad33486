/*
 * Holds one schema's tables and procedures in two lists that the setters replace as a whole.
 * Lookups by name ignore case and stop at the first match, so with two tables or procedures that
 * differ only in case, the one listed first is found. The adapter's newTable and newTableSource
 * create the objects. getTable and findTable hand each table out wrapped in a new Query built on
 * it.
 */
package com.ibm.fluidquery.sforcephoenix.api;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Schema;

/**
 * A schema: a named list of tables, whose table objects the adapter creates, and of procedures.
 */
public abstract class SchemaMetadata extends Schema
{
    private final CatalogMetadata catalog;

    private String name;

    /**
     * Owned by this schema; setTables fills it from the caller's list, so a later change to that
     * list does not reach it.
     */
    private final List<TableMetadata> tables = new ArrayList<TableMetadata>();

    private final List<Procedure> procedures = new ArrayList<Procedure>();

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
        // Clearing first makes this a replacement; a null list throws from addAll after the old
        // tables are already gone.
        tables.clear();
        tables.addAll(list);
    }

    @Override
    public int getTableCount()
    {
        return tables.size();
    }

    public TableMetadata getTableMetadata(int i)
    {
        return tables.get(i);
    }

    /** The named table (case ignored), or null. */
    public TableMetadata findTableMetadata(String tableName)
    {
        // Compares with equalsIgnoreCase, so "account" finds a table named "Account"; a table
        // whose name is null throws here.
        for (TableMetadata t : tables)
            if (t.getName().equalsIgnoreCase(tableName))
                return t;
        return null;
    }

    @Override
    public Query getTable(int i)
    {
        // Each call builds a new Query, so two calls for the same index give two distinct objects
        // over one table.
        return new Query(tables.get(i));
    }

    @Override
    public Query findTable(String tableName)
    {
        TableMetadata t = findTableMetadata(tableName);
        // Only a known table is wrapped; an unknown name gives null, not a Query.
        return t == null ? null : new Query(t);
    }

    /** Replaces the procedures. */
    public void setProcedures(List<? extends Procedure> list)
    {
        procedures.clear();
        procedures.addAll(list);
    }

    public List<Procedure> getProcedures()
    {
        // Returns the live list itself, so changes a caller makes to it change this schema's
        // procedures.
        return procedures;
    }

    @Override
    public Procedure findProcedure(String procedureName)
    {
        // Matches the same way findTableMetadata does: case ignored, first match wins.
        for (Procedure p : procedures)
            if (p.getName().equalsIgnoreCase(procedureName))
                return p;
        return null;
    }

    public abstract TableMetadata newTable();

    public abstract TableSource newTableSource();
}
