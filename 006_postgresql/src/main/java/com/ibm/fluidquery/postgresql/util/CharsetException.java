package com.ibm.fluidquery.postgresql.util;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;

import java.io.IOException;

/**
 * A character set could not be found or a conversion failed. The code is the driver message number.
 */
public class CharsetException extends Exception {
	private final int code;

	public CharsetException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	// Used by the SparkSQL driver (its network and value classes).

	/** Set when the fault cost the connection (SQLState 08S01). */
	private boolean connectionLost;

	public CharsetException(int code) {
		this(code, messageFor(code, null));
	}

	public CharsetException(int code, boolean connectionLost) {
		this(code);
		this.connectionLost = connectionLost;
	}

	public CharsetException(int code, String detail, boolean connectionLost) {
		this(code, getMessageText(code, new String[] { detail }));
		this.connectionLost = connectionLost;
	}

	public CharsetException(int code, String[] args) {
		this(code, getMessageText(code, args));
	}

	public boolean isConnectionLost() {
		return connectionLost;
	}

	/** The text of a message number, or dflt when there is none. */
	public static String messageFor(int code, String dflt) {
		String text = BaseExceptions.DEFAULT.messages.getMessage(code);
		return dflt != null && text.equals("Error " + code) ? dflt : text;
	}

	public static String getMessageText(int code, String[] args) {
		return BaseExceptions.DEFAULT.messages.getMessage(code, args);
	}

	public IOException toIOException() {
		return new IOException(getMessage(), this);
	}
}
