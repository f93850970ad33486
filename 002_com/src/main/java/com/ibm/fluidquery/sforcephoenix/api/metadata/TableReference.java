package com.ibm.fluidquery.sforcephoenix.api.metadata;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;

/**
 * The reference held by one column (its ordinal) of the owner table, named by its relationship.
 */
public class TableReference extends ForeignKey
{
    protected String name;

    protected final int ordinal;

    public TableReference(TableMetadata owner, int ordinal)
    {
        super(owner);
        this.ordinal = ordinal;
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

    public String getRelationshipName()
    {
        return name;
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    /** The table that holds the reference. */
    public TableMetadata getParent()
    {
        return ownerTable;
    }

    @Override
    public TableReference getTarget()
    {
        return this;
    }

    /** This reference when it defines the key, else null. */
    public TableReference findReference(ForeignKey key)
    {
        return key.getTarget() == this ? this : null;
    }

    /** Reads the reference's own attributes from the schema map; the reader is on its element. */
    protected void readXml(XMLStreamReader reader) throws XMLStreamException
    {
        name = reader.getAttributeValue(null, "name");
    }

    /** Writes the attributes an adapter adds to the reference's element. */
    protected void writeXml(XMLStreamWriter writer) throws XMLStreamException
    {
    }
}
