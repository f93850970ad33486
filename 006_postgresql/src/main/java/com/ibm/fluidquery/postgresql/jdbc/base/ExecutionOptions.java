package com.ibm.fluidquery.postgresql.jdbc.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The column descriptions of a result (the driver's own descriptor objects).
 */
public class ExecutionOptions {
	private final List<Object> columns = new ArrayList<>();

	public void add(Object column) {
		columns.add(column);
	}

	public int size() {
		return columns.size();
	}

	public Object get(int i) {
		return columns.get(i);
	}
}
