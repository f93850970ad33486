package com.ibm.fluidquery.portal.api;

import java.util.logging.Level;

/**
 * Logging of the portal.
 */
public interface LoggerAPI {
	boolean isConfigLoggable();

	boolean isSevereLoggable();

	/** A message under construction; log writes it. */
	interface Message {
		void log(Level level, String source);
	}

	Message startLogMessage(String text);

	void log(Level level, String message, Exception e);
}
