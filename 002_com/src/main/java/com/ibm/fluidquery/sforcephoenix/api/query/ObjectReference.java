package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;

/**
 * Columns of a related table that a query selects through a relationship of its table (a join
 * pushed down to the adapter), with the references it follows further from there.
 */
public class ObjectReference
{
    private final ForeignKey relationship;

    private final List<ColumnInstance> columns = new ArrayList<ColumnInstance>();

    private final List<ObjectReference> references = new ArrayList<ObjectReference>();

    public ObjectReference(ForeignKey relationship)
    {
        this.relationship = relationship;
    }

    public ForeignKey getRelationship()
    {
        return relationship;
    }

    public void addColumn(ColumnInstance column)
    {
        columns.add(column);
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public ColumnInstance getColumn(int i)
    {
        return columns.get(i);
    }

    public void addObjectReference(ObjectReference ref)
    {
        references.add(ref);
    }

    public int getReferenceCount()
    {
        return references.size();
    }

    public ObjectReference getObjectReference(int i)
    {
        return references.get(i);
    }
}
