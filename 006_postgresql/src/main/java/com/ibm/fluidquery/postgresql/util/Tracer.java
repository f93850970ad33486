package com.ibm.fluidquery.postgresql.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records faults that a driver swallows (java.util.logging, logger "com.ibm.fluidquery").
 */
public class Tracer {
	private static final Logger LOG = Logger.getLogger("com.ibm.fluidquery");

	private Tracer() {
	}

	public static void log(Exception e) {
		LOG.log(Level.FINE, e.getMessage(), e);
	}
}
