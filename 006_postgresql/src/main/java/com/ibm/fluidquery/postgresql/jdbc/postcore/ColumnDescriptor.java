package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.ClobImpl;

import java.sql.DatabaseMetaData;

/**
 * One column of a row description, with the value object its data rows are read into.
 */
public class ColumnDescriptor extends com.ibm.fluidquery.postgresql.jdbc.base.ColumnInfo {
	public String name;
	public String label;
	public int tableOid;
	public short columnNumber;
	public int typeOid;
	public int typeSize;
	public int typeModifier;
	/** java.sql.Types code when the statement was described; 0 for simple query results. */
	public short sqlType;
	/** 0 text, 1 binary. */
	public int formatCode;
	public String schemaName = "";
	public String tableName = "";
	public String catalogName = "";
	public String baseColumnName = "";
	/** ResultSetMetaData nullability: 0 no nulls, 1 nullable, 2 unknown. */
	public int nullable = 2;
	public boolean autoIncrement;
	public boolean writable;
	public int precision;
	public int scale;
	public BinaryCodec resultValue;

	/**
	 * Sets the type details and the value object. Described statements get the fixed-width
	 * numeric types and bytea in binary form (the format the Bind message asks for); simple
	 * queries always return text.
	 */
	public void prepare(AbstractPostgresConnection con) {
		formatCode = (sqlType != 0) ? AbstractPostgresConnection.isNumericOid(typeOid) : 0;
		ColumnInfo ci = con.fillTypeInfoByOid(typeOid, typeModifier, typeSize, DatabaseMetaData.columnNullableUnknown, formatCode);
		resultValue = ci.resultValue;
		columnName = name;
		columnType = ci.typeCode;
		typeName = ci.typeName;
		precision = ci.precision;
		scale = ci.scale;
		baseColumnName = name;
		className = objectClassName(typeOid);
	}

	/**
	 * The class the value object's getObject gives where the JDBC type names another: a Short of
	 * int2, a Clob of text and xml, a Time of time and timetz (TIMESTAMP unless fetchTWFSasTime),
	 * the text of bytea and bit strings.
	 */
	private static String objectClassName(int typeOid) {
		switch (typeOid) {
		case 21:
			return "java.lang.Short";
		case 25:
		case 142:
			return ClobImpl.class.getName();
		case 1083:
		case 1266:
			return "java.sql.Time";
		case 17:
		case 1560:
		case 1562:
			return "java.lang.String";
		default:
			return null;
		}
	}

	@Override
	public String getLabel() {
		return label;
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
		return tableName;
	}

	@Override
	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public boolean isAutoIncrement() {
		return autoIncrement;
	}
}
