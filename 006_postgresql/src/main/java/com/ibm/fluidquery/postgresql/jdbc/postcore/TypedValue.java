/*
 * Reads a wire value of type id 171, the value of ARRAY_TYPE, into the value field inherited from
 * ScalarValue.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.ScalarValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

public class TypedValue extends ScalarValue implements StreamDecodable {

    // Constants ----------------------------------------------------------
    private static String footprint = "$Revision$";

    public TypedValue(final AbstractPostgresConnection myConn) {
        super(myConn.jdbcConnection, 171);
    }

    // Parsing support ----------------------------------------------------
    @Override
    public void readFrom(final ByteStream instr) throws SQLException {

        int fdlen = instr.readLength();

        // The length only decides whether a value is present: readValue is called without it, and
        // a zero length keeps the old value while clearing the null flag.
        if (fdlen > 0)
            value = instr.readValue();

        isNull = fdlen < 0;
    }

}
