package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.RangeHint;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;

/**
 * What the SQL layer asks an adapter to read from one table: the selected columns, the filter,
 * sorts, aggregates and groups it could push down, columns of related tables (object references),
 * child subqueries, and the rows wanted.
 */
public class Query
{
    /** Aggregates of the select list pushed down, or null. */
    public List<Expression> aggregates;

    /** GROUP BY items pushed down, or null. */
    public List<Expression> groupBy;

    public boolean includeDeleted;

    public boolean includeModifiedDate;

    /** Set when the sort items were pushed down (the adapter sorts). */
    public boolean orderByPushed;

    private final com.ibm.fluidquery.sforcephoenix.api.metadata.Query table;

    private final List<ColumnInstance> columns;

    private final Expression where;

    private final List<SortItem> sortItems = new ArrayList<SortItem>();

    private final List<ObjectReference> references = new ArrayList<ObjectReference>();

    private final List<Query> subqueries = new ArrayList<Query>();

    private ForeignKey relationship;

    private RangeHint range;

    private int totalRows = -1;

    public Query(com.ibm.fluidquery.sforcephoenix.api.metadata.Query table, List<ColumnInstance> columns, Expression where)
    {
        this.table = table;
        this.columns = new ArrayList<ColumnInstance>(columns);
        this.where = where;
    }

    public com.ibm.fluidquery.sforcephoenix.api.metadata.Query getTable()
    {
        return table;
    }

    public com.ibm.fluidquery.sforcephoenix.api.metadata.Query getSource()
    {
        return table;
    }

    public com.ibm.fluidquery.sforcephoenix.api.metadata.Query getPlan()
    {
        return table;
    }

    public String getName()
    {
        return table.getName();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public ColumnInstance getColumn(int i)
    {
        return columns.get(i);
    }

    public ColumnInstance getColumnInfo(int i)
    {
        return columns.get(i);
    }

    public Expression getWhere()
    {
        return where;
    }

    public List<SortItem> getSortItems()
    {
        return sortItems;
    }

    public void addSortItem(SortItem item)
    {
        sortItems.add(item);
    }

    public void clearSortItems()
    {
        sortItems.clear();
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

    public void addSubquery(Query subquery)
    {
        subqueries.add(subquery);
    }

    public int getSubqueryCount()
    {
        return subqueries.size();
    }

    public Query getSubquery(int i)
    {
        return subqueries.get(i);
    }

    /** Set on a child subquery: the relationship it reads through. */
    public void setRelationship(ForeignKey relationship)
    {
        this.relationship = relationship;
    }

    public ForeignKey getRelationship()
    {
        return relationship;
    }

    public boolean isRelationshipQuery()
    {
        return relationship != null;
    }

    public void setRange(RangeHint range)
    {
        this.range = range;
    }

    public RangeHint getRange()
    {
        return range;
    }

    public RangeHint getHint()
    {
        return range;
    }

    /** The number of rows the source reported for the query, or -1 before it is known. */
    public int getTotalRows()
    {
        return totalRows;
    }

    public void setTotalRows(int totalRows)
    {
        this.totalRows = totalRows;
    }
}
