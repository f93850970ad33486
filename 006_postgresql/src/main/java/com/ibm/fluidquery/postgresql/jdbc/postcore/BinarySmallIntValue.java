/*
 * Decodes an int2 field from the wire: a length word, then two big-endian bytes boxed as a Short.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.ScalarValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

/**
 * A smallint (int2) value in its binary form.
 */
public class BinarySmallIntValue extends ScalarValue implements StreamDecodable {

    public BinarySmallIntValue(final AbstractPostgresConnection myConn) {
        super(myConn.jdbcConnection, 169);
    }

    @Override
    public void readFrom(final ByteStream instr) throws SQLException {
        // -1 here means NULL: no bytes follow and only the null flag is set.
        int length = instr.readLength();
        if (length > 0)
            value = Short.valueOf(instr.readShort());
        isNull = length < 0;
    }
}
