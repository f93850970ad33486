package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A prepared statement kept in a statement pool under its Parameters.
 */
public class BasePoolablePreparedStatement {
	public final BasePreparedStatement statement;
	public final Parameters parameters;

	public BasePoolablePreparedStatement(BasePreparedStatement statement, Parameters parameters) {
		this.statement = statement;
		this.parameters = parameters;
	}
}
