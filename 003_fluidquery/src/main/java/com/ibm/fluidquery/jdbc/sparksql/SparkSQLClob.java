/*
 * A placeholder character large-object for the Spark SQL connection, built on the connection's
 * exception factory alone. Reads and writes move zero characters, length and chunk size are zero,
 * close and truncate do nothing, search is reported unsupported, and find is handed to the base
 * class.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ImplClobBase;

import java.sql.SQLException;

public class SparkSQLClob extends ImplClobBase {

  private static String footprint = "$Revision$";

  public SparkSQLClob(SparkSQLImplConnection connection) {
    super(connection.exceptions);
  }

  public int readData(char[] buffer, int offset, long charIx, int maxOutputLength) throws SQLException {
    return 0;
  }

  public int writeData(long charIx, char[] buffer, int offset, int length) throws SQLException {
    return 0;
  }

  public long getLength() throws SQLException {
    return 0;
  }

  public void close() throws SQLException {
  }

  public void truncate(long length) throws SQLException {
  }

  public boolean supportsSearch() {
    return false;
  }

  public long getMaxChunkSize() {
    return 0;
  }

  /**
   * Because supportsSearch answers false, callers relying on the base search get no search from
   * this class itself; the pattern and start go to the base class unchanged.
   */
  public long find(String pattern, long start) throws SQLException {
    return super.find(pattern, start);
  }
}
