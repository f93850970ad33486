/*
 * Adapts the portal's LoggerAPI to one java.util.logging Logger given at construction; level
 * checks, messages and logged exceptions all go to it.
 */
package com.ibm.fluidquery.postgresql.portal.impl.util;

import com.ibm.fluidquery.portal.api.LoggerAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The portal's logging on java.util.logging.
 */
public class LoggerAdapter implements LoggerAPI {
	private final Logger logger;

	public LoggerAdapter(Logger logger) {
		this.logger = logger;
	}

	@Override
	public boolean isConfigLoggable() {
		return logger.isLoggable(Level.CONFIG);
	}

	@Override
	public boolean isSevereLoggable() {
		return logger.isLoggable(Level.SEVERE);
	}

	@Override
	public Message startLogMessage(String text) {
		// Nothing is logged until the returned message is called with a level and a source class;
		// the source method is left null.
		return (level, source) -> logger.logp(level, source, null, text);
	}

	@Override
	public void log(Level level, String message, Exception e) {
		logger.log(level, message, e);
	}
}
