package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A column value held as any object (objectValue); its text is the object's.
 */
public abstract class BaseObjectData extends ColumnDataBase {
	public Object objectValue;

	protected BaseObjectData() {
	}

	/** The object under a type code; null for SQL NULL. */
	public void setData(int type, Object value) throws SQLException {
		this.type = type;
		objectValue = value;
		isNull = value == null;
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		String s = String.valueOf(objectValue);
		return maxSize > 0 && s.length() > maxSize ? s.substring(0, maxSize) : s;
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : objectValue;
	}
}
