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

	/** The portal tests a connection with this query when the page gives none. */
	@Override
	public String getUITestConnectQuery() {
		return "select table_schema, table_name from information_schema.tables order by 1, 2";
	}

	/** Starts the configuration portal (see BaseDriver.runPortal). */
	public static void main(String[] args) {
		runPortal(new GreenplumDriver(), args);
	}
}
