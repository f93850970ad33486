package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.io.InputStream;

/**
 * Reads the batchInfo the server answers a new batch with.
 */
class BatchResultParser
{
    final BatchInfo batchInfo;

    BatchResultParser(BulkJob job)
    {
        this.batchInfo = new BatchInfo(job);
    }

    void parse(InputStream in)
    {
        batchInfo.parse(in);
    }
}
