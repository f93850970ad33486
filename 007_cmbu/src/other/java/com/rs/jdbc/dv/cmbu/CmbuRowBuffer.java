/*
 * Decodes the column values of one row, held in a byte buffer, into Java values. Each accessor
 * asks the subclass's getColumnAccessInfo for the column's offset and length. When the type code
 * is nullable it checks a two-byte null indicator. It then reads either a two-byte length prefix
 * followed by the data, or a fixed-width field, capped at maxFieldSize. getObject and
 * getStringColumn share getStringPrivate, and getStringColumn falls back to getObject for types
 * that getStringPrivate does not decode. Every read moves this buffer's position, so no accessor
 * relies on where an earlier call left it.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.DvTimestamp;
import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.HexDump;
import com.rs.jdbc.dv.DvAbstractResultSet;
import com.rs.jdbc.dv.DvBlob;
import com.rs.jdbc.dv.DvRowId;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.decimal.DecFloatHelper;
import com.rs.jdbc.dv.drda.decimal.FloatingPointSpecialValue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

abstract class CmbuRowBuffer extends CmbuBuffer {
	/**
	 * The row's SQLCODE is read as a four-byte int at offset 0 of this buffer, ahead of the column
	 * data.
	 */
	public static final int SQLCODE_OFFSET = 0;

	protected final SqldaBuffer sqlda;
	protected final boolean serverHas1208BugFix;

	protected CmbuRowBuffer(final ByteBuffer bytes, final int offset, final int length, final SqldaBuffer sqlda,
			final CmbuCharacterConversion charset, final boolean serverHas1208BugFix) {
		super(bytes, offset, length, charset);
		this.sqlda = sqlda;
		this.serverHas1208BugFix = serverHas1208BugFix;
	}

	public int getSqlCode() {
		return getInt(SQLCODE_OFFSET);
	}

	/**
	 * Only the type codes listed below are accepted. Any other code raises a conversion exception
	 * that names the type and byte[].
	 */
	public byte[] getBytes(final int columnIndex, final int maxFieldSize) throws SQLException {
		final CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		int columnDataOffset = columnInfo.offset;
		int columnByteLength = columnInfo.length;

		final int db2ColumnType = sqlda.getNativeColumnType(columnIndex);

		switch (db2ColumnType) {
		case 448:
		case 449:
		case 456:
		case 457:
		case 904:
		case 908:
		case 909:
		case 912:
		case 913:
			// continue
			;
			break;
		default:
			throw logger.throwing(DvAbstractResultSet.valueConversionException(
					DrdaConstants.getTypeName(db2ColumnType), "byte[]"));
		}

		// An indicator of -1 means SQL NULL. Any other value is skipped, so both the offset and
		// the remaining length move past its two bytes.
		if(DrdaUtils.isNullable(db2ColumnType)) {
			final short isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				return null;
			}
			columnDataOffset += 2;
			columnByteLength -= 2;
		}

		// For these codes, the first two data bytes hold the actual length, which replaces the
		// definition length. Codes 912 and 913 keep the remaining definition length instead. For
		// example, a nullable column with indicator 0 and prefix 5 is read from offset+4 for 5
		// bytes, or for 3 bytes when maxFieldSize is 3.
		switch (db2ColumnType) {
		case 448:
		case 449:
		case 456:
		case 457:
		case 904:
		case 908:
		case 909:
			columnByteLength = getShort(columnDataOffset);
			columnDataOffset += 2;
			break;
		default:
			break;
		}

		final byte[] bytes = new byte[Math.min(columnByteLength, maxFieldSize)];
		position(columnDataOffset);
		get(bytes);
		
		return bytes;
	}

	/**
	 * Supplies the offset, length, type and charset of a column in the current row. Every public
	 * accessor here starts from this call.
	 */
	abstract CmbuRowData.ColumnAccessInfo getColumnAccessInfo(final int columnIndex) throws SQLException;

	/**
	 * Returns a stream over the column bytes, or null for SQL NULL. The getBinaryInputStream flag
	 * is true for the 448–457 and 452/453 groups and false for the 908–913 groups.
	 */
	public InputStream getBinaryInputStreamMax(final int columnIndex, final int maxFieldSize) throws SQLException {
		final CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		int columnDataOffset = columnInfo.offset;
		final int db2ColumnType = sqlda.getNativeColumnType(columnIndex);
		
		int columnLengthNoNull = columnInfo.length;

		if(DrdaUtils.isNullable(db2ColumnType)) {
			final int isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				return null;
			}
			columnDataOffset += 2;
			columnLengthNoNull -= 2;
		}

		switch(db2ColumnType) {
		case 448:
		case 449:
		case 456:
		case 457: {
			
			final short length = getShort(columnDataOffset);
			final int lengthAdj = Math.min(length, maxFieldSize);
			// The capped length is compared with the full column length, which includes any null
			// indicator.
			if(lengthAdj > columnInfo.length) {
				logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)",
						columnIndex, length, columnInfo.length);
			}
			
			position(columnDataOffset + 2);
			return getBinaryInputStream(lengthAdj, true);
		}
		// Fixed-width codes have no length prefix, so the stream covers the remaining definition
		// length, capped at maxFieldSize.
		case 452:
		case 453: {
			final int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			position(columnDataOffset);
			return getBinaryInputStream(lengthAdj, true);
		}
		case 908:
		case 909: {
			final int length = getShort(columnDataOffset);
			final int lengthAdj = Math.min(length, maxFieldSize);
			if(lengthAdj > columnInfo.length) {
				throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)",
						columnIndex, length, columnInfo.length);
			}
			
			position(columnDataOffset + 2);
			return getBinaryInputStream(lengthAdj, false);
		}
		case 912:
		case 913: {
			final int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			position(columnDataOffset);
			return getBinaryInputStream(lengthAdj, false);
		}
		default:
			throw logger.throwingSQLException("Not implemented yet, column type: %s", db2ColumnType);			
		}
	}

	/**
	 * Decodes with the connection charset from charset.getCharsetProxy(), not the per-column
	 * charset that getStringPrivate uses.
	 */
	public Reader getReaderMax(final int columnIndex, final int maxFieldSize) throws SQLException {
		final InputStream boundedInputStream = getBinaryInputStreamMax(columnIndex, maxFieldSize);
		return boundedInputStream == null ? null
				: new InputStreamReader(boundedInputStream, charset.getCharsetProxy().getCharset());
	}

	public Object getObject(final int columnIndex, final int maxFieldSize, final DvAbstractResultSet dvAbstractResultSet)
			throws SQLException {
		return getObjectPrivate(columnIndex, maxFieldSize, getColumnAccessInfo(columnIndex), dvAbstractResultSet);
	}
	
	/**
	 * The type here comes from columnAccessInfo, whereas getBytes and getBinaryInputStreamMax ask
	 * the SQLDA.
	 */
	private Object getObjectPrivate(final int columnIndex, final int maxFieldSize, final CmbuRowData.ColumnAccessInfo columnAccessInfo, final DvAbstractResultSet dvAbstractResultSet)
			throws SQLException {

		int columnDataOffset = columnAccessInfo.offset;
		final int db2ColumnType = columnAccessInfo.type;
		int columnLengthNoNull = columnAccessInfo.length;

		if(DrdaUtils.isNullable(db2ColumnType)) {
			final short isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				return null;
			}
			columnDataOffset += 2;
			columnLengthNoNull -= 2;
		}

		// The string form is decoded for every type before the switch. getStringPrivate returns
		// null for types it does not handle, so the default branch can use a non-null result as
		// its fallback.
		final String nativeString = getStringPrivate(columnIndex, maxFieldSize, columnAccessInfo);

		switch (db2ColumnType) {
		case 384:
		case 385:
			assert nativeString != null;
			return Date.valueOf(nativeString);

		case 388:
		case 389:
			assert nativeString != null;
			// Separators are normalised, so "12.30.45" becomes "12:30:45" before Time.valueOf.
			return Time.valueOf(nativeString.replace('.', ':'));

		case 392:
		case 393:
			assert nativeString != null;
			try {
				return DvTimestamp.valueOf(nativeString);
			} catch (NumberFormatException e) {
				// On a parse failure, the raw column bytes are logged as hex and as
				// default-charset text before the SQLException.
				final byte[] bytes = new byte[columnLengthNoNull];
				position(columnDataOffset);
				getByteBuffer().get(bytes, 0, columnLengthNoNull);
				logger.debug("NumberFormatException parsing TIMESTAMP: " + HexDump.bytesToHex(bytes, true) + " "
						+ new String(bytes));
				throw logger.throwingSQLException("Unable to parse TIMESTAMP value: %s", nativeString);
			}
			// an unparsable timestamp raises an error above

		case 492:
		case 493:
			// The eight-byte integer is read straight from the backing array at the absolute index
			// offset + columnDataOffset, in the buffer's byte order.
			return DrdaUtils.getLong(getBytes(), offset + columnDataOffset, getByteOrder());

		case 480:
		case 481: {

			// A field of four bytes or less holds a 32-bit value. Shifting it into the high half
			// of a long lets the same ibmTof64i conversion produce the double bits.
			if (columnLengthNoNull <= 4) {
				final int intValue = getInt(columnDataOffset);
				final long bits = DrdaUtils.ibmTof64i(((long)intValue) << 32L);

				return Double.longBitsToDouble(bits);
			}

			final long longValue = getLong(columnDataOffset);
			final long bits = DrdaUtils.ibmTof64i(longValue);

			return Double.longBitsToDouble(bits);
		}
		case 996:
		case 997: {
			final byte[] bytes = new byte[columnLengthNoNull];
			position(columnDataOffset);
			get(bytes);
			
			// Special values come back as the strings "Infinity" or "NaN", not as numbers.
			// Otherwise an 8-byte field uses readDecFloat16BigDecimal and any other width uses
			// readDecFloat34BigDecimal.
			if(DecFloatHelper.isSpecialValue(bytes)) {
				final FloatingPointSpecialValue special = DecFloatHelper.readDecFloatSpecialValue(bytes);
				if(special.isInfinity()) {
					return "Infinity";
				} else {
					return "NaN";
				}
			} else {
				return columnLengthNoNull == 8? DecFloatHelper.readDecFloat16BigDecimal(bytes) : DecFloatHelper.readDecFloat34BigDecimal(bytes);
			}
		}

		// The length-prefixed bytes, capped at maxFieldSize, are wrapped in a DvRowId.
		case 904: {
			final int length = getShort(columnDataOffset);
			final int lengthAdj = Math.min(length, maxFieldSize);
			
			if(lengthAdj > columnAccessInfo.length) {
				logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)", columnIndex, length, columnAccessInfo.length);
			}
			
			final byte[] bytes = new byte[lengthAdj];
			position(columnDataOffset + 2);
			get(bytes);

			return new DvRowId(bytes);
		}

		case 908:
		case 909: {
			final int length = getShort(columnDataOffset);
			final int lengthAdj = Math.min(length, maxFieldSize);
			
			if(lengthAdj > columnAccessInfo.length) {
				throw logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d)",
						columnIndex, length, columnAccessInfo.length);
			}
			
			final byte[] bytes = new byte[lengthAdj];
			position(columnDataOffset + 2);
			get(bytes);
			
			return bytes;
		}

		case 404:
		case 405:
		case 408:
		case 409:
		case 412:
		case 413:
		case 912:
		case 913: {
			// Fixed-width binary codes: the remaining definition length, capped at maxFieldSize,
			// is copied as is.
			final int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
			
			final byte[] bytes = new byte[lengthAdj];

			position(columnDataOffset);
			get(bytes);

			return bytes;
		}

		case 960:
		case 961: {
			// The column holds an int that DvBlob receives together with columnIndex + 1, so
			// columnIndex is 0-based here.
			return new DvBlob(dvAbstractResultSet, columnIndex +1, getInt(columnDataOffset));
		}

		case 496:
		case 497:
		case 964:
		case 965:
		case 968:
		case 969:
		case 988:
		case 989:
			return getInt(columnDataOffset);

		case 500:
		case 501:
			return getShort(columnDataOffset);

		case 484:
		case 485: {
			
			// Packed decimal: precision and scale come from the SQLDA, and the bytes are read at
			// an absolute index in the backing array.
			final int precision = sqlda.getColumnPrecision(columnIndex);
			final int scale = sqlda.getColumnScale(columnIndex);
			
			return DrdaUtils.readBigDecimal(getBytes(), offset + columnDataOffset, precision, scale);
		}

		case 2448:
		case 2449:
			// These codes are decoded as length-prefixed strings in getStringPrivate and then
			// parsed as timestamps.
			return DvTimestamp.valueOf(nativeString);

		default:
			// Any type that getStringPrivate decoded is returned as its string. Only types it
			// could not decode reach the exception.
			if (nativeString != null) {
				return nativeString;
			}

			throw logger.throwingSQLException(
					"Not implemented yet, column type: %s, columnIndex: %s", db2ColumnType, columnIndex);
		}
	}

	/**
	 * Returns null both for SQL NULL and for type codes this switch does not decode. It reads the
	 * null indicator itself, from the original offset.
	 */
	private String getStringPrivate(final int columnIndex, final int maxFieldSize, final CmbuRowData.ColumnAccessInfo columnAccessInfo)
			throws SQLException {
		int columnDataOffset = columnAccessInfo.offset;
		final int db2ColumnType = columnAccessInfo.type;
		int columnLengthNoNull = columnAccessInfo.length;
		
		// The column's own charset is used when the column carries charset info. Otherwise the
		// connection charset is used.
		final CharsetProxy columnCharset = columnAccessInfo.charsetInfo == null ? charset.getCharsetProxy() : columnAccessInfo.charsetInfo.getCharset();

		if(DrdaUtils.isNullable(db2ColumnType)) {
			final short isNull = getShort(columnDataOffset);
			if (isNull == -1) {
				return null;
			}
			
			columnDataOffset += 2;
			columnLengthNoNull -= 2;
		}

		// The date, time and timestamp codes fall through to one read of the whole remaining
		// field, which is not capped by maxFieldSize.
		switch (db2ColumnType) {
		case 384:
		case 385:

		case 388:
		case 389:

		case 392:
		case 393: {
			return getString(columnDataOffset, columnLengthNoNull, columnCharset);
		}

		// Breaking out leads to the shared fixed-width read at the end of the method.
		case 452:
		case 453:
			break;

		case 468:
		case 469: {

			// With a mixed charset and CCSID 0, the field is decoded with the double-byte charset.
			// Otherwise it breaks out to the shared fixed-width read.
			if(Charsets.isMixed(columnCharset) && (columnAccessInfo).charsetInfo != null && (columnAccessInfo).charsetInfo.getCcsid() == 0) {
				// attenzione: gestione codifica mixed, lo riconosco se ccsid = 0
				final int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
				return getDoubleByteString(columnDataOffset, columnCharset, lengthAdj);
			}
			
			break;
		}
		case 448:
		case 449:
		case 456:
		case 457:
		case 464:
		case 465:
		case 2448:
		case 2449: {
			// The two-byte prefix gives the value's length. The data starts right after the
			// prefix, hence columnDataOffset + 2 below.
			final int length = getShort(columnDataOffset);
			final int lengthAdj = Math.min(length, maxFieldSize);
			
			if(lengthAdj > columnAccessInfo.length) {
				logger.throwingSQLException("Column %,d length header value (%,d) is greater than the column definition length (%,d), maxFieldSize=%,d, columnInfo=%s", 
						columnIndex, length, columnAccessInfo.length, maxFieldSize, columnAccessInfo);
			}
		
			if (db2ColumnType == 465 || db2ColumnType == 464) {
				
				// For 464 and 465 the prefix counts characters, and the maxFieldSize cap is
				// applied before doubling. For example, a prefix of 5 decodes 10 bytes.
				final int dataLength = lengthAdj * 2; // two-byte characters
				if(Charsets.isMixed(columnCharset) && (columnAccessInfo).charsetInfo != null && (columnAccessInfo).charsetInfo.getCcsid() == 0) {
					// attenzione: gestione codifica mixed, lo riconosco se ccsid = 0
					return getDoubleByteString(columnDataOffset + 2, columnCharset, dataLength);
				}
				return getString(columnDataOffset + 2, dataLength, columnCharset);
			}

			return getString(columnDataOffset + 2, lengthAdj, columnCharset);
		}

		default:
			return null;
		}

		// For fixed-width character codes, the remaining definition length is decoded, capped at
		// maxFieldSize.
		final int lengthAdj = Math.min(columnLengthNoNull, maxFieldSize);
		return getString(columnDataOffset, lengthAdj, columnCharset);
	}

	/**
	 * Decodes with the companion charset that Charsets.getDoubleByteCharset derives from the
	 * column charset.
	 */
	private String getDoubleByteString(final int columnDataOffset, final CharsetProxy columnCharset, final int lengthAdj) {
		return  getString(columnDataOffset, lengthAdj, Charsets.getDoubleByteCharset(columnCharset));
	}

	/**
	 * Decoded strings are returned directly. Time values have '.' replaced with ':', matching
	 * getObject.
	 */
	public String getStringColumn(final int columnIndex, final int maxFieldSize) throws SQLException {
		
		final CmbuRowData.ColumnAccessInfo columnInfo = getColumnAccessInfo(columnIndex);
		final String nativeString = getStringPrivate(columnIndex, maxFieldSize, columnInfo);

		if (nativeString != null) {
			switch (columnInfo.type) {
			case 388:
			case 389:
				return nativeString.replace('.', ':');
			default:
				return nativeString;
			}
		}

		// A null result set is passed, so a 960/961 column yields a DvBlob built with a null
		// result set, and toString is applied to it. Byte arrays become HexDump.bytesToHex text
		// instead.
		final Object object = getObject(columnIndex, maxFieldSize, null);
		if (object instanceof byte[]) {
				return HexDump.bytesToHex((byte[]) object, true);
		}

		return object == null ? null : object.toString();
	}

	public abstract byte[] getUncompressedRowBytes(final int sqlcode) throws SQLException;
}
