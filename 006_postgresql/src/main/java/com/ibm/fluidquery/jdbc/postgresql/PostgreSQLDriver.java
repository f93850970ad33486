package com.ibm.fluidquery.jdbc.postgresql;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The PostgreSQL JDBC driver: jdbc:datadirect:postgresql://host:port;DatabaseName=db.
 */
public class PostgreSQLDriver extends BaseDriver {
	static {
		try {
			DriverManager.registerDriver(new PostgreSQLDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The portal tests a connection with this query when the page gives none. */
	@Override
	public String getUITestConnectQuery() {
		return "select table_schema, table_name from information_schema.tables order by 1, 2";
	}

	/** Starts the configuration portal (see BaseDriver.runPortal). */
	public static void main(String[] args) {
		runPortal(new PostgreSQLDriver(), args);
	}
}
