/*
 * Serves records fetched with the partner retrieve call as a procedure result and a row source. A
 * constructor fixes the columns, either from a query's column metadata or as given. setKeys builds
 * a comma-separated field list, drops null keys, fetches records in slices of at most MAX_IDS ids,
 * and appends one row per returned record. next walks the stored rows from position -1, and close
 * only stops further reading.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;
import com.sforce.soap.partner.sobject.SObject;

/**
 * Reads records by their ids through the partner retrieve call, at most MAX_IDS ids per call;
 * the rows are the records found, in the order of the ids, with the given columns.
 */
class RetrieveReader extends ProcedureResult implements RowSource
{
    /** The most ids one retrieve call takes. */
    static final int MAX_IDS = 2000;

    private final SfSession session;

    private final SObjectTable table;

    private final ColumnMetadata[] columns;

    private final ReadContext context;

    /**
     * -1 is before the first row; next must move onto a row before getValue reads it.
     */
    private int position = -1;

    private boolean closed;

    RetrieveReader(SfSession session, Query query)
    {
        // The query's table source must be an SObjectTable and each column's metadata a
        // ColumnMetadata, or the casts fail.
        this(session, (SObjectTable) query.getTable().getSource(), columnsOf(query), null);
    }

    RetrieveReader(SfSession session, SObjectTable table, ColumnMetadata[] md, ColumnInstance[] columns)
    {
        super(namesOf(md));
        this.session = session;
        this.table = table;
        this.columns = md;
        // One read context shared by every field read of this reader.
        this.context = new ReadContext(session);
        // The columns' types as getColumns gives them.
        for (int i = 0; i < md.length; i++)
            describe(i, md[i]);
    }

    private static ColumnMetadata[] columnsOf(Query query)
    {
        ColumnMetadata[] md = new ColumnMetadata[query.getColumnCount()];
        for (int i = 0; i < md.length; i++)
            md[i] = (ColumnMetadata) query.getColumn(i).getMetadata();
        return md;
    }

    private static String[] namesOf(ColumnMetadata[] md)
    {
        String[] names = new String[md.length];
        for (int i = 0; i < md.length; i++)
            names[i] = md[i].getName();
        return names;
    }

    /** Retrieves the records of the ids (the keys' text) and keeps them as the rows. */
    void setKeys(Object[] keys)
    {
        // Field names in column order; columns Id and Name give "Id,Name".
        StringBuilder fields = new StringBuilder();
        for (ColumnMetadata c : columns)
        {
            if (fields.length() > 0)
                fields.append(',');
            fields.append(c.getName());
        }
        // Null keys are dropped before slicing, so they take no place in a call.
        List<String> ids = new ArrayList<String>();
        for (Object k : keys)
            if (k != null)
                ids.add(k.toString());
        // With 4500 ids, the calls take ids 0-1999, 2000-3999 and 4000-4499.
        for (int from = 0; from < ids.size(); from += MAX_IDS)
        {
            List<SObject> records = session.retrieveRecords(table.getName(), fields.toString(),
                ids.subList(from, Math.min(ids.size(), from + MAX_IDS)));
            for (SObject rec : records)
            {
                // A null entry adds no row, so there can be fewer rows than ids.
                if (rec == null)
                    continue;
                // One row per record, with a value for each column in column order.
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = SoqlReader.readField(rec, new String[0], columns[i], context);
                addRow(row);
            }
        }
        // Rewinds so reading starts at the first row; rows from an earlier call are not removed
        // here.
        position = -1;
    }

    @Override
    public boolean next()
    {
        // After close, or past the last row, returns false without moving.
        if (closed || position + 1 >= getRowCount())
            return false;
        position++;
        return true;
    }

    @Override
    public Object getValue(int column)
    {
        // Valid only after next has returned true; at position -1 there is no row.
        return getRow(position)[column];
    }

    @Override
    public void close()
    {
        closed = true;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public boolean isDone()
    {
        // True once no further call to next would succeed.
        return closed || position + 1 >= getRowCount();
    }

    @Override
    public int getTotalRows()
    {
        return getRowCount();
    }

    @Override
    public FieldMetadata getColumn(int column)
    {
        return columns[column];
    }

    @Override
    public TableSource getTable()
    {
        return table;
    }
}
