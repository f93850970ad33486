package com.ibm.fluidquery.postgresql.jdbcx.base;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;

/** A physical connection held by a pool. */
public class BasePooledConnection {
	public final BaseConnection connection;

	public BasePooledConnection(BaseConnection connection) {
		this.connection = connection;
	}
}
