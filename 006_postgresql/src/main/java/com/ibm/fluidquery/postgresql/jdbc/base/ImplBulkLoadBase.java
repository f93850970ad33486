package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The driver side of a SparkSQL bulk load.
 */
public abstract class ImplBulkLoadBase {
	public BaseConnection baseConnection;

	protected ImplBulkLoadBase(BaseConnection connection) {
		baseConnection = connection;
	}

	public void reset() {
	}

	protected abstract long doBulkLoad() throws SQLException;
}
