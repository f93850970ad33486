package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;

/**
 * The bulk load object of a connection (DDBulkLoadFactory.getInstance).
 */
public class BaseBulkLoad implements DDBulkLoad {
	protected final BaseConnection connection;

	public BaseBulkLoad(BaseConnection connection) {
		this.connection = connection;
	}
}
