package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A column value of the SparkSQL driver: the driver's type code (type) and, in the typed bases,
 * the value itself; reading goes through BinaryCodec.
 */
public abstract class ColumnDataBase extends BinaryCodec {
	public int type;

	protected ColumnDataBase(BaseConnection connection, int type) {
		super(connection, type);
		this.type = type;
	}

	/** For holders that set their connection and type themselves. */
	protected ColumnDataBase() {
	}

	public void setConnection(BaseConnection connection) {
		this.connection = connection;
	}

	/** A value without a text form of its own refuses one (HY004). */
	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		throw unsupportedType(exceptions);
	}

	/** Forgets the current value. */
	public void clearValue() {
		isNull = true;
	}

	/** Takes the value of another holder (copyFrom, for holders whose copy may fail). */
	public void populate(ColumnDataBase source) throws SQLException {
		copyFrom(source);
	}

	@Override
	public int getType() {
		return type;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setInteger(int value) throws SQLException {
		setInt(value);
	}

	/** A value that keeps its content when this one moves on. */
	public ColumnDataBase createValueCopy() throws SQLException {
		return this;
	}

	public void copyFrom(ColumnDataBase source) {
		isNull = source.isNull;
		type = source.type;
		connection = source.connection;
	}

	/** The driver's values take a positive size limit; no limit (0 or less) is the largest one. */
	@Override
	public byte[] getBytes(int maxSize, BaseExceptions exceptions) throws SQLException {
		return getBytes(maxSize <= 0 ? Integer.MAX_VALUE : maxSize, null, exceptions);
	}

	@Override
	public BinaryCodec copy() throws SQLException {
		ColumnDataBase copy = createValueCopy();
		if (copy != this)
			return copy;
		return super.copy();
	}
}
