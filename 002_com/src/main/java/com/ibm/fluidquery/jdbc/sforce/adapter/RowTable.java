package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;

/**
 * Rows of text the driver builds or reads (a report, a bulk batch result, the answer of a test
 * procedure); finish marks the last row added.
 */
class RowTable extends ProcedureResult
{
    final SForceErrorFactory errors;

    private boolean finished;

    RowTable(String[] columnNames, SForceErrorFactory errors)
    {
        super(columnNames);
        this.errors = errors;
    }

    /** Adds a row; a row of another width than the table's is refused (error 5564). */
    void addRow(String[] row)
    {
        if (finished || row.length != getColumnCount())
            throw ErrorFactory.forCode(5564);
        super.addRow(row);
    }

    void finish()
    {
        finished = true;
    }

    boolean isFinished()
    {
        return finished;
    }
}
