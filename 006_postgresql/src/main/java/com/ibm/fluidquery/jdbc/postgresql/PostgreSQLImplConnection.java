package com.ibm.fluidquery.jdbc.postgresql;

import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;

/**
 * The implementation connection ConnectionFactory loads for the PostgreSQL driver.
 */
public class PostgreSQLImplConnection extends AbstractPostgresConnection {
}
