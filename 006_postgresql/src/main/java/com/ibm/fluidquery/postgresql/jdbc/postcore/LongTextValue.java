package com.ibm.fluidquery.postgresql.jdbc.postcore;

/**
 * Long character data: text and citext (type 164) and xml (165).
 */
public class LongTextValue extends CharValue {

	public LongTextValue(AbstractPostgresConnection conn, int typeId) {
		super(conn, 256);
		typeOid = typeId;
	}
}
