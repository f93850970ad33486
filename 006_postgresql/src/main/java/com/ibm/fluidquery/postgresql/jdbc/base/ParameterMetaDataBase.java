/*
 * Answers JDBC parameter metadata from a CachedRow: the count and types come from the row, the
 * mode and nullability are fixed, and precision, scale, sign, type name and class name throw
 * SQLState 0A000.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Parameter metadata from a statement's parameter row.
 */
public class ParameterMetaDataBase implements ParameterMetaData {
	private final CachedRow row;

	public ParameterMetaDataBase(CachedRow row) {
		this.row = row;
	}

	@Override
	public int getParameterCount() {
		return row.parameterCount();
	}

	@Override
	public int getParameterType(int param) {
		// JDBC numbers parameters from 1 and the row numbers them from 0, so parameter 2 reads
		// field 1. A described field wins over the bound value's type, and when there is neither,
		// VARCHAR is reported.
		FieldDescriptor f = row.getField(param - 1);
		if (f != null)
			return f.sqlType;
		ParameterValue v = row.inputValues[param - 1];
		return v == null ? Types.VARCHAR : v.sqlType;
	}

	@Override
	public int getParameterMode(int param) {
		return parameterModeIn;
	}

	@Override
	public int isNullable(int param) {
		return parameterNullableUnknown;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper", "0A000");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}

	/**
	 * Builds the exception but does not throw it, so each unsupported method throws it itself.
	 */
	SQLException notSupported() {
		return new SQLException("Not supported", "0A000");
	}

	// unsupported
	public boolean isSigned(int param) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getPrecision(int param) throws java.sql.SQLException {
		throw notSupported();
	}

	public int getScale(int param) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getParameterTypeName(int param) throws java.sql.SQLException {
		throw notSupported();
	}

	public java.lang.String getParameterClassName(int param) throws java.sql.SQLException {
		throw notSupported();
	}
}
