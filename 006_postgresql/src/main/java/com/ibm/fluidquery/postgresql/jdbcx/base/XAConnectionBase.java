package com.ibm.fluidquery.postgresql.jdbcx.base;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;

/** A pooled connection taking part in XA transactions. */
public class XAConnectionBase extends BasePooledConnection {
	public final XAConnectionParameters parameters;

	public XAConnectionBase(XAConnectionParameters parameters, BaseConnection connection) {
		super(connection);
		this.parameters = parameters;
	}
}
