/*
 * Keeps the shared state of a schema table: its name, label, column and foreign-key lists, and two
 * flags. Subclasses fill the protected lists, and the count and index getters read them directly,
 * so getColumn and getForeignKey throw IndexOutOfBoundsException for an index outside 0 to count
 * minus one.
 */
package com.ibm.fluidquery.sforcephoenix.api.metadata;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.CatalogMetadata;
import com.ibm.fluidquery.sforcephoenix.api.SchemaMetadata;

/**
 * A table of a schema: its name, label, columns and foreign keys.
 */
public abstract class TableSource implements FieldContainer
{
    protected final SchemaMetadata schema;

    protected String name;

    protected String label;

    /**
     * New tables start queryable; only setQueryable changes it.
     */
    private boolean queryable = true;

    /**
     * Starts false and changes only through setAdded.
     */
    private boolean added;

    protected final List<FieldMetadata> columns = new ArrayList<FieldMetadata>();

    protected final List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();

    protected TableSource(SchemaMetadata schema)
    {
        this.schema = schema;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** The table's name as written in a qualified column reference. */
    public String getTable()
    {
        // Yields the same field as getName, so setName changes both.
        return name;
    }

    public String getLabel()
    {
        return label;
    }

    public SchemaMetadata getSchema()
    {
        return schema;
    }

    public CatalogMetadata getCatalog()
    {
        // A table built without a schema has no catalog either, so this yields null instead of
        // failing.
        return schema == null ? null : schema.getCatalog();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public FieldMetadata getColumn(int i)
    {
        return columns.get(i);
    }

    public int getForeignKeyCount()
    {
        return foreignKeys.size();
    }

    public ForeignKey getForeignKey(int i)
    {
        return foreignKeys.get(i);
    }

    public boolean isQueryable()
    {
        return queryable;
    }

    public void setQueryable(boolean queryable)
    {
        this.queryable = queryable;
    }

    /** Set on a table the schema map has added since it was last written. */
    public void setAdded(boolean added)
    {
        this.added = added;
    }

    public boolean isAdded()
    {
        return added;
    }
}
