package com.ibm.fluidquery.postgresql.portal.impl.util;

/**
 * Small helpers of the portal handlers.
 */
public class PortalUtils {
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static void closeQuietly(AutoCloseable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
