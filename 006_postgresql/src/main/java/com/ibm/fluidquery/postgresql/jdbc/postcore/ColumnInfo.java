/*
 * Plain holder of public fields describing one column's type: JDBC type code, name, precision,
 * scale, radix, nullability and encoding details, produced by the connection's type-lookup methods
 * and read by metadata result code.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.util.Decoder;

/**
 * Type information about a column, used when answering metadata queries.
 */
public class ColumnInfo {

	@SuppressWarnings("unused")
	private static String footprint = "$Revision$";
	
	public int typeCode;
	public String typeName;
	public int precision;
	public int scale;
	public int radix;
	public int nullable;
	public boolean signed;
	public boolean caseSensitive;
	public int displaySize;
	public Decoder encoding;
	public BinaryCodec resultValue;
}
