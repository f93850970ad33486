/*
 * Pairs a java.sql.Types code with the codec that holds a bound or returned value. The typed
 * getters pass straight through to that codec, so sqlType labels the parameter while the codec
 * decides how its value converts.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One bound parameter: its java.sql.Types code and its value.
 */
public class ParameterValue {
	public int sqlType;
	private BinaryCodec value;

	public ParameterValue(int sqlType, BinaryCodec value) {
		this.sqlType = sqlType;
		this.value = value;
	}

	public BinaryCodec getValue() {
		return value;
	}

	/** Takes an output value returned by the server (a copy, as the row is reused). */
	public void setValue(BinaryCodec v) throws SQLException {
		// The row a value comes from is reused for the next row, so only a copy stays valid. A
		// null argument leaves no codec, which isNull treats as NULL and getType reports as type
		// 0.
		value = v == null ? null : v.copy();
	}

	public boolean isNull() {
		return value == null || value.isNullValue();
	}

	public int getType() {
		return value == null ? 0 : value.getType();
	}

	public String getString(int max, BaseExceptions e) throws SQLException {
		return value.getString(max, e);
	}

	public byte[] getBytes(int max, BaseExceptions e) throws SQLException {
		return value.getBytes(max, e);
	}

	public short getShort(BaseExceptions e) throws SQLException {
		return value.getShort(e);
	}

	public int getInt(BaseExceptions e) throws SQLException {
		return value.getInt(e);
	}

	public long getLong(BaseExceptions e) throws SQLException {
		return value.getLong(e);
	}

	public float getFloat(BaseExceptions e) throws SQLException {
		return value.getFloat(e);
	}

	public double getDouble(BaseExceptions e) throws SQLException {
		return value.getDouble(e);
	}

	public BigDecimal getBigDecimal(BaseExceptions e) throws SQLException {
		return value.getBigDecimal(e);
	}

	public boolean getBoolean(BaseExceptions e) throws SQLException {
		return value.getBoolean(e);
	}

	public Date getDate(BaseExceptions e) throws SQLException {
		// Passes -1 as the size limit, as getTime and getDateTime do; in ScalarValue.getString,
		// for example, -1 masks to Integer.MAX_VALUE, which means no cut.
		return value.getDate(-1, e);
	}

	public Time getTime(BaseExceptions e) throws SQLException {
		return value.getTime(-1, e);
	}

	public Timestamp getTimestamp(BaseExceptions e) throws SQLException {
		return value.getTimestamp(e);
	}

	public DateTimeValue getDateTime(BaseExceptions e) throws SQLException {
		// Unlike getTimestamp, which returns a java.sql.Timestamp, this returns the codec's own
		// DateTimeValue form.
		return value.getTimestamp(-1, e);
	}

	public Reader getCharacterStream(int max, BaseConnection c, BaseExceptions e) throws SQLException {
		return value.getCharacterStream(max, c, e);
	}

}
