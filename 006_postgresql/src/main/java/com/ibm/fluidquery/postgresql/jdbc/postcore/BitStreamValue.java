/*
 * Presents a bit string whose '0'/'1' digit characters sit in the bytes object inherited from
 * ByteaValue. getBytes packs those digits eight to a byte, getString returns them as characters,
 * and getBinaryStream wraps the array from toBytes in an in-memory stream. Every byteAt read is
 * inside a try block, and any failure there goes to the caller's BaseExceptions to be wrapped.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.StreamOwner;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A bit string read from the inherited bytes rather than a data array, using the same '0'/'1'
 * layout as BitStringValue.
 */
public class BitStreamValue extends ByteaValue implements StreamOwner {

    // Constants --------------------------------------------------------------
    static final String EMPTY_STRING = "";

    /**
     * Shared zero-length result for a non-null value that has no bytes object.
     */
    static final byte[] EMPTY_BYTES = new byte[0];

    // Constructor ------------------------------------------------------------
    public BitStreamValue(final AbstractPostgresConnection myConnection, final int typeOid) {
        super(myConnection, typeOid);
    }

    @Override
    public byte[] getBytes(final int maxSize, final Decoder decoder, final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return null;

        // A non-null value without bytes yields an empty array, not null.
        if (bytes == null)
            return EMPTY_BYTES;

        // Each stored byte is one digit, so the length of bytes is also the bit count.
        final int bitCount = (int) bytes.length();

        // Packs the '0'/'1' digits into bytes; a partial leading byte comes first.
        final int pad = bitCount & 7;
        // With 13 digits, pad is 5 and dlen is 1, so byteCount is 2: the first five digits form
        // the low bits of k[0] and the next eight form k[1].
        final int dlen = bitCount >> 3;
        final int byteCount = pad > 0 ? dlen + 1 : dlen;
        final byte[] k = new byte[byteCount];
        int packed, boff = 0, qoff = 0;
        try {
            if (pad > 0) {
                packed = 0;
                for (int b = 0; b < pad; b++)
                    packed = (packed << 1) + (bytes.byteAt(qoff++) - '0');
                k[boff++] = (byte) packed;
            }
            for (; boff < byteCount;) {
                packed = 0;
                for (int bit = 0; bit < 8; bit++)
                    packed = (packed << 1) + (bytes.byteAt(qoff++) - '0');
                k[boff++] = (byte) packed;
            }
        } catch (final Exception e) {
            throw exceptions.wrap(e);
        }

        return k;
    }

    @Override
    public InputStream getBinaryStream(final int maxSize, final BaseConnection conn, final BaseExceptions exceptions, final boolean timing) throws SQLException {
        // toBytes is asked for the whole value with -1, and a null array gives a null stream
        // rather than an empty one.
        final byte[] k = toBytes(-1, exceptions);
        if (null == k)
            return null;
        return new ByteArrayInputStream(k, 0, k.length);
    }

    @Override
    public String getString(final int maxSize, final BaseExceptions exceptions) throws SQLException {
        if (isNull)
            return null;

        if (bytes == null)
            return EMPTY_STRING;

        // The same masking as in BitStringValue applies, so -1 means the whole bytes.
        int mlen = maxSize & Integer.MAX_VALUE;
        // With maxSize 4 and 13 stored digits, mlen becomes 4 and only the first four digits are
        // copied.
        final int contentLength = (int) bytes.length();
        mlen = mlen < contentLength ? mlen : contentLength;
        final char[] m = new char[mlen];
        try {
            // Each byte is widened to one char, which keeps '0' and '1' as they are.
            for (int i = 0; i < mlen; i++)
                m[i] = (char) bytes.byteAt(i);
        } catch (final Exception e) {
            throw exceptions.wrap(e);
        }
        return new String(m, 0, mlen);
    }

}
