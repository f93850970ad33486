package com.ibm.fluidquery.postgresql.portal.impl.show;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The type names shown for result columns in the portal.
 */
public class ColumnTypes {
	public static String typeName(ResultSetMetaData md, int column) throws SQLException {
		String name = md.getColumnTypeName(column);
		return name != null ? name : Integer.toString(md.getColumnType(column));
	}
}
