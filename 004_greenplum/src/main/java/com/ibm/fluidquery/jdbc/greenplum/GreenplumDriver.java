package com.ibm.fluidquery.jdbc.greenplum;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The Greenplum JDBC driver (the PostgreSQL driver's code): jdbc:datadirect:greenplum://host:port;DatabaseName=db.
 */
public class GreenplumDriver extends BaseDriver {
	static {
		try {
			DriverManager.registerDriver(new GreenplumDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
