package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A callable statement kept in a statement pool under its Parameters.
 */
public class BasePoolableCallableStatement {
	public final BaseCallableStatement statement;
	public final Parameters parameters;

	public BasePoolableCallableStatement(BaseCallableStatement statement, Parameters parameters) {
		this.statement = statement;
		this.parameters = parameters;
	}
}
