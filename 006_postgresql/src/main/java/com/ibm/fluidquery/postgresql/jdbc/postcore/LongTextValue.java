package com.ibm.fluidquery.postgresql.jdbc.postcore;

/**
 * Long character data: text and citext (type 164) and xml (165), read through the buffered value
 * that also gives them as Clob.
 */
public class LongTextValue extends BufferedValue {

	public LongTextValue(AbstractPostgresConnection conn, int typeId) {
		super(conn, typeId);
	}
}
