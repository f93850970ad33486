/*
 * Reads one character column value per row from the handler's current result packet, decodes it
 * with the session's character decoder and keeps the text in the inherited accumulator. advanceRow
 * checks the marker bytes around the value, gets an input stream from the protocol handler for the
 * value's length and decodes it in fixed chunks. Decoding and I/O failures are stored in readError
 * rather than thrown, so only a later getString, getDate or getTimestamp call fails. Row layout
 * mismatches send a keep-alive and throw at once. getDate and getTimestamp parse the decoded text.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStringValue;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.CharAccumulator;
import com.ibm.fluidquery.postgresql.jdbc.base.SparkTimestamp;
import com.ibm.fluidquery.postgresql.util.CharDecoder;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

/**
 StreamStringValue.
 A character column whose data is read as a stream, decoded and
 accumulated in memory.
 */

public class StreamStringValue extends BaseStringValue
        implements ColumnAccessor {

    private static String footprint = "$Revision$";

    /**
     Character encoding.
     */

    Decoder encoding;


    /**
     * Initial capacity of the CharAccumulator created on the first non-null row; later rows reopen
     * that same accumulator.
     */
    private int bufferSize = 2048;

    CharDecoder decoder;

    SparkSqlHandler protocolHandler;

    /**
     * Size of both scratch buffers. Each stream read asks for at most this many bytes, which are
     * decoded into a char buffer of the same length.
     */
    static final int chunkSize = 512;

    /**
     * Scratch buffers reused for every row; only the two reading constructors allocate them.
     */
    char charBuffer[];
    byte byteBuffer[];

    /**
     * Failure from the latest advanceRow, cleared at the start of each row and rethrown by
     * getString, so a bad value fails only when it is read.
     */
    Exception readError;


    /**
     Maximum length read of a LONGVARCHAR value; the rest is skipped.
     */

    private int maxStringSize;

    /**
     * Compared only with Types.LONGVARCHAR, to decide whether the length cap applies.
     */
    private int sqlType;


    /**
     Constructor creates an instance of this class for use with a Resultset.
     @param statement Statement the column belongs to.
     @param descriptor Column description.

     */

    public StreamStringValue(SparkSqlStatement statement,
                             ColumnDescriptor descriptor) {
        // The statement constructor takes the encoding, decoder, size cap and handler from the
        // statement's connection. 160 goes to the superclass in the same slot where the copy
        // constructor passes v.type.
        super(((SparkSQLImplConnection) statement.connection).jdbcConnection,
                160);
        this.encoding = ((SparkSQLImplConnection) statement.connection).
                serverSession.charEncoding;
        this.decoder = ((SparkSQLImplConnection) statement.connection).
                serverSession.charDecoder;
        this.protocolHandler = statement.protocolHandler;
        byteBuffer = new byte[chunkSize];
        charBuffer = new char[chunkSize];
        maxStringSize =
                ((SparkSQLImplConnection) statement.connection).getMaxStringSize();
        sqlType = descriptor.getSqlType();
    }

    public StreamStringValue(SparkSQLImplConnection connection,
                             ColumnDescriptor descriptor) {
        super(connection.jdbcConnection,
                160);
        // Rows are read from the connection's executionChannel instead of a statement's handler.
        this.protocolHandler = connection.executionChannel;
        this.decoder = connection.serverSession.charDecoder;
        byteBuffer = new byte[chunkSize];
        charBuffer = new char[chunkSize];
        maxStringSize = connection.getMaxStringSize();
        sqlType = descriptor.getSqlType();
    }

    /**
     Create a shallow copy of self
     */

    public StreamStringValue(StreamStringValue v) {
        // Copies the settings and then the current value through copyFrom; any exception from
        // copyFrom is swallowed.
        super(v.connection, v.type);
        encoding = v.encoding;
        decoder = v.decoder;
        protocolHandler = v.protocolHandler;
        decoder = v.decoder;
        maxStringSize = v.maxStringSize;
        sqlType = v.sqlType;
        try {
            copyFrom(v);
        } catch (Exception ex) {
            // shouldn't really fail but...
        }
    }


    // create a copy of the value

    @Override
    public ColumnDataBase createValueCopy() throws SQLException {
        return new StreamStringValue(this);
    }

    @Override
    public int getType() {
        return type;
    }


    /**
     Read the data in a row for this column.

     @return 1 once the column has been read.
     @throws SQLException if the row layout is not the expected one.
     */
    @Override
    public int advanceRow(int column, boolean forward)
            throws SQLException {
        // Consumes bytes from the handler's current result packet at its present position.
        PacketReader rowStream = protocolHandler.currentResult;
        readError = null;
        int nextByte;
        // Each value opens with the byte 12 and the short 7. Anything else sends a keep-alive and
        // throws error 7001; the || stops before reading the short if the byte already differs.
        if (12 != rowStream.readByte() ||
                7 != rowStream.readShort()) {

            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }
        int extraLength;
        // 11 introduces a value. 0 marks NULL, and then only the trailer bytes are read.
        if (11 == (nextByte = rowStream.readByte())) {

            isNull = false;
            // Two bytes are skipped, then a four-byte length is read.
            rowStream.skip(2);
            int chars = rowStream.readInt();

            // LONGVARCHAR values longer than maxStringSize are cut off
            extraLength = 0;
            // Example: a LONGVARCHAR length of 5000 with maxStringSize 4096 reads 4096 through the
            // stream and leaves extraLength 904, which is skipped afterwards. Other types are
            // never cut.
            if (sqlType == Types.LONGVARCHAR && chars > maxStringSize) {
                extraLength = chars - maxStringSize;
                chars = maxStringSize;
            }

            try {
                // The previous row's text is cleared first. The accumulator is built once and
                // reopened on later rows, so its storage is reused.
                clearValue();
                if (accumulator == null) {
                    accumulator = new CharAccumulator(bufferSize,
                            connection.getExceptions());
                } else {
                    accumulator.open();
                }
                accumulatorOpen = true;
                InputStream is = protocolHandler.getBlobStream(chars);
                int read = 0;
                // Reset so that no partial sequence left from the previous value affects this one.
                decoder.reset();
                int totalChars = 0;
                // Reads until the stream reports end. A decode error records readError but the
                // loop keeps reading, so the rest of the value is still consumed from the packet.
                while ((read = is.read(byteBuffer, 0, chunkSize))
                        != -1) {
                    try {
                        // final=false lets a multibyte sequence split across two chunks be
                        // completed on the next call.
                        int characters = decoder.decode(byteBuffer, 0, read, charBuffer,
                                0, chunkSize, false);
                        totalChars += characters;
                        accumulator.append(charBuffer, 0, characters);
                    } catch (CharsetException cex) {
                        // reported when the column data is referenced.
                        readError = cex;
                    }
                }
                try {
                    // An empty call with final=true tells the decoder input has ended, so an
                    // incomplete trailing sequence can be reported.
                    decoder.decode(byteBuffer, 0, 0, charBuffer,
                            0, chunkSize, true); // flush converter
                } catch (CharsetException cex) {
                    // reported when the column data is referenced.
                    readError = cex;
                }
            } catch (IOException ex) {
                // report server errors when the column data is referenced.
                readError = ex;
            }

            // consume any remaining bytes of this column
            rowStream.skip(extraLength);
            // A 0 must follow the value bytes; anything else is a layout error.
            if (0 != (nextByte = rowStream.readByte())) {

                ((Server2Protocol) protocolHandler).sendKeepAlive();
                throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                        createException(7001);
            }
        } else if (0 == nextByte) {

            isNull = true;
        } else {
            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }

        // Every value, null or not, ends with one 0 byte, plus a second 0 when forward is true.
        if (0 != (nextByte = rowStream.readByte()) ||
                (forward && 0 != (nextByte = rowStream.readByte()))) {

            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }
        return 1;
    }

    @Override
    public String getString(int bufferSize, BaseExceptions exceptions)
            throws SQLException {
        // A deferred decode or I/O error from advanceRow is wrapped and thrown here instead of
        // returning partial text.
        if (readError != null) {
            throw connection.getExceptions().wrapException(readError);
        }
        return super.getString(bufferSize, exceptions);
    }

    @Override
    public java.sql.Date getDate(int bufferSize, BaseExceptions exceptions)
            throws SQLException {
        if (isNull) {
            return null;
        }
        // getString(-1) is trimmed and its first ten characters parsed, so a full timestamp text
        // yields just its yyyy-mm-dd part.
        try {
            // get at least the date portion of the timestamp.
            // The same code can handle a Date value, with possible trailing
            // space characters. 
            return Date.valueOf(getString(-1, exceptions).trim().substring(0, 10));
        } catch (Exception e) {
            // SQL errors, such as a deferred read error, pass through unchanged. Other failures,
            // such as text shorter than ten characters or a bad format, fall through to error
            // 6024.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
        }

        throw exceptions.createException(6024);
    }

  @Override
  public SparkTimestamp getTimestamp(int bufferSize, BaseExceptions exceptions)
                        throws SQLException {
        if(isNull) return null;
                try{ 
                    // The whole trimmed text goes to SparkTimestamp.fromString with the
                    // connection, with the same error mapping as getDate.
                    return SparkTimestamp.fromString(this.getString(-1, exceptions).trim(), connection); 
                } catch(Exception e) {
                        if (e instanceof SQLException) {
                                throw (SQLException) e;
                        }
                }
                throw exceptions.createException(6024);            
        }

    @Override
    public java.sql.Date getDate(int bufferSize, Calendar cal,
                                 BaseExceptions exceptions)
            throws SQLException {
        // Builds the date without a calendar, then hands it to applyCalendar with the given
        // calendar and false; for a NULL value that date is null.
        return applyCalendar(getDate(bufferSize, exceptions), cal, false);
    }

}
