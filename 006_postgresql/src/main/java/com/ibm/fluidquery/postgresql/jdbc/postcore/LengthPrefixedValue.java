package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseLengthValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;

import java.sql.SQLException;

/**
 * Internal placeholder for wire data. The length of the object, but not the
 * value itself is contained therein.
 */
public class LengthPrefixedValue extends BaseLengthValue implements
		StreamDecodable {
	private static String footprint = "$Revision$";

	public LengthPrefixedValue(AbstractPostgresConnection conn) {
		super(conn.jdbcConnection, 170);
	}

	@Override
	public void readFrom(ByteStream input) throws SQLException {
		// A negative first length marks NULL. The value length follows only when the first length
		// is positive, so zero leaves valueLength unchanged.
		int treeLength = input.readInt();
		if (treeLength > 0) {
			valueLength = input.readInt();
		}
		isNull = treeLength < 0;
	}

}
