package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.Decoder;

/**
 * Describes one parameter (or result field) as the server reported it.
 */
public class FieldDescriptor {
	public int oid;
	public int sqlType;
	public int precision;
	public int scale;
	public int displaySize;
	public int maxLength;
	public Decoder charset;
	public Decoder encoding;
	public String typeName;
	public boolean signed;
	public int nullable;
	public int nullability;
	public int searchable;
	/** 1 in, 2 in/out, 4 out, 0 unknown. */
	public int mode;
	public BinaryCodec codec;
}
