package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Builds the catalog query behind each DatabaseMetaData result. The query kind numbers are the
 * ones the driver's metadata cursor rewrites: 1 tables, 2 columns, 3 column privileges, 4 table
 * privileges, 5 procedures, 6 procedure columns, 7 version columns, 8 catalogs, 9 primary keys,
 * 10 exported keys, 11 cross reference, 12 imported keys, 13 index info, 14 best row identifier,
 * 15 schemas, 16 unique keys, 17 pseudo columns, 23 functions, 24 function columns.
 */
public abstract class MetaDataInfo {
	public ConnectionImpl connection;

	/** Returns the SQL of the catalog query, or null when the result is empty. */
	public abstract String getQuery(int queryKind, Object[] args) throws SQLException;

	/** The JDBC column names of the result of a query kind. */
	public abstract String[] getColumnNames(int queryKind);

	public abstract String getProductName() throws SQLException;

	public abstract String getProductVersion() throws SQLException;
}
