package com.ibm.fluidquery.jdbc.greenplum;

import com.ibm.fluidquery.jdbc.postgresql.PostgreSQLDriver;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The Greenplum JDBC driver, on the PostgreSQL driver's code: jdbc:datadirect:greenplum://host:port;DatabaseName=db.
 * Its name (from the class name) makes ConnectionFactory load GreenplumImplConnection.
 */
public class GreenplumDriver extends PostgreSQLDriver {
	static {
		try {
			DriverManager.registerDriver(new GreenplumDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts the configuration portal (see BaseDriver.runPortal). */
	public static void main(String[] args) {
		runPortal(new GreenplumDriver(), args);
	}
}
