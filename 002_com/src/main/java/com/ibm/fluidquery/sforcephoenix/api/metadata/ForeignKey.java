package com.ibm.fluidquery.sforcephoenix.api.metadata;

import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;

/**
 * A reference from a column of the owner table to the key of the referenced (related) table.
 */
public abstract class ForeignKey extends TableRef
{
    protected final TableMetadata ownerTable;

    protected TableMetadata referencedTable;

    protected ForeignKey(TableMetadata ownerTable)
    {
        this.ownerTable = ownerTable;
    }

    public TableMetadata getOwnerTable()
    {
        return ownerTable;
    }

    /** The table a relationship query reads from. */
    public TableMetadata getSourceTable()
    {
        return ownerTable;
    }

    public TableMetadata getReferencedTable()
    {
        return referencedTable;
    }

    public TableMetadata getRelatedTable()
    {
        return referencedTable;
    }

    public void setReferencedTable(TableMetadata referencedTable)
    {
        this.referencedTable = referencedTable;
    }

    /** Whether a query may follow the key from the owner to the referenced table. */
    public boolean isNavigable()
    {
        return referencedTable != null;
    }

    /** The reference that defines this key. */
    public abstract TableReference getTarget();

    public TableReference getDefinition()
    {
        return getTarget();
    }
}
