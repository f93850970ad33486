package com.ibm.fluidquery.jdbc.base;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;

import java.sql.SQLException;

/**
 * Driver-internal side of a connection, used by DDBulkLoadFactory.
 */
public interface BaseConnectionInternal {
	DDBulkLoad createBulkLoadObject() throws SQLException;
}
