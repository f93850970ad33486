/*
 * Pairs a database metadata object with the logical connection wrapper it belongs to; both final
 * fields are set once by the constructor, stored as given.
 */
package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.DatabaseMetaData;

/** The database metadata of a logical connection. */
public class DatabaseMetaDataWrapperBase {
	public final DatabaseMetaData metaData;
	public final BaseConnectionWrapper connectionWrapper;

	public DatabaseMetaDataWrapperBase(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
		this.metaData = metaData;
		this.connectionWrapper = connectionWrapper;
	}
}
