package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Creates the driver's statement objects for a connection.
 */
public class BaseStatementFactory {
	protected final ConnectionImpl connection;

	public BaseStatementFactory(ConnectionImpl connection) {
		this.connection = connection;
	}
}
