/*
 * Holds a column's text as bytes and reads it either as a string or as a whole number. Every
 * numeric getter goes through getLong, which parses an optional sign followed by digits. The
 * narrower getters range-check that long, while float, double, boolean and BigDecimal convert it.
 * copy returns a new TextValue from the copy constructor, which takes over the length, the bytes
 * and the null flag.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;

import java.math.BigDecimal;
import java.sql.SQLException;

public class TextValue extends AbstractByteValue {

    public TextValue(final AbstractPostgresConnection myConn, final int mySize) {
        super(myConn.jdbcConnection, StreamDecodable.TEXT_TYPE, mySize);
    }

    public TextValue(final TextValue parentObj) {
        // This method should clone the other object. The bytes are cloned to
        // guarantee that the object is immutable

        super(parentObj.connection, StreamDecodable.TEXT_TYPE, parentObj.data.length); // Pass on the connection
        // handle
        dataLength = parentObj.dataLength;
        // For a null or empty source no bytes are copied, but the length and the null flag still
        // are.
        if (dataLength > 0)
            System.arraycopy(parentObj.data, 0, data, 0, parentObj.dataLength);
        isNull = parentObj.isNull;

    }

    @Override
    public BinaryCodec copy() throws SQLException {
        return new TextValue(this);
    }

    @Override
    public String getString(final int maxSize, final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return null;
        final char[] m = new char[dataLength];
        for (int i = 0; i < dataLength; i++)
            m[i] = (char) data[i];

        String retValue = new String(m);
        // maxSize -1 masks to Integer.MAX_VALUE, which means no cut; maxSize 2 on "hello" gives
        // "he".
        int out = maxSize & Integer.MAX_VALUE;
        retValue = out != Integer.MAX_VALUE && out < retValue.length() ? retValue.substring(0, out) : retValue;
        return retValue;
    }

    @Override
    public final byte getByte(final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return 0;

        final long retVal = getLong(exceptions);
        // A text of 300 passes getLong but exceeds 127, so error 6104 with state 22007 is raised
        // instead of a wrapped byte.
        if (retVal < Byte.MIN_VALUE || retVal > Byte.MAX_VALUE)
            throw exceptions.create(6104,
                    "22007");

        return (byte) retVal;
    }

    @Override
    public final short getShort(final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return 0;

        final long retVal = getLong(exceptions);
        if (retVal < Short.MIN_VALUE || retVal > Short.MAX_VALUE)
            throw exceptions.create(6104,
                    "22007");

        return (short) retVal;
    }

    @Override
    public final int getInt(final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return 0;

        final long retVal = getLong(exceptions);
        if (retVal < Integer.MIN_VALUE || retVal > Integer.MAX_VALUE)
            throw exceptions.create(6104,
                    "22007");

        return (int) retVal;
    }

    @Override
    public float getFloat(final BaseExceptions exceptions) throws SQLException {
        // The result is always a whole number converted from getLong.
        return isNull ? 0.0f : getLong(exceptions);
    }

    @Override
    public final boolean getBoolean(final BaseExceptions exceptions) throws SQLException {
        // Any non-zero number is true, so "0" gives false and "-3" gives true.
        return isNull ? false : 0L != getLong(exceptions);
    }

    @Override
    public final BigDecimal getBigDecimal(final BaseExceptions exceptions) throws SQLException {
        return isNull ? null : new BigDecimal(getLong(exceptions));
    }

    @Override
    public Object getObject() throws SQLException {
        // getLong never touches its exceptions argument, so null is passed here.
        return isNull ? null : Long.valueOf(getLong(null));
    }

    @Override
    public long getLong(final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return 0L;
        // Digits are accumulated as a negative number, then the sign is applied.
        long a = 0;
        int neg = 0;
        int i = 0;
        // When the first byte is 45, it is skipped and the accumulated value is returned as is,
        // still negative.
        if (45 == data[0]) {
            neg = 1;
            i++;
        }
        // For "-42", a becomes -4 and then -42 and is returned unchanged; for "42" the same -42 is
        // negated. Building on the negative side lets "-9223372036854775808" parse, because its
        // magnitude is one above Long.MAX_VALUE.
        for (; i < dataLength; i++)
            a = a * 10 - (data[i] - 48);
        return neg != 0 ? a : -a;
    }

    @Override
    public double getDouble(final BaseExceptions exceptions) throws SQLException {
        return isNull ? 0.0d : getLong(exceptions);
    }

    private static String footprint = "$Revision$";

}
