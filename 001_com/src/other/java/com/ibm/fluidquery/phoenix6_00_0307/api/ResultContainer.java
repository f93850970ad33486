/*
 * Holds table metadata entries for one schema taken from the result metadata. It creates a
 * ZephyrResultMetadata when that schema is a ZephyrSchema, and a plain TableMetadata otherwise.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api;

import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractResultContainer;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractTableMetadata;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.ColumnBase;
import com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.ZephyrResultMetadata;
import com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.ZephyrSchema;

public class ResultContainer extends AbstractResultContainer  {

	/* State fields */
	protected final Schema schema;

	/**
	 * Constructs a table container for data definition.
	 */
    public ResultContainer(AbstractResultMetadata schema) {
    	super(schema);
    	this.schema = schema.getSchema();
	}

    @Override
	public TableMetadata createTable() {
    	if (this.schema instanceof ZephyrSchema)
    		return new ZephyrResultMetadata(this);
    	return new TableMetadata(this);
    }

    public Schema getSchema() {
		return this.schema;
	}

	/**
	 * Removes the entry from both the entries map and the order collection, so the two stay in
	 * step; an unknown name returns null.
	 */
	public Object removeEntry(String name) {
		if (!this.entries.containsKey(name))
			return null;
		AbstractTableMetadata entry = this.entries.get(name);
		this.entries.remove(name);
		this.order.remove(entry);
		return entry;
	}

	/**
	 * A linear scan over the entry names, compared without regard to case.
	 */
	public boolean containsIgnoreCase(String name) {
		for (String path : this.entries.keySet()) {
			if (path.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	@Override
	public AbstractTableMetadata createEntry(AbstractTableMetadata reference, ColumnBase column) {
		if (this.schema instanceof ZephyrSchema)
			return new ZephyrResultMetadata(this);
		return new TableMetadata(this);
	}

}
