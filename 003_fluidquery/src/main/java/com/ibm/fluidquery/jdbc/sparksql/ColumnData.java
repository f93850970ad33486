package com.ibm.fluidquery.jdbc.sparksql;

/**
 * Mutable holder the fetcher fills in place. The accessor then copies bytes and length back into
 * its own fields.
 */
public class ColumnData {
    /**
     * Static footprint String constant.
     */
    private static String footprint = "$Revision$";
    
    /**
     * Length of the data.
     */
    public int length;
    /**
     * Array of data. 
     */
    public byte[] bytes;
    
}
