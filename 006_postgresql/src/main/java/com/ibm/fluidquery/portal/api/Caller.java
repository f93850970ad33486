package com.ibm.fluidquery.portal.api;

/**
 * Who started the portal: a JDBC driver or an ODBC driver.
 */
public enum Caller {
	JDBC, ODBC
}
