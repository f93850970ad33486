package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

/**
 * The parameter rows added to a batch, and the row whose types the batch follows.
 */
public class BatchRows {
	public final ObjectList rows = new ObjectList();
	public CachedRow templateRow;

	public int rowCount() {
		return rows.size();
	}
}
