/*
 * A placeholder large-binary value for the Spark SQL connection, built only on the connection's
 * exception factory. Reads, writes and length all report zero, truncate and close do nothing,
 * search is reported unsupported, and find is left to the base class.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.ImplBlobBase;

import java.sql.SQLException;

public class SparkSQLBlob extends ImplBlobBase {
  private static String footprint = "$Revision$";

  public SparkSQLBlob(SparkSQLImplConnection connection) {
    // Only the connection's exception factory is passed up, and no other reference to the
    // connection is kept.
    super(connection.exceptions);
  }

  public int readData(byte[] buffer, int offset, long byteIx, int length) throws SQLException {
    return 0;
  }

  public int writeData(long byteIx, byte[] buffer, int offset, int length) throws SQLException {
    return 0;
  }

  public void truncate(long length) throws SQLException {
  }

  public long getLength() throws SQLException {
    return 0;
  }

  public void close() throws SQLException {
  }

  public boolean supportsSearch() {
    return false;
  }

  public long getMaxChunkSize() {
    return 0;
  }

  public long find(byte[] patternToSearch, long start) throws SQLException {
    return super.find(patternToSearch, start);
  }

  public boolean getCloseImplBlobOnBinaryStreamClose() {
    return false;
  }
}
