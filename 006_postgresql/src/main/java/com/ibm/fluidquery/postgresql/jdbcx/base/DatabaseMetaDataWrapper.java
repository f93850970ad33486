package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.DatabaseMetaData;

/** The metadata wrapper made by the default creator. */
public class DatabaseMetaDataWrapper extends DatabaseMetaDataWrapperBase {
	public DatabaseMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connectionWrapper) {
		super(metaData, connectionWrapper);
	}
}
