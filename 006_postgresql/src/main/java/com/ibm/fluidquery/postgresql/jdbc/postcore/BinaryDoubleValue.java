/*
 * Decodes a float8 field from the wire: a length word, then eight big-endian bytes read as IEEE
 * 754 bits.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.ScalarValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

/**
 * A double precision (float8) value in its binary form.
 */
public class BinaryDoubleValue extends ScalarValue implements StreamDecodable {

    public BinaryDoubleValue(final AbstractPostgresConnection myConn) {
        super(myConn.jdbcConnection, 174);
    }

    @Override
    public void readFrom(final ByteStream instr) throws SQLException {
        // readLength returns -1 for NULL; then no value bytes follow and only the null flag
        // changes.
        int length = instr.readLength();
        if (length > 0)
            value = Double.valueOf(Double.longBitsToDouble(instr.readValue()));
        isNull = length < 0;
    }
}
