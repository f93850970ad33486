/*
 * Walks the rows of a bulk job's result batches as one cursor. The constructor takes the first
 * batch, builds a converter and a column context for each column, and resets the row counters.
 * next() steps through the batch and, once it is used up, fetches later batches from the job by
 * index, skipping empty ones. It stops when the index passes the job's batch list or when limit
 * plus offset rows have been read. close() updates the job status before closing the open batch.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.FluidQueryException;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;

/**
 * Cursor reading rows from the result batches of a bulk job.
 */
public class BatchCursor extends com.ibm.fluidquery.sforcephoenix.api.AbstractCursor {

    @SuppressWarnings("unused")
    static String footprint = "$Revision$";

    /** The session being read */
    protected final SfSession statement;
    
    /** Metadata of the query being read */
    protected com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource metadata;
                
    private int rowsConsumed;
    private int batchSize;
    /**
     * Counts rows across batches since startBatch; next() does not reset it when switching
     * batches, which lets it be compared with limit plus offset.
     */
    private int totalRowsRead;
    
    private BatchResultSet currentBatch = null;
    private boolean batchesExhausted;
    private com.ibm.fluidquery.sforcephoenix.api.type.TypeConverter [] converters;
    
    private ColumnMetadata [] conversionContexts = null;

    private BulkJob job;

    private int nextBatchIndex;

    private ReadContext rowContext;
    
    /**
     * Set only once a batch with at least one column is seen, so next() retries initColumns after
     * each batch switch until then.
     */
    private boolean hasColumns = false;

    /**
     * Create a cursor over the batches of a bulk job.
     */
    public BatchCursor (Query query, 
            SfSession session, 
            BatchResultSet batch,
            BulkJob job)  {
        
        super(query, session);
        this.statement = session;
        this.job = job;
        this.metadata = query.getPlan().getMetadata();
        
        this.rowContext = new ReadContext(session);
        
        this.currentBatch = batch;
        
        // With a null first batch the converter arrays stay null, while startBatch marks the
        // cursor exhausted so next returns false at once.
        initColumns();
        nextBatchIndex = 2;
        startBatch(batch);

    }
    
    private void initColumns() {
    	
        if ( currentBatch != null ) {
        	
            final int cols = currentBatch.getColumnCount();
            converters = new SForceValueConverter[cols];
            conversionContexts = new ColumnMetadata[cols];
            for ( int i = 0; i < cols; i++ ) {
                converters[i] = getColumnType(statement, i);
                com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo colInfo = query.getColumnInfo(i);
                conversionContexts[i] = (ColumnMetadata)colInfo.getField();
            }
            
            if ( cols > 0 ) {
            	hasColumns = true;
            }
        }

    }
    
    void startBatch(BatchResultSet batch) {         
        rowsConsumed = 0;
        batchSize = 0;
        totalRowsRead = 0;
        if ( batch == null ) {
            batchesExhausted = true;
        }
        else {
            batchSize = batch.getRowCount();
            statement.setBatchSize(batchSize);
            batchesExhausted = false;
        }
    }

    /**
     * Get value for column.
     */
    @Override
    public Object getValue(int column) throws FluidQueryException {
        // The raw batch value is converted with the column's converter, the column context and the
        // shared read context; a DateTime column, for example, goes through
        // DateTimeConverter.parseString.
        return converters[column].parseString(currentBatch.getValue(column), 
        		conversionContexts[column], 
        		rowContext);
    }
    
    /**
     * Read next value from record.
     */
    @Override
    public boolean next() throws FluidQueryException {

        // With a limit or offset set, the cursor ends once totalRowsRead reaches their sum; the
        // caller skips the offset rows.
        if ( statement.limit + statement.offset > 0 ) {
            // Example: limit 10 and offset 5 give 15, so the sixteenth call returns false.
            if ( totalRowsRead == statement.limit + statement.offset ) {
                batchesExhausted = true;
            }
        }
        
        
        if ( batchesExhausted ) {
            statement.setLastSelectReadCount(0);
            if ( currentBatch != null )
                currentBatch.close();
            return false;
        }
        
        // Example: a 3-row batch is used up after three calls; the fourth closes it and opens the
        // next non-empty batch.
        if ( rowsConsumed >= batchSize ) {

            currentBatch.close();
            if (nextBatchIndex>=job.getBatches().size()) {
                statement.setLimit(0);
                statement.setLastSelectReadCount(0);
                return false;
            }
            // Find next batch that isn't zero size...
            do {
                if (nextBatchIndex>=job.getBatches().size()) {
                    statement.setLimit(0);
                    statement.setLastSelectReadCount(0);
                    return false;
                }
                currentBatch = job.getBatchResult(nextBatchIndex++);
                // Empty batches are closed and skipped, so only a batch with rows leaves this
                // loop.
                if ( currentBatch.getRowCount()==0 )
                    currentBatch.close();
            } while(currentBatch.getRowCount()==0);
            rowsConsumed = 0;
            batchSize = currentBatch.getRowCount();
            statement.setBatchSize(batchSize);
            
            if ( ! hasColumns ) {
            	initColumns();
            }
        }

        // BatchResultSet.next always returns true, so the end of a batch is found only by
        // comparing rowsConsumed with batchSize.
        currentBatch.next();
        totalRowsRead++;
        rowsConsumed++;
        return true;

    }
    
    /**
     * Finish all batches.
     */
    private void finishBatches() {
        if ( job != null ) {
            // Status 1 is set first and is replaced by 2 only when the job reports done.
            job.setStatus(1);
            if ( job.isDone() )
                job.setStatus(2);
            
        }
        
    }
    
    /** Closes the cursor. */
    @Override
	public void close() throws FluidQueryException {
        finishBatches();
        if( currentBatch!=null )
            currentBatch.close();
    }
    
}
