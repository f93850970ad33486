/*
 * Decodes a boolean column from the wire into the BaseBooleanValue state under the BOOL_TYPE id.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseBooleanValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

public class BooleanValue extends BaseBooleanValue implements StreamDecodable {

    // Constants ----------------------------------------------------------
    private static String footprint = "$Revision$";

    public BooleanValue(final AbstractPostgresConnection myConn) {
        super(myConn.jdbcConnection, BOOL_TYPE);
    }

    @Override
    public void readFrom(final ByteStream instr) throws SQLException {

        // Only the first byte is read: 't' gives true and any other byte false; a zero length
        // keeps the previous value and clears the null flag.
        final int mlen = instr.readLength();
        if (mlen > 0)
            booleanValue = instr.readByte() == 't';

        isNull = mlen < 0;
    }

}
