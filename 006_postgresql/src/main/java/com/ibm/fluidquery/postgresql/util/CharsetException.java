package com.ibm.fluidquery.postgresql.util;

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
}
