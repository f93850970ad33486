package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The statement used when a failover mode is set; it runs like the plain statement.
 */
public class BaseStatementFailover extends BaseStatement2 {
	public BaseStatementFailover(BaseConnection connection, int type, int concur, int hold) {
		super(connection, type, concur, hold);
	}
}
