package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The row store of a SparkSQL result set; rows are read straight from the server's batches, so it
 * holds nothing.
 */
public class RowBuffer {
}
