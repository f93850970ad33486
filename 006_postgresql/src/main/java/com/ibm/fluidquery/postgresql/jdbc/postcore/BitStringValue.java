/*
 * Holds a bit string as '0'/'1' digit characters in the inherited data array and turns it into
 * text, packed bytes, a boolean or an int. copy returns a new value from the copy constructor,
 * which takes over the length, the digits and the null flag.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.SQLException;

public class BitStringValue extends AbstractByteValue {

    // Constructors -------------------------------------------------------
    public BitStringValue(final AbstractPostgresConnection pgconn, final int mlen) {
        super(pgconn.jdbcConnection, StreamDecodable.BIT_TYPE, mlen);
    }

    public BitStringValue(final BitStringValue nb) {
        super(nb.connection, StreamDecodable.BIT_TYPE, nb.data.length);
        dataLength = nb.dataLength;
        // Nothing is copied for a null or empty value, but dataLength and isNull are still carried
        // over.
        if (dataLength > 0)
            System.arraycopy(nb.data, 0, data, 0, nb.dataLength);
        isNull = nb.isNull;

    }

    @Override
    public BinaryCodec copy() throws SQLException {
        return new BitStringValue(this);
    }

    @Override
    public String getString(final int maxSize, final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return null;

        // maxSize -1 masks to Integer.MAX_VALUE and so falls back to dataLength; maxSize 3 on five
        // digits gives three characters.
        int mlen = maxSize & Integer.MAX_VALUE;
        mlen = mlen < dataLength ? mlen : dataLength;
        final char[] m = new char[mlen];
        for (int i = 0; i < mlen; i++)
            m[i] = (char) data[i];

        return new String(m, 0, mlen);
    }

    @Override
    public byte[] getBytes(final int maxSize, final Decoder decoder, final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return null;

        // Packs the '0'/'1' digits into bytes; a partial leading byte comes first.
        final int pad = dataLength & 7;
        // For "10110", pad is 5 and dlen is 0, so a single byte is built: packed runs 1, 2, 5, 11,
        // 22, giving k[0] = 22.
        final int dlen = dataLength >> 3;
        final int byteCount = pad > 0 ? dlen + 1 : dlen;
        final byte[] k = new byte[byteCount];

        int packed, boff = 0, qoff = 0;
        if (pad > 0) {
            packed = 0;
            for (int b = 0; b < pad; b++)
                packed = (packed << 1) + (data[qoff++] - '0');
            k[boff++] = (byte) packed;
        }
        for (; boff < byteCount;) {
            packed = 0;
            for (int bit = 0; bit < 8; bit++)
                packed = (packed << 1) + (data[qoff++] - '0');
            k[boff++] = (byte) packed;
        }
        return k;
    }

    @Override
    public boolean getBoolean(final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return false;

        // Only a single-digit bit string converts; any other length, zero included, raises the
        // conversion error.
        if (dataLength != 1)
            throw conversionError(exceptions);

        // Any digit other than '0' reads as true.
        return data[0] != '0';
    }

    @Override
    public int getInt(final BaseExceptions exceptions) throws SQLException {
        // A SQL NULL reads as 0, as JDBC getters do.
        if (isNull)
            return 0;

        if (dataLength != 1)
            throw conversionError(exceptions);

        return data[0] == '0' ? 0 : 1;
    }

    private static String footprint = "$Revision$";

}
