package com.ibm.fluidquery.sforcephoenix.api.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ReferenceMap;

/**
 * Rows the SQL layer hands to an adapter to write (Connection2.executeBatch): the table, the
 * columns of each row, the operation (1 insert, 2 delete, 3 update, 4 upsert), the positions of
 * the key columns in the rows (the adapter stores generated keys there), the external ID column
 * of an upsert and the reference columns; the rows that fail are recorded as errors.
 */
public class RowBatch
{
    public static final int INSERT = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;
    public static final int UPSERT = 4;

    public final Query table;

    public final ColumnInstance[] columns;

    public final int operation;

    public final int[] keyColumns;

    public final Object[][] rows;

    public ColumnInstance externalIdColumn;

    public ReferenceMap references;

    private final int batchNumber;

    private final List<RowResult> errors = new ArrayList<RowResult>();

    public RowBatch(Query table, ColumnInstance[] columns, int operation, int[] keyColumns, Object[][] rows, int batchNumber)
    {
        this.table = table;
        this.columns = columns;
        this.operation = operation;
        this.keyColumns = keyColumns;
        this.rows = rows;
        this.batchNumber = batchNumber;
    }

    /** The number of this batch among the batches of its statement (0 based). */
    public int getBatchNumber()
    {
        return batchNumber;
    }

    public void addError(RowResult error)
    {
        errors.add(error);
    }

    public int getErrorCount()
    {
        return errors.size();
    }

    public RowResult getError(int i)
    {
        return errors.get(i);
    }

    /**
     * The rows in batches of at most size rows each (the rows are shared, not copied), numbered
     * from 0.
     */
    public RowBatch[] split(int size)
    {
        int n = size <= 0 ? 1 : Math.max(1, (rows.length + size - 1) / size);
        RowBatch[] parts = new RowBatch[n];
        for (int i = 0; i < n; i++)
        {
            int from = size <= 0 ? 0 : i * size;
            int to = size <= 0 ? rows.length : Math.min(rows.length, from + size);
            parts[i] = new RowBatch(table, columns, operation, keyColumns, Arrays.copyOfRange(rows, from, to), i);
            parts[i].externalIdColumn = externalIdColumn;
            parts[i].references = references;
        }
        return parts;
    }
}
