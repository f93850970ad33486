package com.ibm.fluidquery.sforcephoenix.api;

/**
 * The rows of a result a statement wants (OFFSET and LIMIT): from startRow (0 based) up to, not
 * including, endRow; a negative value means no bound.
 */
public class RangeHint
{
    private final int startRow;

    private final int endRow;

    public RangeHint(int startRow, int endRow)
    {
        this.startRow = startRow;
        this.endRow = endRow;
    }

    public int getStartRow()
    {
        return startRow;
    }

    public int getEndRow()
    {
        return endRow;
    }

    /** The number of rows wanted, or -1 without an end row. */
    public int getSize()
    {
        return endRow < 0 ? -1 : endRow - Math.max(startRow, 0);
    }
}
