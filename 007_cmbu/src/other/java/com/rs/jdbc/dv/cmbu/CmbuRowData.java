/*
 * Holds a block of result-set rows and exposes one current row. The static getByteSize and
 * getDataSize methods compute a column's width in a row: a two-byte null indicator when the type
 * is nullable, plus the data size, plus typeInfo.lengthFieldSize. Subclasses implement next to set
 * currentRow and currentRowValid. Each get*Max accessor, and getRawRowBytes, checks
 * currentRowValid and then delegates to currentRow. reset clears position and rowDataOffset before
 * handing over to the subclass's reset0.
 */
package com.rs.jdbc.dv.cmbu;

import com.rs.dv.util.CharsetProxy;
import com.rs.dv.util.CharsetProxyCache;
import com.rs.dv.util.Charsets;
import com.rs.dv.util.ColumnCharsetInfo;
import com.rs.jdbc.dv.DvAbstractResultSet;
import com.rs.jdbc.dv.drda.Db2TypeInfo;
import com.rs.jdbc.dv.drda.DrdaConstants;
import com.rs.jdbc.dv.drda.DrdaUtils;
import com.rs.jdbc.dv.drda.TypeInfo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * Access to the row data of a CMBU result set. The column layout is described
 * by the SqldaBuffer; the offset, length, type and charset of each column of
 * a parsed row are kept in ColumnAccessInfo entries.
 */
public abstract class CmbuRowData extends CmbuBuffer {


	/**
	 * Offset, length, type and charset of a column within a parsed row.
	 */
	static final class ColumnAccessInfo {
		/**
		 * A value of -1 marks an unset field. isValid checks only offset and length.
		 */
		public int length = -1;
		public int offset = -1;
		public int type = -1;
		public ColumnCharsetInfo charsetInfo;

		public ColumnAccessInfo() {}
		
		/**
		 * Builds the column charset info without a CharsetProxyCache.
		 */
		public ColumnAccessInfo(final int offset, final int length, final int type, final int ccsid, final CharsetProxy connectionCharset, final boolean serverHas1208BugFix) {
			this.offset = offset;
			this.length = length;
			this.type = type;
			setCharset(ccsid, connectionCharset, serverHas1208BugFix, null);
		}

		public boolean isValid() {
			return offset != -1 && length != -1;
		}

		public void setCharset(final int ccsid, final CharsetProxy connectionCharset, final boolean serverHas1208BugFix, final CharsetProxyCache charsetCache) {
			charsetInfo = new ColumnCharsetInfo(ccsid, connectionCharset, serverHas1208BugFix, charsetCache);
		}
		
		@Override
		public String toString() {
			return "ColumnAccessInfo[offset=" + offset + ", length=" + length + ", type=" + type + ", charset=" + charsetInfo.getCharset() + "]";
		}
	}

	/**
	 * Packed decimal width: precision 5 gives 5/2+1 = 3 bytes, and precision 6 gives 4 bytes.
	 */
	public static int decimalByteLength(final int columnPrecision) {
		return columnPrecision / 2 + 1;
	}
	
	public abstract int getRowByteSize();

	/**
	 * Sizes from the type code alone, passing no value and CCSID 0.
	 */
	protected static int getByteSize(final int columnType, final int columnSize, final int columnPrecision, final CharsetProxyCache charsetCache) throws SQLException {
		final TypeInfo typeInfo = Db2TypeInfo.fromDb2Type(columnType);
		return getByteSize(typeInfo, columnSize, columnPrecision, null, 0, charsetCache);
	}

	public static int getByteSize(final SqlvarBuffer sqlvar) throws SQLException {
		return getByteSize(sqlvar, null);
	}

	public static int getByteSize(final SqlvarBuffer sqlvar, final CharsetProxyCache charsetCache) throws SQLException {
		final int columnType = sqlvar.getType();
		int columnSize = sqlvar.getLength();

		// A negative length means the size comes from the extended length field instead.
		if (columnSize < 0) {
			columnSize = sqlvar.getExtendedLength();
		}

		final int columnPrecision = sqlvar.getPrecision();

		final TypeInfo typeInfo = Db2TypeInfo.fromDb2Type(columnType);

		// An unknown type code 0 counts as zero bytes. Any other unknown code throws.
		if (typeInfo == null) {
			if (columnType == 0) {
				return 0;
			}

			throw logger.throwingSQLException("CmbuRowData>getByteSize, unknown type: %s", columnType);
		}
		
		return getByteSize(typeInfo, columnSize, columnPrecision, null, sqlvar.getCcsid(), charsetCache);
	}

	public static int getByteSize(final TypeInfo typeInfo, final int columnLength,
			final int columnPrecision, final Object value, final int ccsid, final CharsetProxyCache charsetCache) throws SQLException {
		return getByteSize(typeInfo, columnLength, columnPrecision, value, Charsets.toCharsetFromCcsid(ccsid, charsetCache));
	}

	public static int getByteSize(final TypeInfo typeInfo, final int columnLength, final int columnPrecision,
			final Object value, final CharsetProxy charset) throws SQLException {

		// For example, a nullable type with typeSize 4 and lengthFieldSize 0 takes 2 + 4 + 0 = 6
		// bytes.
		final int nullIndicatorSize = DrdaUtils.isNullable(typeInfo.type) ? 2 : 0;
		
		return nullIndicatorSize + getDataSize(typeInfo, columnLength, columnPrecision, value, charset) + typeInfo.lengthFieldSize;
	}

	/**
	 * Same total as the method above, for callers that already know the data size.
	 */
	public static int getByteSize(final TypeInfo typeInfo, final int dataSize) {
		final int nullIndicatorSize = DrdaUtils.isNullable(typeInfo.type) ? 2 : 0;
		
		return nullIndicatorSize + dataSize + typeInfo.lengthFieldSize;
	}

	/**
	 * Returns the data size of a column value, without the null indicator
	 * and without the length field.
	 */
	public static int getDataSize(final TypeInfo typeInfo, final int columnLength,
			final int columnPrecision, final Object value, final CharsetProxy charset) throws SQLException {
		// Checks run in order. A fixed typeSize wins first. Then decimals are sized from
		// precision, graphic types double the declared length (10 becomes 20 bytes), and any other
		// declared length is used as is. Only after that is the value itself inspected.
		if (typeInfo.typeSize != -1) {
			return typeInfo.typeSize;
		}

		if (typeInfo.type == 484 || typeInfo.type == 485) {
			return decimalByteLength(columnPrecision);
		}

		if (columnLength != -1 && DrdaConstants.isGraphic(typeInfo.type)) {
			return columnLength * 2;
		}

		if (columnLength != -1) {
			return columnLength;
		}

		// With no declared length and no value, the type's nullSize is used.
		if (value == null) {
			return typeInfo.nullSize;
		}

		final Class<?> clazz = value.getClass();
		if (clazz == String.class) {
			// Strings are sized by their encoded bytes in the given charset, not by their
			// character count.
			return CmbuBuffer.getBytes((String) value, charset).length;
		} else if (clazz == BigDecimal.class) {
			// A BigDecimal is sized from its own precision: 123.45 has precision 5, giving 3
			// bytes.
			return decimalByteLength(((BigDecimal) value).precision());
		} else if (clazz == Float.class) {
			return 4;
		} else if (clazz == Double.class) {
			return 8;
		} else if (value instanceof byte[]) {
			return ((byte[]) value).length;
		} else if (value instanceof CmbuStreamDescriptor) {
			final long totalSize = ((CmbuStreamDescriptor) value).totalSize;

			// The size is returned as an int, so a stream descriptor larger than Integer.MAX_VALUE
			// is rejected.
			if (totalSize > Integer.MAX_VALUE) {
				throw logger.throwingSQLException("LOB size exceeds int: %d", totalSize);
			}

			return (int) totalSize;
		}

		throw logger.throwingSQLException("CmbuRowData>getDataSize, unknown type: %s, value: ", typeInfo, value);
	}
	
	/**
	 * One slot per SQLVAR in use, sized from sqlda.getSqlvarUsedCount(). The slots start out null.
	 */
	protected final ColumnAccessInfo[] columnAccessInfos;
	/**
	 * Stays null until a row is set, and getSqlCode returns 0 in that state.
	 */
	protected CmbuRowBuffer currentRow;

	protected int rowDataOffset;
	protected final SqldaBuffer sqlda;
	protected boolean currentRowValid;
    protected int position;
    protected boolean serverHas1208BugFix;
    
	protected CmbuRowData(final ByteBuffer rowData, final int offsetParamData, final SqldaBuffer sqlda,
			final CmbuCharacterConversion charset, final boolean serverHas1208BugFix) {
		super(rowData, offsetParamData, charset);
		this.sqlda = sqlda;
		this.columnAccessInfos = new ColumnAccessInfo[sqlda.getSqlvarUsedCount()];
		this.serverHas1208BugFix = serverHas1208BugFix;
	}

	/**
	 * Called first by every row accessor, so reading before a valid next, or after the rows run
	 * out, fails here.
	 */
	private void checkIsRowValid() throws SQLException {
		if(!currentRowValid) {
			throw logger.throwingSQLException("Current row in the ResultSet is out of bounds");
		}
	}
	
	public InputStream getBinaryInputStreamMax(final int columnIndex, final int maxFieldSize) throws SQLException {
		checkIsRowValid();
		
		return this.currentRow.getBinaryInputStreamMax(columnIndex, maxFieldSize);
	}

	public byte[] getBytesMax(final int columnIndex, final int maxFieldSize) throws SQLException {
		checkIsRowValid();
		
		return this.currentRow.getBytes(columnIndex, maxFieldSize);
	}
	
	ColumnAccessInfo[] getColumnAccessInfos() {
		return columnAccessInfos;
	}

	public Object getObjectMax(final int columnIndex, final int maxFieldSize, final DvAbstractResultSet dvAbstractResultSet)
			throws SQLException {
		checkIsRowValid();
		
		return currentRow.getObject(columnIndex, maxFieldSize, dvAbstractResultSet);
	}
	
	public int getPosition() {
		return position;
	}
	
	public byte[] getRawRowBytes(final int sqlcode) throws SQLException {
		checkIsRowValid();
		
		return this.currentRow.getUncompressedRowBytes(sqlcode);
	}
	
	public Reader getReaderMax(final int columnIndex, final int maxFieldSize) throws SQLException {
		checkIsRowValid();
		
		return currentRow.getReaderMax(columnIndex, maxFieldSize);
	}

	public String getStringMax(final int columnIndex, final int maxFieldSize) throws SQLException {
		checkIsRowValid();
		
		return currentRow.getStringColumn(columnIndex, maxFieldSize);
	}

	public abstract int next() throws SQLException;
	
	/**
	 * The offset where row data starts. Subclasses may override it.
	 */
	protected int startOfRowData() {
		return 4;
	}
	
	public int getSqlCode() {
		// no current row yet
		return currentRow == null ? 0 : currentRow.getSqlCode();
	}
	
	/**
	 * currentRow and currentRowValid are left as they are. Only reset0 can change them.
	 */
	public void reset() {
		this.position = 0;
		this.rowDataOffset = 0;
		
		reset0();
	}

	protected abstract void reset0();
	
}
