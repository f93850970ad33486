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
}
