package com.ibm.fluidquery.sforcephoenix.api.io;

import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.type.FieldValue;

/**
 * The rows an adapter returns for a query, read by the SQL layer: next, then getValue of each
 * column of the query's select list (0 based) in the internal form of its type. The defaults
 * describe a source with no nested results, no large columns and no row counts known ahead.
 */
public interface RowSource
{
    boolean next();

    Object getValue(int column);

    void close();

    default Object getValue(int column, FieldValue target)
    {
        return getValue(column);
    }

    default Object getTypedValue(int column, FieldValue target)
    {
        return getValue(column);
    }

    default boolean isClosed()
    {
        return false;
    }

    default boolean isDone()
    {
        return isClosed();
    }

    default boolean hasMoreRows()
    {
        return !isDone();
    }

    default boolean isCached()
    {
        return false;
    }

    default long getCurrentRow()
    {
        return 0L;
    }

    /** The number of rows of the whole result when the source knows it, else -1. */
    default int getTotalRows()
    {
        return -1;
    }

    default int getRowOffset()
    {
        return 0;
    }

    default int getFetchedCount()
    {
        return 0;
    }

    default long getBytesRead()
    {
        return 0L;
    }

    default TableSource getMetadata()
    {
        return getTable();
    }

    default TableSource getTable()
    {
        return null;
    }

    default int getColumnCount()
    {
        return 0;
    }

    default FieldMetadata getColumn(int column)
    {
        return null;
    }

    default FieldMetadata getFieldMetadata(int column)
    {
        return getColumn(column);
    }

    default int getChildCount()
    {
        return 0;
    }

    default int getNestedCount()
    {
        return 0;
    }

    default RowSource getChild(int i)
    {
        return null;
    }

    default RowSource getChildCursor(int column)
    {
        return null;
    }

    default ColumnSource getColumnSource(int i)
    {
        return null;
    }

    default ColumnSource getChildLob(int column)
    {
        return null;
    }
}
