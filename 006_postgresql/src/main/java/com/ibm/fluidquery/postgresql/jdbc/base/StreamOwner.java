package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A value or reader that holds a stream which must be released when its row is left.
 */
public interface StreamOwner {
	default void releaseStream() throws SQLException {
	}

	default void checkState() throws SQLException {
	}
}
