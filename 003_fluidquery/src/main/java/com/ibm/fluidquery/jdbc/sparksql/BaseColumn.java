package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.network.CliProtocol;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.FixedStringValue;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.SQLException;

/**
 * Accessor for fixed-length string data. The data buffer is refilled through a shared ColumnData
 * holder on each row move.
 */
public abstract class BaseColumn extends FixedStringValue
                    implements ColumnAccessor {
    /**
     * Static footprint String constant.
     */
    private static String footprint = "$Revision$";

    /**
     * Default length of data area.
     */
    public static int DEFAULT_SIZE = 16;

    /**
     * Buffer for converting byte arrays to char arrays.
     */
    protected Decoder buffer;

    /**
     * Fetcher object which this accessor uses.
     */
    protected SparkSqlHandler fetcher;

    /**
     * ColumnData object for this column.
     */
    protected ColumnData columnData = new ColumnData();

    /**
     * Char buffer.
     */
    protected char[] charBuffer;

    /**
     * Constructor.
     * @param stmt stmt object for this column.
     * @param columnIndex for this column.
     * @param dataLength of data.
     */
    public BaseColumn(SparkSqlStatement stmt, int columnIndex, int dataLength) {
      // columnData starts out pointing at the inherited data buffer and length. The statement form
      // fetches through the statement's protocolHandler.
      super(((SparkSQLImplConnection)stmt.connection).jdbcConnection,
                       columnIndex, dataLength);
      this.columnData.bytes = data;
      this.columnData.length = this.dataLength;
      this.fetcher = stmt.protocolHandler;
  }

    /**
     * Constructor.
     * @param conn Connection object for this column.
     * @param columnIndex for this column.
     * @param dataLength of data.
     */
    public BaseColumn(SparkSQLImplConnection conn, int columnIndex,
			      int dataLength) {
      super(conn.jdbcConnection, columnIndex, dataLength);
      this.columnData.bytes = data;
      this.columnData.length = this.dataLength;
      // The connection form fetches through the connection's executionChannel instead.
      this.fetcher = conn.executionChannel;
  }
    
    /**
     * Returns the Column type.
     * 
     * @return int column type
     */
    @Override
    public int getType() {
        return this.type;
    }

    /**
     * compares the data buffer contents of the given array of bytes with 
     * that of its own.
     * @param other byte array to compare.
     * @return boolean whether the contents are matching(true) or not(false).
     */
    protected boolean matchesData(byte[] other) {
        // The lengths must match exactly. Comparison runs from the last byte back.
        int length = other.length;
      
        if (length != this.dataLength)  return false;
      
        byte[] data = this.data;
        for (int i = length - 1; i >= 0; i--) {
            if(other[i] != data[i]) return false;
        }
      
        return true;
    }

    /**
     * returns the string value of the current row
     * @return String value of the current row.
     */
    @Override
    public String getString(int precision, BaseExceptions exceptions)
                                            throws SQLException {
        if (isNull) return null;
      
        // The char buffer is reused across rows and only reallocated when too small.
        char[] charBuffer = this.charBuffer;
        byte[] bytes = this.data;
        if (charBuffer == null) {
            charBuffer = new char[bytes.length];
            this.charBuffer = charBuffer;
        } else if(charBuffer.length < bytes.length) {
            // Grows with 16 spare chars. For example, 20 bytes against a 10-char buffer gives 36.
            charBuffer = new char[bytes.length + 16];
            this.charBuffer = charBuffer;
        }
        int length = this.dataLength;
      
        for (int i = 0; i < length; i++) {
            // Each byte is copied as one char with no charset decoding. Negative bytes are
            // sign-extended.
            charBuffer[i] = (char)bytes[i];
        }

        return new String(charBuffer, 0, length);
    }

    /**
     * Advances the accessor to a specified row index.
     * @param row Index to which the accessor has to be advanced to.
     * @param forward whether the accessor move forward or backward.
     * @return int the difference between the desired row index and the current
     *             row index.
     */
    @Override
    public int advanceRow(int row, boolean forward)
                                         throws SQLException {

        // The labeled block lets the null checks skip the final isNull = false.
        int offset;
        ending : {
            ColumnData columnData = this.columnData;
            if (forward) {
                // A forward move always reports offset 0.
                this.fetcher.writeParameterBatch(columnData, row);
                offset = 0;
            } else {
                // For example, row 10 with writeParameter returning 7 gives offset 2.
                offset = row - (this.fetcher.writeParameter(columnData, row) + 1);
            }
            
            this.data = columnData.bytes;
            this.dataLength = columnData.length;
            // Only a 4-byte value can be a null marker. Any other length is never null.
            if (4 == this.dataLength) {
                // Columns whose type equals ROW_CODE_159 use the alternate marker.
                if (ROW_CODE_159 == this.type) {
                    this.isNull = matchesData(CliProtocol.NULL_MARKER_ALT);
                    break ending;
                }
                this.isNull = matchesData(CliProtocol.NULL_MARKER);
                break ending;
            }
            this.isNull = false;
        }
        return offset;
    }

}
