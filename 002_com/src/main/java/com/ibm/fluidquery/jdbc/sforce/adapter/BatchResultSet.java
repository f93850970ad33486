/*
 * Holds one result batch's current row as a string array pushed in through setValues, with the row
 * count supplied from outside; moving to the next row and closing are delegated to the batch
 * stream.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;

/**
 * Rows of one result batch of a bulk job.
 */
public class BatchResultSet extends AbstractResultSet {

    @SuppressWarnings("unused")
    static String footprint = "$Revision$";

    private final BatchStream batchStream;

	private int rowCount;

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
    
    BatchResultSet(SForceErrorFactory errorFactory, BatchStream batchStream) {
        super(errorFactory);
        this.rowValues = new Object[columnCount];
        this.batchStream = batchStream;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setValues(String [] values) throws FluidQueryException {
        // A row of the wrong width is rejected with error code 5564 before any widths change.
        if ( values.length != columnCount )
            throw errorFactory.forCode(5564);
        for ( int i = 0; i < this.columnCount; i++ ) {
            String value = values[i];
            if ( value != null ) {
                int len = value.length();
                // columnWidths keeps the longest value seen for each column; null values are
                // skipped.
                if ( len >= columnWidths[i] )
                    columnWidths[i] = len;
            }
        }
        this.rowValues = values;
    }
    
   @Override
public void close() throws FluidQueryException {
        batchStream.closeBatch();
    }

	@Override
	public boolean next() throws FluidQueryException {
        // Always returns true; callers such as BatchCursor stop by comparing rows consumed with
        // getRowCount.
        batchStream.nextRow();
        return true;
    }
    
    /**
	 * @return the totalRows
	 */
	@Override
	public int getTotalRows() {
		return rowCount;
	}

	
    @Override
    public Object getValue(int columnIndex) throws FluidQueryException {
        return rowValues[columnIndex];
    }
    

}
