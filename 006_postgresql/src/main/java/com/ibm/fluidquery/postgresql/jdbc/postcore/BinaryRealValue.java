/*
 * Decodes a float4 field from the wire: a length word, then four big-endian bytes turned into a
 * Float by Float.intBitsToFloat.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.ScalarValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

/**
 * A real (float4) value in its binary form.
 */
public class BinaryRealValue extends ScalarValue implements StreamDecodable {

    public BinaryRealValue(final AbstractPostgresConnection myConn) {
        super(myConn.jdbcConnection, 173);
    }

    @Override
    public void readFrom(final ByteStream instr) throws SQLException {
        // A negative length, -1 for NULL, sets the null flag, and no value bytes are read.
        int length = instr.readLength();
        if (length > 0)
            value = Float.valueOf(Float.intBitsToFloat(instr.readInt()));
        isNull = length < 0;
    }
}
