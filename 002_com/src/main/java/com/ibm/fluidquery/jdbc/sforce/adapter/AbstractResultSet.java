package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;

/**
 * A result read row by row: its columns (names and the widest value seen of each) and the values
 * of the current row.
 */
abstract class AbstractResultSet
{
    protected final SForceErrorFactory errorFactory;

    protected String[] columnNames = new String[0];

    protected int columnCount;

    protected int[] columnWidths = new int[0];

    protected Object[] rowValues = new Object[0];

    AbstractResultSet(SForceErrorFactory errorFactory)
    {
        this.errorFactory = errorFactory;
    }

    /** Sets the columns (the header of the result). */
    void setColumnNames(String[] names)
    {
        columnNames = names;
        columnCount = names.length;
        columnWidths = new int[columnCount];
        rowValues = new Object[columnCount];
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public String getColumnName(int i)
    {
        return columnNames[i];
    }

    /** Makes the values the current row. */
    public abstract void setValues(String[] values) throws FluidQueryException;

    public abstract boolean next() throws FluidQueryException;

    public abstract void close() throws FluidQueryException;

    public abstract int getTotalRows();

    public abstract Object getValue(int columnIndex) throws FluidQueryException;
}
