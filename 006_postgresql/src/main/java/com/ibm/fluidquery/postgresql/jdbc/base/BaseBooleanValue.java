/*
 * Holds a boolean column value and gives it as text, as a boolean, as 1 or 0, or as a Boolean
 * object.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

public abstract class BaseBooleanValue extends BinaryCodec {
	public boolean booleanValue;

	protected BaseBooleanValue(BaseConnection connection, int typeOid) {
		super(connection, typeOid);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : (booleanValue ? "true" : "false");
	}

	@Override
	public boolean getBoolean(BaseExceptions exceptions) {
		return !isNull && booleanValue;
	}

	@Override
	public long getLong(BaseExceptions exceptions) {
		return getBoolean(exceptions) ? 1 : 0;
	}

	@Override
	public Object getObject() {
		return isNull ? null : Boolean.valueOf(booleanValue);
	}

	@Override
	public BinaryCodec copy() throws SQLException {
		// The copy is an anonymous subclass because this class is abstract, and copyFrom then
		// fills in its null flag and value.
		BaseBooleanValue v = new BaseBooleanValue(connection, typeOid) {
		};
		v.copyFrom(this);
		return v;
	}

	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		// Any codec may be the source, and a null one stores false.
		booleanValue = !source.isNull && source.getBoolean(null);
	}
}
