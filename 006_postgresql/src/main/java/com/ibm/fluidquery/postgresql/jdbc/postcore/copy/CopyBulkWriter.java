package com.ibm.fluidquery.postgresql.jdbc.postcore.copy;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ParameterValue;
import com.ibm.fluidquery.postgresql.jdbc.base.CachedRow;
import com.ibm.fluidquery.postgresql.jdbc.base.SqlQuery;
import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.jdbc.postcore.ProtocolWriter;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.EncodingMessageWriter;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.MessageSender;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.QueryMode;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;
import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class CopyBulkWriter {
    public static final String SQL_STATE_GENERAL_ERROR = "HY000";
    public static final byte DELIMITER = 0x1f;
    public static final byte QUOTE = 0x7f;
    public static final byte LINE_FEED = '\n';
    public static final byte NULL_MARKER = '\u0001';

    public static final byte[] HEX_DIGIT_BYTES = new byte[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final char[] HEX_DIGIT_CHARS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private final AbstractPostgresConnection context;

    public CopyBulkWriter(AbstractPostgresConnection context) {
        this.context = context;
    }

    public int[] copyIn(ResponseHandler responseHandler,
                        SqlQuery query,
                        ObjectList cachedRows,
                        boolean copyIsLibpq) throws SQLException {
        StringBuilder copyCommand = new StringBuilder();
        String columnList = query.getColumnList();
        copyCommand.append("COPY ").append(query.getTableName());
        if (!"*".equals(columnList)) {
            copyCommand.append(" (").append(columnList).append(")");
        }
        copyCommand.append(" FROM STDIN WITH ");
        if (copyIsLibpq) {
            copyCommand.append("(FORMAT CSV")
                    .append(",ENCODING 'UTF8'")
                    .append(",DELIMITER '").append((char) DELIMITER).append('\'')
                    .append(",QUOTE '").append((char) QUOTE).append('\'')
                    .append(",NULL '").append((char) NULL_MARKER).append("')");
        } else {
            copyCommand.append("CSV")
                    .append(" DELIMITER '").append((char) DELIMITER).append('\'')
                    .append(" QUOTE '").append((char) QUOTE).append('\'')
                    .append(" NULL '").append((char) NULL_MARKER).append('\'');
        }
        responseHandler.startMessageDefault('Q').sendQuery(copyCommand.toString()); // V3_QUERY ...
        responseHandler.claimInput();
        byte actualType = responseHandler.readMessage();
        if (actualType == 'S') {
            responseHandler.skipMessageBody();
            responseHandler.releaseOwner();
            actualType = responseHandler.readMessage();

        }
        if (actualType == '2') {
            actualType = responseHandler.readMessageHeader();
            if (actualType == 'C') {
                responseHandler.parseUpdateCount();
                actualType = responseHandler.readMessage();
            }
        }
        responseHandler.skipMessageBody();
        responseHandler.releaseOwner();

        if (actualType != 'G') { // copyIsInResponse
            throw context.exceptions.createException(7018, new String[]{Character.toString((char) actualType)}, SQL_STATE_GENERAL_ERROR, 0);
        }

        MessageSender sender = responseHandler.startTypedMessage('d', QueryMode.PARALLEL, false);

        if (copyIsLibpq) {
            writeBatchRows(new EncodingMessageWriter(sender), context, cachedRows, query);
        } else {
            writeBatchRows(sender, context, cachedRows, query);
        }

        responseHandler.claimInput();
        responseHandler.releaseOwner();
        responseHandler.startMessageDefault('c'); // CopyDone
        responseHandler.claimInput();

        SQLException pendingException = null;
        actualType = responseHandler.readMessageHeader();
        if (actualType == 'E') { // error
            pendingException = responseHandler.parseError();
        } else {
            if (actualType == 'N') { // notice
                responseHandler.processNotice();
            } else if (actualType == 'C') { // the sole update count
                responseHandler.parseUpdateCount();
                actualType = responseHandler.readMessage();
            }
        }
        int[] updateCounts = new int[cachedRows.size()];
        if (pendingException == null) {
            updateCounts[0] = cachedRows.size();
            if (actualType == 'Z') { // ReadyForQuery
                responseHandler.handleCopyCompletion();
            }
        } else {
            throw new BatchUpdateException(pendingException.getMessage() + " The entire batch operation was rolled back.",
                    pendingException.getSQLState(),
                    pendingException.getErrorCode(),
                    updateCounts);
        }
        return updateCounts;
    }

    public static void writeBatchRows(
            ProtocolWriter protocol,
            AbstractPostgresConnection context,
            ObjectList cachedRows,
            SqlQuery sqlQuery) throws SQLException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        char[] scratchDigits = new char[30];    // timestamp
        int rowCount = cachedRows.size();
        int columnCount = sqlQuery.getParameterCount();
        int rowIndex = 0;
        ParameterValue[] cachedRow;
        while (rowIndex < rowCount) {
            cachedRow = ((CachedRow) cachedRows.get(rowIndex)).inputValues;
            int columnIndex = 0;
            while (columnIndex < columnCount) {
                ParameterValue parameterValue = cachedRow[columnIndex];
                int valueType;
                if (parameterValue.isNull()) {
                    valueType = -9999;
                } else {
                    valueType = parameterValue.getType();
                }
                switch (valueType) {
                    case -9999: // null value
                    {
                        protocol.writeByte(NULL_MARKER);
                        break;
                    }

                    case 2: // bytes
                    {
                        protocol.writeByteArray(parameterValue.getBytes(Integer.MAX_VALUE, context.exceptions));
                        break;
                    }
                    case 3: { // short
                        protocol.writeString(Short.toString(parameterValue.getShort(context.exceptions)));
                        break;
                    }
                    case 4: { // int
                        protocol.writeString(Integer.toString(parameterValue.getInt(context.exceptions)));
                        break;
                    }

                    case 5: { // long
                        protocol.writeString(Long.toString(parameterValue.getLong(context.exceptions)));
                        break;
                    }

                    case 6: { // float
                        protocol.writeString(Float.toString(parameterValue.getFloat(context.exceptions)));
                        break;
                    }

                    case 7: { // double
                        protocol.writeString(Double.toString(parameterValue.getDouble(context.exceptions)));
                        break;
                    }

                    case 8: { // decimal
                        protocol.writeString(parameterValue.getBigDecimal(context.exceptions).toPlainString());
                        break;
                    }

                    case 9: { // boolean
                        protocol.writeByte(parameterValue.getBoolean(context.exceptions) ? (byte) '1' : (byte) '0');
                        break;
                    }

                    case 10: { // string
                        protocol.writeCString(parameterValue.getString(1073741823, context.exceptions));
                        break;
                    }

                    case 11: { // date
                        protocol.writeString(dateFormat.format(parameterValue.getDate(context.exceptions))); // 'yyyy-MM-dd'
                        break;
                    }

                    case 12: { // time
                        protocol.writeString(timeFormat.format(parameterValue.getTime(context.exceptions))); // 'HH:mm:ss.SSS'
                        break;
                    }

                    case 13: { // timestamp
                        protocol.writeString(new String(scratchDigits, 0, writeTimestamp(parameterValue, scratchDigits, context.exceptions)));
                        break;
                    }

                    case 18: { // character stream
                        try {
                            protocol.writeFromReader(parameterValue.getCharacterStream(Integer.MAX_VALUE, context.jdbcConnection, context.exceptions));
                        } catch (IOException ioException) {
                            throw context.exceptions.createException(7019, new String[]{}, SQL_STATE_GENERAL_ERROR, 0, ioException);
                        }
                        break;
                    }

                    default: {
                        throw context.exceptions.createException(7020, new String[]{Integer.toString(valueType)}, SQL_STATE_GENERAL_ERROR);
                    }
                }
                protocol.writeDelimiter(columnIndex + 1 < columnCount ? DELIMITER : LINE_FEED);
                columnIndex++;
            } // column
            rowIndex++;
        } // row
    } // writeBatchRows

    private static int writeTimestamp(ParameterValue parameterValue, char[] scratchDigits, BaseExceptions exceptions) throws SQLException {
        int scratchOffset = 0;
        DateTimeValue dateTimeValue = parameterValue.getDateTime(exceptions);
        scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getYear(), 4, false);
        scratchDigits[scratchOffset++] = '-';
        scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getMonth() + 1, 2, false);
        scratchDigits[scratchOffset++] = '-';
        scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getDay(), 2, false);
        scratchDigits[scratchOffset++] = ' ';
        scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getHour(), 2, false);
        scratchDigits[scratchOffset++] = ':';
        scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getMinute(), 2, false);
        scratchDigits[scratchOffset++] = ':';
        scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getSecond(), 2, false);
        if (dateTimeValue.getNanos() > 0) {
            scratchDigits[scratchOffset++] = '.';
            scratchOffset = writeDigits(scratchDigits, scratchOffset, dateTimeValue.getNanos(), 9, false);
        }
        return scratchOffset;
    }

    static int writeDigits(char[] digitBuffer, int startPos, int digitValue, int maxDigits, boolean removeTrailingZeros) {
        int i = maxDigits;
        while (digitValue > 0) {
            i--;
            digitBuffer[startPos + i] = (char) ('0' + (digitValue % 10));
            digitValue /= 10;
        }
        while (!removeTrailingZeros && i > 0) {
            i--;
            digitBuffer[startPos + i] = '0';
        }
        int firstDigit = i;
        i = maxDigits;
        while (removeTrailingZeros && i > firstDigit && i > 1 && digitBuffer[startPos + i - 1] == '0') {
            i--;
        }
        return (i > firstDigit) ? (startPos + i) : startPos;
    }

} // class CopyBulkWriter
