package com.ibm.fluidquery.postgresql.util;

/**
 * Character access to a string as an array and a start offset.
 */
public class StringAccess {
	public static char[] chars(String s) {
		return s.toCharArray();
	}

	public static int start(String s) {
		return 0;
	}
}
