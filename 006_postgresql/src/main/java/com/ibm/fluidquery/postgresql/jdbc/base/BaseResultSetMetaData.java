/*
 * Answers JDBC column metadata by indexing into the column list it is given, with no network
 * access. Each per-column lookup goes through col, which checks the 1-based index and turns any
 * entry that is not a ColumnInfo into a VARCHAR column. Several answers are fixed constants that
 * never read the columns and never check the index.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Result set metadata over the column descriptions of a result (ExecutionOptions of ColumnInfo).
 */
public class BaseResultSetMetaData implements ResultSetMetaData {
	private final ExecutionOptions columns;
	private final BaseExceptions exceptions;

	public BaseResultSetMetaData(Object metaData, BaseExceptions exceptions) {
		// Anything other than ExecutionOptions, including null, gives an empty list, so
		// getColumnCount returns 0 and every call through col throws.
		this.columns = metaData instanceof ExecutionOptions ? (ExecutionOptions) metaData : new ExecutionOptions();
		this.exceptions = exceptions;
	}

	private ColumnInfo col(int i) throws SQLException {
		// JDBC counts columns from 1, so with three columns both 0 and 4 fail here with SQLState
		// 07009.
		if (i < 1 || i > columns.size())
			throw exceptions.createException(6001, new String[] { "Column index " + i + " is out of range" }, "07009");
		// Shifts to the list's 0-based position, so column 1 is entry 0.
		Object c = columns.get(i - 1);
		// An entry that is not a ColumnInfo, such as the string "id", becomes a new VARCHAR column
		// named "id" on each call.
		return c instanceof ColumnInfo ? (ColumnInfo) c : new ColumnInfo(String.valueOf(c), Types.VARCHAR, "VARCHAR");
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(int i) throws SQLException {
		return col(i).columnName;
	}

	@Override
	public String getColumnLabel(int i) throws SQLException {
		return col(i).getLabel();
	}

	@Override
	public int getColumnType(int i) throws SQLException {
		Integer t = col(i).columnType;
		// A column without a type reads as VARCHAR, so isSigned gives false and getColumnClassName
		// gives String for it.
		return t == null ? Types.VARCHAR : t;
	}

	@Override
	public String getColumnTypeName(int i) throws SQLException {
		return col(i).typeName;
	}

	@Override
	public int getPrecision(int i) throws SQLException {
		return col(i).getPrecision();
	}

	@Override
	public int getScale(int i) throws SQLException {
		return col(i).getScale();
	}

	@Override
	public int isNullable(int i) throws SQLException {
		return col(i).getNullable();
	}

	@Override
	public String getTableName(int i) throws SQLException {
		return col(i).getTableName();
	}

	@Override
	public String getSchemaName(int i) throws SQLException {
		return col(i).getSchemaName();
	}

	@Override
	public String getCatalogName(int i) {
		// A fixed empty catalog; the index is not checked, so any number is accepted.
		return "";
	}

	@Override
	public boolean isAutoIncrement(int i) throws SQLException {
		return col(i).isAutoIncrement();
	}

	@Override
	public boolean isCaseSensitive(int i) {
		// Like the other constant answers below, this does not call col, so an out-of-range index
		// returns a value instead of throwing.
		return true;
	}

	@Override
	public boolean isSearchable(int i) {
		return true;
	}

	@Override
	public boolean isCurrency(int i) {
		return false;
	}

	@Override
	public boolean isSigned(int i) throws SQLException {
		// Built on getColumnType, so the index is checked and an untyped column counts as
		// unsigned; TINYINT is not in the list and reads as unsigned.
		int t = getColumnType(i);
		return t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.NUMERIC
				|| t == Types.DECIMAL || t == Types.REAL || t == Types.DOUBLE || t == Types.FLOAT;
	}

	@Override
	public int getColumnDisplaySize(int i) throws SQLException {
		// Takes the wider of precision and label length: precision 4 and the label "amount" give
		// 6.
		return Math.max(col(i).getPrecision(), col(i).getLabel().length());
	}

	@Override
	public boolean isReadOnly(int i) {
		return false;
	}

	@Override
	public boolean isWritable(int i) {
		return true;
	}

	@Override
	public boolean isDefinitelyWritable(int i) {
		return false;
	}

	@Override
	public String getColumnClassName(int i) throws SQLException {
		// An explicit class name on the column wins over the type mapping below.
		if (col(i).className != null)
			return col(i).className;
		switch (getColumnType(i)) {
		case Types.TINYINT:
		// TINYINT and SMALLINT report Integer, the same as INTEGER.
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.BOOLEAN:
		case Types.BIT:
			return "java.lang.Boolean";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// "[B" is the JVM name of the byte[] class.
			return "[B";
		// Character types and any type code not listed fall here.
		default:
			return "java.lang.String";
		}
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Always throws, whatever iface is, which matches isWrapperFor returning false.
		throw new SQLException("Not a wrapper", "0A000");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
