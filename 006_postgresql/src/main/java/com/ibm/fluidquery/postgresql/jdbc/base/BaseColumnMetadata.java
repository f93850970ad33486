package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The description of a SparkSQL result column that the driver fills from the server's metadata;
 * setType completes it for ResultSetMetaData.
 */
public class BaseColumnMetadata extends ColumnDescriptor {
	public String tableName;
	public String name;
	public String label;
	/** A ResultSetMetaData nullability constant. */
	public int nullable;
	public boolean caseSensitive;
	public int displaySize;
	public int precision;
	public int scale;
	public boolean signed = true;
	public int type;

	public void setType(int type) {
		this.type = type;
		columnType = type;
		columnName = name;
	}

	@Override
	public String getLabel() {
		return label != null ? label : name;
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	@Override
	public int getScale() {
		return scale;
	}

	@Override
	public int getNullable() {
		return nullable;
	}

	@Override
	public String getTableName() {
		return tableName == null ? "" : tableName;
	}
}
