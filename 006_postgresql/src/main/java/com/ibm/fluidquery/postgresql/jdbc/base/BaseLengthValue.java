/*
 * Holds a decoded 4-byte integer in valueLength and serves it as text, as a long or as an Integer
 * object. A NULL value gives null for the text and the object, and 0 for the long. copyFrom first
 * takes the base state from the source, then reads the source's int, storing 0 when the source is
 * NULL.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A 4-byte integer value (valueLength) read from its binary form.
 */
public abstract class BaseLengthValue extends BinaryCodec {
	public int valueLength;

	protected BaseLengthValue(BaseConnection connection, int typeOid) {
		super(connection, typeOid);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) {
		return isNull ? null : Integer.toString(valueLength);
	}

	@Override
	public long getLong(BaseExceptions exceptions) {
		return isNull ? 0 : valueLength;
	}

	@Override
	public Object getObject() {
		return isNull ? null : Integer.valueOf(valueLength);
	}

	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		valueLength = source.isNull ? 0 : source.getInt(null);
	}
}
