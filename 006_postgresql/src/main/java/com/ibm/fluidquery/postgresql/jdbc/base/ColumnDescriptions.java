package com.ibm.fluidquery.postgresql.jdbc.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The result columns of a SparkSQL statement, numbered from 1.
 */
public class ColumnDescriptions {
	private final List<BaseColumnMetadata> columns = new ArrayList<>();

	public void add(BaseColumnMetadata column) {
		columns.add(column);
	}

	/** The number of columns (the argument is not used). */
	public int count(int unused) {
		return columns.size();
	}

	public BaseColumnMetadata get(int column) {
		return columns.get(column - 1);
	}

	public BaseColumnMetadata getColumn(int column) {
		return get(column);
	}

	/** The number (from 1) of the column of that name or label, or -1. */
	public int findColumn(String name) {
		for (int i = 0; i < columns.size(); i++) {
			BaseColumnMetadata c = columns.get(i);
			if (name.equalsIgnoreCase(c.name) || name.equalsIgnoreCase(c.getLabel()))
				return i + 1;
		}
		return -1;
	}

	/** The width of a row in cells (one per column), which the fetch size is counted in. */
	public int getRowWidth(int unused) {
		return columns.size();
	}

	/** The columns in order, for the JDBC result set. */
	public ExecutionOptions toExecutionOptions() {
		ExecutionOptions options = new ExecutionOptions();
		for (BaseColumnMetadata c : columns)
			options.add(c);
		return options;
	}
}
