/*
 * Reads a one-byte TINYINT column from the current row packet into byteValue of BinaryValueBase.
 * The value must open with the byte 12 and the short 2, then a descriptor byte: 3 means a value
 * follows, and 0 means NULL. Like the other column readers, it expects one trailing 0, plus a
 * second when moving forward. Any other layout sends a keep-alive and throws error 7001.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.sql.SQLException;

/**
 TinyIntValue holds TINYINT values.
 */

public class TinyIntValue extends BinaryValueBase
        implements ColumnAccessor {
    private static String footprint = "$Revision$";
    SparkSqlHandler protocolHandler;

    public TinyIntValue(SparkSqlStatement statement,
                        ColumnDescriptor descriptor) {
        // 164 is the type getType returns.
        super(((SparkSQLImplConnection) statement.connection).jdbcConnection,
                164);
        this.protocolHandler = statement.protocolHandler;
    }

    public TinyIntValue(SparkSQLImplConnection connection,
                        ColumnDescriptor descriptor) {
        super(connection.jdbcConnection,
                164);
        this.protocolHandler = connection.executionChannel;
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
    public int advanceRow(int column, boolean forward) throws SQLException {
        PacketReader rowStream = protocolHandler.currentResult;
        // Because of short-circuit &&, the short is read only if the first byte is 12.
        if (12 == rowStream.readByte() &&
                2 == rowStream.readShort()) {

            byte descByte;
            if (3 == (descByte = rowStream.readByte())) {
                isNull = false;
                // Skips two bytes, reads the single value byte, then requires a 0 terminator.
                rowStream.skip(2);
                byteValue = rowStream.readByte();
                if (0 != rowStream.readByte()) {
                    ((Server2Protocol) protocolHandler).sendKeepAlive();
                    throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                            createException(7001);
                }
            } else if (0 == descByte) {
                isNull = true;
            } else {
                // unexpected row layout
                ((Server2Protocol) protocolHandler).sendKeepAlive();
                throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                        createException(7001);
            }

            // The second trailing 0 is read only when forward is true; when it is false, !forward
            // ends the check before that read.
            if (0 == rowStream.readByte()
                    && (!forward || 0 == rowStream.readByte())
                    ) {
                return 1;
            }
            // unexpected row layout
            ((Server2Protocol) protocolHandler).sendKeepAlive();
            throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                    createException(7001);
        }
        // unexpected row layout
        ((Server2Protocol) protocolHandler).sendKeepAlive();
        throw ((Server2Protocol) protocolHandler).statement.networkConnection.exceptions.
                createException(7001);
    }
}
