package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * DatabaseMetaData of a driver with its own cursors (SparkSQL, the framework's PhoenixMetaData):
 * each catalog result comes from a cursor of the driver (createCursor) instead of a catalog query.
 */
public abstract class DatabaseMetaDataBase extends MetaDataInfo {
	/** The rows of a result of the query kind (MetaDataInfo numbers), or null when it is empty. */
	public abstract AbstractColumnCursor createCursor(int queryKind, Object[] args) throws SQLException;

	@Override
	public String getQuery(int queryKind, Object[] args) throws SQLException {
		return null;
	}
}
