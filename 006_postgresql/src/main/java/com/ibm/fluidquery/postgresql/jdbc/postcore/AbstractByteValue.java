package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.ByteBufferValue;
import com.ibm.fluidquery.postgresql.jdbc.base.ValueSource;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

/**
 * Base for values held as raw bytes in data[0..dataLength).
 */
public abstract class AbstractByteValue extends ByteBufferValue implements StreamDecodable {

    // Constructor --------------------------------------------------------
    public AbstractByteValue(final BaseConnection myConn, final int myOID, final int mySize) {
        super(myConn, myOID, mySize);
    }

    // Parsing support ----------------------------------------------------
    @Override
    public void readFrom(final ByteStream instr) throws SQLException {
        // Determine length.
        dataLength = instr.readLength();
        // The buffer only grows, so a shorter value reuses it and the bytes past dataLength are
        // stale. A zero length reads nothing and yields an empty, non-null value.
        if (dataLength > 0) {
            if (dataLength > data.length)
                data = new byte[dataLength];

            // Read value.
            instr.readBytes(data, 0, dataLength);
        }

        // A negative length marks a null value.
        isNull = dataLength < 0;
        // Any new content resets cached.
        cached = false;
    }

    @Override
    public void initFrom(final ValueSource initVal) throws SQLException {
        super.initFrom(initVal);
        cached = false;
    }

    /**
     * The bytes as ASCII text (the server's text form of numbers, dates and times), cut to
     * maxSize characters unless it is -1.
     */
    @Override
    public String getString(final int maxSize, final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return null;
        String s = new String(data, 0, dataLength, java.nio.charset.StandardCharsets.US_ASCII);
        int limit = maxSize & Integer.MAX_VALUE;
        return limit != Integer.MAX_VALUE && limit < s.length() ? s.substring(0, limit) : s;
    }

    @Override
    public Object getObject() throws SQLException {
        // A limit of -1 masks to Integer.MAX_VALUE, which the getString overrides treat as no
        // limit.
        return getString(-1, null);
    }

    /** A copy of the value's own class with bytes of its own, which the next row leaves alone. */
    @Override
    public BinaryCodec copy() throws SQLException {
        AbstractByteValue v = (AbstractByteValue) clone();
        v.data = java.util.Arrays.copyOf(data, Math.max(dataLength, 1));
        return v;
    }

    // Instance variables -------------------------------------------------
    boolean cached;

}
