/*
 * Plugs the Spark SQL connection into the shared bulk-load machinery, but any load attempt ends in
 * error 6003 naming DDBulkLoad.load(), so no rows are sent; reset just defers to the base class.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ImplBulkLoadBase;

import java.sql.SQLException;

public class SparkSQLBulkLoader extends ImplBulkLoadBase {

  private static String footprint = "$Revision$";

  public SparkSQLBulkLoader(SparkSQLImplConnection connection) {
    super(connection.jdbcConnection);
  }

  public void reset() {
    super.reset();
  }

  protected long doBulkLoad() throws SQLException {
    throw baseConnection.implConnection.exceptions.createException(6003, new String[] { "DDBulkLoad.load()" });
  }
}
