package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A result column of the SparkSQL driver as ResultSetMetaData reads it.
 */
public class ColumnDescriptor extends ColumnInfo {
	public int getSqlType() {
		return columnType == null ? java.sql.Types.VARCHAR : columnType;
	}
}
