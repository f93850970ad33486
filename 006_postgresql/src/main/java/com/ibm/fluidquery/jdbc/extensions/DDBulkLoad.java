package com.ibm.fluidquery.jdbc.extensions;

/**
 * The bulk load object an application gets from DDBulkLoadFactory. No member of it is called in
 * this program.
 */
public interface DDBulkLoad {
}
