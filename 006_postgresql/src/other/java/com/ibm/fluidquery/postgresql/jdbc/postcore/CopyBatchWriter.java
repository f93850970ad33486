/*
 * Sends a batch of cached parameter rows to the server as one COPY FROM STDIN operation. copyIn
 * sends the COPY statement, waits for the server to accept copy-in, streams every row through
 * writeParameters and then reads the outcome. Timestamps are formatted by writeTimestamp and
 * writeZeroPadded into a reused char buffer. The delimiter, quote and null bytes declared in the
 * statement are the same constants that writeParameters writes, so the two must stay in step.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.CachedRow;
import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeValue;
import com.ibm.fluidquery.postgresql.jdbc.base.ParameterValue;
import com.ibm.fluidquery.postgresql.jdbc.base.SqlQuery;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageFilter;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageSender;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.QueryMode;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;
import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class CopyBatchWriter {

    // Construction -------------------------------------------------------
    CopyBatchWriter(AbstractPostgresConnection connection) {
        this.connection = connection;
    }

    // Batched COPY mode operation ----------------------------------------
    int[] copyIn(ResponseHandler responseHandler, SqlQuery query, ObjectList rows, boolean v2) throws SQLException {
        // Returns one slot per row and throws BatchUpdateException on a server error. The v2 flag
        // picks the parenthesised option syntax and sends the rows through a MessageFilter.
        final StringBuilder builder = new StringBuilder();
        final String copyMode = query.getColumnList();

        builder.append("COPY ").append(query.getTableName());

        // A column list of "*" writes no list: table t with list "a,b" gives "COPY t (a,b) FROM
        // STDIN WITH ...", and with "*" it gives "COPY t FROM STDIN WITH ...".
        if (!"*".equals(copyMode)) {
            builder.append(" (").append(copyMode).append(")");
        }
        builder.append(" FROM STDIN WITH ");

        if (v2) {
            builder.append("(FORMAT ").append("CSV").append(",").append("ENCODING 'UTF8'");
            // The separator, quote and null bytes are cast to char and quoted inline, matching
            // what writeParameters emits for each field.
            builder.append(",").append("DELIMITER '").append((char) SEPARATOR_UNIT);
            builder.append("',").append("QUOTE '").append((char) QUOTE_CHAR);
            builder.append("',").append("NULL '").append((char) NULL_MARKER).append("')");
        } else {
            builder.append("CSV");
            builder.append(" ").append("DELIMITER '").append((char) SEPARATOR_UNIT);
            builder.append("' ").append("QUOTE '").append((char) QUOTE_CHAR);
            builder.append("' ").append("NULL '").append((char) NULL_MARKER).append('\'');
        }

        // Send "COPY..." query through a simple 'Q' packet.
        responseHandler.startMessageDefault('Q').writeText(builder.toString());

        // Read server response to ensure beginning of the copy.
        responseHandler.claimInput();

        // When the first reply is '2', the next header is read, and a 'C' there has its count
        // parsed before one more message is read; yc must end as 'G' or the check below fails.
        int yc = responseHandler.readMessage();

        if (yc == '2') {
            yc = responseHandler.readMessageHeader();
            if (yc == 'C') {
                responseHandler.parseUpdateCount();
                yc = responseHandler.readMessage();
            }
        }

        // Discard remaining message bytes.
        responseHandler.skipMessageBody();

        responseHandler.releaseOwner();

        // Any other reply aborts before a row is sent, with error 7018 carrying the reply code as
        // a character.
        if (yc != 'G') {
            throw this.connection.exceptions.create(7018,
                    new String[] { Character.toString((char) yc) },
                    "HY000", 0);
        }

        // All row data goes into the 'd' message started here, and in v2 mode the sender is
        // wrapped in a MessageFilter first.
        MessageSender sender = responseHandler.startTypedMessage('d', QueryMode.PARALLEL, false);

        if (v2)
            writeParameters(new MessageFilter(sender), this.connection, rows, query);
        else
            writeParameters(sender, this.connection, rows, query);

        // Finish the copy operation.
        responseHandler.claimInput();
        responseHandler.releaseOwner();
        responseHandler.startMessageDefault('c');
        // First, read any error messages from COPY -------------------
        responseHandler.claimInput();

        yc = responseHandler.readMessageHeader();
        SQLException nextEx = null;
        // An 'E' reply is kept as nextEx and becomes a BatchUpdateException below; 'N' only has
        // its notice processed, and 'C' has its count parsed before the next message is read.
        if (yc == 'E') {
            nextEx = responseHandler.parseError();
            // The server still ends the failed copy with ReadyForQuery, which is consumed here.
            yc = responseHandler.readMessage();
            if (yc == 'Z') {
                responseHandler.handleCopyCompletion();
            }
        } else if (yc == 'N') {
            responseHandler.processNotice();
        } else if (yc == 'C') {
            responseHandler.parseUpdateCount();
            yc = responseHandler.readMessage();
        }

        // Process the Result Count ------------------------------------
        // contains the number of rows copied, which is the same
        // as number of parameter batches copied
        int[] counts = new int[rows.size()];
        // Java zero-fills the array, so on success counts[0] holds rows.size() and every other
        // slot stays 0; for 3 rows the result is {3, 0, 0}.
        if (nextEx == null) {
            counts[0] = rows.size();

            if (yc == 'Z') {
                responseHandler.handleCopyCompletion();
            }
        } else {
            // throw exception, like batch
            throw new BatchUpdateException(nextEx.getMessage() + " The entire batch operation was rolled back.",
                    nextEx.getSQLState(), nextEx.getErrorCode(), counts);
        }
        return counts;
    }

    /**
     * Writes each row as one line: getParameterCount columns in order, each formatted by its type
     * code, with SEPARATOR_UNIT between them and LINE_FEED after the last. For a column of type
     * code 4 holding 5, followed by a null column, the bytes are "5", 31, 1, 10.
     */
    static void writeParameters(ProtocolWriter writer, AbstractPostgresConnection connection, ObjectList rows, SqlQuery query) throws SQLException {

        // The formatters are local to each call, so no SimpleDateFormat is shared between calls;
        // curtime is reused for every timestamp.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        // Thirty chars hold the longest text writeTimestamp emits: 19 for the date and time, plus
        // a dot and nine fraction digits, 29 in all.
        final char[] curtime = new char[30];

        final int rowCount = rows.size();
        final int colNum = query.getParameterCount();

        for (int loop = 0; loop < rowCount; loop++) {
            ParameterValue[] parameters = ((CachedRow) rows.get(loop)).values;
            for (int col = 0; col < colNum; col++) {
                ParameterValue value = parameters[col];
                // -9999 stands in the switch for a null column, so NULL_MARKER is written before
                // any getter is called.
                int type = value.isNull() ? -9999 : value.getType();
                switch (type) {

                case -9999:
                    writer.writeCode(NULL_MARKER);
                    break;
                case 2:
                    writer.writeByteArray(value.toBytes(Integer.MAX_VALUE, connection.exceptions));
                    break;
                case 3:
                    writer.writeString(Short.toString(value.getShort(connection.exceptions)));
                    break;
                case 4:
                    writer.writeString(Integer.toString(value.getInt(connection.exceptions)));
                    break;
                case 5:
                    writer.writeString(Long.toString(value.getLong(connection.exceptions)));
                    break;
                case 6:
                    writer.writeString(Float.toString(value.getFloat(connection.exceptions)));
                    break;
                case 7:
                    writer.writeString(Double.toString(value.getDouble(connection.exceptions)));
                    break;
                case 8:
                    writer.writeString(value.getBigDecimal(connection.exceptions).toPlainString());
                    break;
                case 9:
                    writer.writeCode(value.getBoolean(connection.exceptions) ? (byte) '1' : (byte) '0');
                    break;
                case 10:
                    // Text is read with a cap of 1073741823 characters and written with
                    // writeCString rather than writeString.
                    writer.writeCString(value.getString(1073741823, connection.exceptions));
                    break;
                case 11:
                    writer.writeString(dateFormat.format(value.getDate(connection.exceptions)));
                    break;
                case 12:
                    writer.writeString(timeFormat.format(value.getTime(connection.exceptions)));
                    break;
                case 13: // "yyyy-MM-dd hh:mi:ss[.fraction]"
                    writer.writeString(new String(curtime, 0, writeTimestamp(value.getTimestamp(connection.exceptions), curtime)));
                    break;
                case 18:
                    try {
                        // An IOException from reading the column's Reader becomes error 7019 with
                        // the cause attached.
                        writer.writeFromReader(value.getReader(Integer.MAX_VALUE, connection.baseConnection, connection.exceptions));
                    } catch (final IOException exception) {
                        throw connection.exceptions.create(7019, new String[0], "HY000", 0, exception);
                    }
                    break;
                // A type code with no case fails the whole write with error 7020, which names the
                // code.
                default:
                    throw connection.exceptions.create(7020, new String[] { Integer.toString(type) }, "HY000");
                }
                // The separator follows every column except the last, which ends the line instead.
                writer.writeByte(col + 1 < colNum ? SEPARATOR_UNIT : LINE_FEED);
            }
        }
    }

    /**
     * Writes "yyyy-MM-dd HH:mm:ss" into target from index 0 and returns the length written. One is
     * added to getMonth, so a month value of 0 prints as "01". A fraction appears only when nanos
     * are positive, with trailing zeros dropped: 120000000 nanos become ".12".
     */
    public static int writeTimestamp(final DateTimeValue dtv, final char[] target) {
        int pos = writeZeroPadded(target, 0, dtv.getYear(), 4, false);
        target[pos++] = '-';
        pos = writeZeroPadded(target, pos, dtv.getMonth() + 1, 2, false);
        target[pos++] = '-';
        pos = writeZeroPadded(target, pos, dtv.getDay(), 2, false);
        target[pos++] = ' ';
        pos = writeZeroPadded(target, pos, dtv.getHour(), 2, false);
        target[pos++] = ':';
        pos = writeZeroPadded(target, pos, dtv.getMinute(), 2, false);
        target[pos++] = ':';
        pos = writeZeroPadded(target, pos, dtv.getSecond(), 2, false);
        if (dtv.getNanos() > 0) {
            target[pos++] = '.';
            pos = writeZeroPadded(target, pos, dtv.getNanos(), 9, true);
        }
        return pos;
    }

    // Writes value as len decimal digits, optionally dropping trailing zeros.
    static int writeZeroPadded(final char[] target, final int posISS, int value, final int len, final boolean stripZeros) {
        // Digits fill the field from its right end and the remaining positions get zeros, so value
        // 7 with len 2 gives "07". The return value is the index just after the kept digits.
        int tl = len;
        while (value > 0 && tl > 0) {
            target[posISS + --tl] = (char) ('0' + (value % 10));
            value /= 10;
        }
        while (tl > 0)
            target[posISS + --tl] = '0';
        // When stripping, trailing zeros are dropped but at least one digit stays: 500000000 with
        // len 9 keeps "5", and 0 keeps "0".
        for (tl = len; stripZeros && tl > 1 && target[posISS + tl - 1] == '0'; tl--)
            ;
        return posISS + tl;
    }

    // Constants ----------------------------------------------------------
    public final static byte[] HEX_DIGIT_BYTES = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public final static char[] HEX_DIGIT_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Field delimiter declared in the COPY statement and written between columns.
     */
    public final static byte SEPARATOR_UNIT = 31;

    public final static byte QUOTE_CHAR = 127;

    public final static byte LINE_FEED = 10;

    /**
     * Null string declared in the COPY statement and written alone for a null column.
     */
    public final static byte NULL_MARKER = 1;

    public static final String GENERAL_ERROR_STATE = "HY000";

    // Instance variables -------------------------------------------------
    private final AbstractPostgresConnection connection;
}
