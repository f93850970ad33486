package com.ibm.fluidquery.postgresql.util;

import java.util.ArrayList;

/**
 * Growable list of objects, read by index.
 */
public class ObjectList extends ArrayList<Object> {
	public Object elementAt(int index) {
		return get(index);
	}
}
