package com.ibm.fluidquery.sforcephoenix.api.io;

import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.type.FieldValue;

/**
 * Rows read one at a time: next moves to the next row, getValue reads a column of it (0 based) in
 * the internal form of its type.
 */
public interface RowCursor
{
    boolean next();

    Object getValue(int column);

    boolean isDone();

    void close();

    int getColumnCount();

    FieldMetadata getColumn(int column);

    TableSource getTable();

    int getChildCount();

    int getNestedCount();

    RowSource getChildCursor(int column);

    ColumnSource getChildLob(int column);

    boolean isCached();

    long getCurrentRow();

    Object getTypedValue(int column, FieldValue target);
}
