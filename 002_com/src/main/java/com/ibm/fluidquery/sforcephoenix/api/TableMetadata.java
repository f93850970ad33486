package com.ibm.fluidquery.sforcephoenix.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldContainer;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableReference;

/**
 * A table of the data source as an adapter describes it: what may be done with it (query, create,
 * update, delete), whether its description may be cached, and its columns and references. The
 * adapter creates its columns (newColumn) and references (createReference).
 */
public abstract class TableMetadata extends com.ibm.fluidquery.sforcephoenix.api.metadata.TableMetadata
{
    private boolean cacheable;

    private boolean createable;

    private boolean updateable;

    private boolean deletable;

    private boolean loaded;

    private int maxBatchSize;

    private boolean deletedSupported;

    protected TableMetadata(SchemaMetadata schema)
    {
        super(schema);
    }

    public boolean isCacheable()
    {
        return cacheable;
    }

    public void setCacheable(boolean cacheable)
    {
        this.cacheable = cacheable;
    }

    public boolean isCreateable()
    {
        return createable;
    }

    public void setCreateable(boolean createable)
    {
        this.createable = createable;
    }

    public boolean isUpdateable()
    {
        return updateable;
    }

    public void setUpdateable(boolean updateable)
    {
        this.updateable = updateable;
    }

    public boolean isDeletable()
    {
        return deletable;
    }

    public void setDeletable(boolean deletable)
    {
        this.deletable = deletable;
    }

    /** Whether the columns have been described. */
    public boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /** The most rows one request may return (0: no limit of the table's own). */
    public int getMaxBatchSize()
    {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize)
    {
        this.maxBatchSize = maxBatchSize;
    }

    /** Whether the source keeps deleted rows that a query may ask for. */
    public boolean supportsDeleted()
    {
        return deletedSupported;
    }

    public void setSupportsDeleted(boolean supported)
    {
        this.deletedSupported = supported;
    }

    /** Replaces the columns. */
    public void setColumns(List<? extends FieldMetadata> list)
    {
        columns.clear();
        columns.addAll(list);
    }

    public FieldMetadata getColumnAt(int i)
    {
        return getColumn(i);
    }

    /** The named column (case ignored), or null. */
    public FieldMetadata findColumn(String columnName)
    {
        for (FieldMetadata f : columns)
            if (f.getName().equalsIgnoreCase(columnName))
                return f;
        return null;
    }

    /**
     * Adds the reference held by the column at the ordinal, created by the adapter.
     */
    public TableReference addReference(int ordinal)
    {
        TableReference ref = createReference(ordinal);
        foreignKeys.add(ref);
        return ref;
    }

    /** The foreign key held by the column, or null. */
    public ForeignKey findForeignKey(FieldMetadata column)
    {
        for (ForeignKey fk : foreignKeys)
            if (fk instanceof TableReference && getColumn(((TableReference) fk).getOrdinal()) == column)
                return fk;
        return null;
    }

    /** The foreign keys of the other tables of the schema that reference this table. */
    private List<ForeignKey> childRelationships()
    {
        List<ForeignKey> list = new ArrayList<ForeignKey>();
        for (int t = 0; schema != null && t < schema.getTableCount(); t++)
        {
            TableMetadata other = schema.getTableMetadata(t);
            for (int i = 0; i < other.getForeignKeyCount(); i++)
                if (other.getForeignKey(i).getReferencedTable() == this)
                    list.add(other.getForeignKey(i));
        }
        return list;
    }

    public int getChildRelationshipCount()
    {
        return childRelationships().size();
    }

    public ForeignKey getChildRelationship(int i)
    {
        return childRelationships().get(i);
    }

    protected TableReference createReference(int ordinal)
    {
        return new TableReference(this, ordinal);
    }

    public abstract FieldContext newColumn(FieldContainer owner, String columnName);

    /** Reads a boolean attribute of the reader's element, or the default when it is absent. */
    protected boolean readBooleanAttribute(XMLStreamReader reader, String namespace, String attribute, boolean defaultValue)
    {
        String value = reader.getAttributeValue(namespace, attribute);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** Reads the table's own attributes from its element in the schema map. */
    protected void readXml(XMLStreamReader reader) throws XMLStreamException
    {
        name = reader.getAttributeValue(null, "name");
        label = reader.getAttributeValue(null, "label");
    }

    /** Writes the attributes an adapter adds to the table's element in the schema map. */
    protected void writeXml(XMLStreamWriter writer) throws XMLStreamException
    {
    }
}
