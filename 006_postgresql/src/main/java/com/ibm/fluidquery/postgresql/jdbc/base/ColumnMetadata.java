package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * What DatabaseMetaData reports about a SparkSQL type: its java.sql.Types code, column size,
 * decimal digits and radix.
 */
public class ColumnMetadata {
	public Integer dataType;
	public int columnSize;
	public Short decimalDigits;
	public Integer numPrecRadix;
	public int precision;

	public ColumnMetadata(int dataType, int columnSize, int decimalDigits, Integer numPrecRadix) {
		this.dataType = dataType;
		this.columnSize = columnSize;
		this.precision = columnSize;
		this.decimalDigits = (short) decimalDigits;
		this.numPrecRadix = numPrecRadix;
	}
}
