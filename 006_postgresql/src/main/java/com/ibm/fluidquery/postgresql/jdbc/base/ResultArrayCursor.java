/*
 * Serves rows of codecs held in memory, such as generated keys, with rows and columns both
 * numbered from 1.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Rows held in memory (generated keys).
 */
public class ResultArrayCursor extends AbstractColumnCursor {
	private final BinaryCodec[][] rows;

	public ResultArrayCursor(BinaryCodec[][] rows) {
		// A null array gives an empty cursor; the column count is taken from the first row.
		this.rows = rows == null ? new BinaryCodec[0][] : rows;
		rowCount = this.rows.length;
		columnCount = this.rows.length > 0 ? this.rows[0].length : 0;
	}

	@Override
	public BinaryCodec getColumnCodec(int column, int type) {
		return rows[currentRow - 1][column - 1];
	}

	@Override
	public boolean fetchNext(int rel) {
		return currentRow < rows.length;
	}
}
