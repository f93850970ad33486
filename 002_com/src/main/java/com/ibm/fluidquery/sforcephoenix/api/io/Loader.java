package com.ibm.fluidquery.sforcephoenix.api.io;

import java.util.ArrayList;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ReferenceMap;

/**
 * A load of many rows into one table through the data source's bulk interface
 * (Connection2.createLoader): open it, add the rows batch by batch, then close it to commit (1) or
 * abort (2); close returns the number of rows loaded and adds the errors of failed rows.
 */
public interface Loader
{
    int COMMIT = 1;
    int ABORT = 2;

    void open();

    boolean isOpen();

    void addRows(RowBatch rows);

    int close(int mode, ArrayList<RowResult> errors);

    /** The generated keys, one array per loaded row (null for a failed row). */
    Object[] getResultKeys();

    /**
     * What a load is for: the table and its columns, the reference columns, the external ID
     * column of an upsert, the operation (the RowBatch codes; 5 reads with a query), the position
     * of the key among the columns (-1 without), whether generated keys are returned, and the
     * number of threads to load with.
     */
    class LoadContext
    {
        public final Query table;

        public final ColumnInstance[] columns;

        public final ReferenceMap references;

        public final ColumnInstance externalIdColumn;

        public final int operation;

        public final int keyIndex;

        public final boolean returnKeys;

        public final int threads;

        public LoadContext(Query table, ColumnInstance[] columns, ReferenceMap references, ColumnInstance externalIdColumn,
            int operation, int keyIndex, boolean returnKeys, int threads)
        {
            this.table = table;
            this.columns = columns;
            this.references = references;
            this.externalIdColumn = externalIdColumn;
            this.operation = operation;
            this.keyIndex = keyIndex;
            this.returnKeys = returnKeys;
            this.threads = threads;
        }

        public boolean usesReferences()
        {
            return references != null && references.size() > 0;
        }
    }
}
