package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.Connection;

/**
 * Holds the connection a callable statement is created on.
 */
public class BaseCallbleStatement {
	public final Connection connection;

	public BaseCallbleStatement(Connection connection) {
		this.connection = connection;
	}
}
