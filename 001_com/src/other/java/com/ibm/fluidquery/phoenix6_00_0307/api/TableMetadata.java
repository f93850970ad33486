/*
 * Table metadata bound to its container's schema. It creates a ResultColumn for each named column
 * and ColumnOptions for each column spec, and reports a count through an optional count source.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api;

import com.ibm.fluidquery.phoenix6_00_0307.api.core.CountSource;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractTable;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractTableMetadata;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.ColumnOptions;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.ColumnSpec;

public class TableMetadata extends AbstractTableMetadata {

    /* State fields */
	protected final Schema schema;

	/**
	 * Construct the table for a specific definition.
	 */
    public TableMetadata(ResultContainer container) {
    	super(container);
    	// The schema is fixed at construction from the container.
    	this.schema = container.getSchema();
	}

    @Override
	public ResultColumn newColumn(AbstractTable table, String name) {
		return new ResultColumn(table, name);
	}

    @Override
	public ColumnOptions newColumnSpec(AbstractTable table, ColumnSpec spec, int position) {
		return new ColumnOptions(table, spec, position);
	}

	public Schema getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.resolveName();
	}

	public CountSource getCountSource() {
		// With no count source, getCount returns 0 unless a subclass overrides this.
		return null;
	}

	public int getCount() {
		// getCountSource is called twice, once for the null check and once for the count.
		return this.getCountSource() == null ? 0 : this.getCountSource().getCount();
	}

}
