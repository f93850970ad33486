package com.ibm.fluidquery.postgresql.jdbcx.base;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;

/** The logical connection handed out by a pooled connection. */
public class BaseConnectionWrapper {
	public final BasePooledConnection pooledConnection;
	public final BaseExceptions exceptions;

	public BaseConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions) {
		this.pooledConnection = pooledConnection;
		this.exceptions = exceptions;
	}
}
