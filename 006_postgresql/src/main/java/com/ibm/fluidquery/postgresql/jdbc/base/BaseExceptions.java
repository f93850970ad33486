/*
 * Builds the driver's SQLExceptions from numeric message codes. The text comes from BaseMessages
 * with the given arguments, the SQLSTATE defaults to HY000, and the vendor code defaults to the
 * message code. Every short creator funnels into the five-argument createException, so a change
 * there reaches all of them. The wrapping methods pass an SQLException through unchanged, take the
 * code from a CharsetException, and otherwise use code 6001, with the original message as the
 * argument and the original exception as the cause.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.sql.SQLException;

/**
 * Makes the driver's SQLExceptions: the message of a code, its arguments, an SQLSTATE (HY000 by
 * default) and the code as vendor code.
 */
public class BaseExceptions {
	/**
	 * Shared instance over the default bundle. messages is a public, non-final field, so replacing
	 * it on DEFAULT changes the texts for all code that uses DEFAULT.
	 */
	public static final BaseExceptions DEFAULT = new BaseExceptions(new BaseMessages(), false);

	public BaseMessages messages;

	/**
	 * A bundle name that cannot be found falls back to the default bundle inside BaseMessages
	 * rather than failing here.
	 */
	public BaseExceptions(String resourceBundleName) {
		messages = new BaseMessages(resourceBundleName);
	}

	public BaseExceptions(BaseMessages messages, boolean preSid31Compat) {
		this.messages = messages;
	}

	public String getMessage(int code) {
		return messages.getMessage(code);
	}

	/**
	 * Example: code 6001, args {"boom"}, null state and vendor 0 give the text getMessage(6001,
	 * args), SQLSTATE HY000 and vendor code 6001. A nonzero vendor replaces only the error code;
	 * the text still comes from code.
	 */
	public SQLException createException(int code, String[] args, String state, int vendor, Exception cause) {
		SQLException e = new SQLException(messages.getMessage(code, args), state == null ? "HY000" : state,
				vendor == 0 ? code : vendor);
		// The cause is attached after construction, and only when one is given, so a null cause
		// leaves it unset.
		if (cause != null)
			e.initCause(cause);
		return e;
	}

	public SQLException createException(int code) {
		return createException(code, null, null, 0, null);
	}

	public SQLException createException(int code, String state) {
		return createException(code, null, state, 0, null);
	}

	public SQLException createException(int code, String[] args) {
		return createException(code, args, null, 0, null);
	}

	public SQLException createException(int code, String[] args, String state) {
		return createException(code, args, state, 0, null);
	}

	public SQLException createException(int code, String[] args, String state, int vendor) {
		return createException(code, args, state, vendor, null);
	}

	/**
	 * The create, createWithState, createFor, getException, newException, wrap and translate
	 * methods below are aliases. They forward to createException or wrapException with the same
	 * defaults.
	 */
	public SQLException create(int code, String state) {
		return createException(code, null, state, 0, null);
	}

	public SQLException create(int code, String[] args) {
		return createException(code, args, null, 0, null);
	}

	public SQLException create(int code, String[] args, String state) {
		return createException(code, args, state, 0, null);
	}

	public SQLException create(int code, String[] args, String state, int vendor, Exception cause) {
		return createException(code, args, state, vendor, cause);
	}

	public SQLException createWithState(int code, String[] args, String state, int vendor) {
		return createException(code, args, state, vendor, null);
	}

	public SQLException createWithState(int code, String state) {
		return createException(code, null, state, 0, null);
	}

	public SQLException createFor(int code) {
		return createException(code);
	}

	public SQLException createInternalException(int code) {
		// Passing HY000 explicitly gives the same result as createException(code), since HY000 is
		// also the default.
		return createException(code, null, "HY000", 0, null);
	}

	public SQLException getException(int code) {
		return createException(code);
	}

	public SQLException getExceptionWithArgs(int code, String[] args) {
		return createException(code, args);
	}

	public SQLException newException(int code) {
		return createException(code);
	}

	public SQLException newException(int code, String state) {
		return createException(code, state);
	}

	/** An SQLException passes unchanged; anything else becomes error 6001 with its message. */
	public SQLException wrapException(Exception e) {
		if (e instanceof SQLException)
			return (SQLException) e;
		// A CharsetException supplies its own code, and a zero code falls back to 6001.
		// String.valueOf turns a null message into the text "null". Example: an IOException with
		// message "reset" becomes code 6001 with the argument "reset" and keeps the IOException as
		// its cause.
		int code = e instanceof CharsetException ? ((CharsetException) e).getCode() : 6001;
		return createException(code == 0 ? 6001 : code, new String[] { String.valueOf(e.getMessage()) }, null, 0, e);
	}

	public SQLException wrap(Exception e) {
		return wrapException(e);
	}

	public SQLException translate(Exception e) {
		return wrapException(e);
	}

	// Used by the SparkSQL driver: faults of its network and value classes.

	/** A driver fault (CharsetException) with its own code; others as wrapException. */
	public SQLException toSQLException(Exception e) {
		// A CharsetException that reports a lost connection gets SQLSTATE 08S01. Otherwise the
		// state is null, which createException turns into HY000. Anything that is not a
		// CharsetException goes through wrapException.
		if (e instanceof CharsetException) {
			CharsetException c = (CharsetException) e;
			return createException(c.getCode(), new String[] { String.valueOf(c.getMessage()) },
					c.isConnectionLost() ? "08S01" : null, 0, c);
		}
		return wrapException(e);
	}

	public SQLException getException(CharsetException e, String state) {
		return createException(e.getCode(), new String[] { String.valueOf(e.getMessage()) }, state, 0, e);
	}

	/**
	 * Like the one-argument form, but with the caller's SQLSTATE; a null state still becomes HY000
	 * in createException.
	 */
	public SQLException wrapException(Exception e, String state) {
		if (e instanceof SQLException)
			return (SQLException) e;
		int code = e instanceof CharsetException ? ((CharsetException) e).getCode() : 6001;
		return createException(code, new String[] { String.valueOf(e.getMessage()) }, state, 0, e);
	}

	public SQLException fromIOException(java.io.IOException e, String state) {
		return fromIOException(e, state, 6001);
	}

	/**
	 * The IOException's message becomes the single message argument and the IOException itself the
	 * cause.
	 */
	public SQLException fromIOException(java.io.IOException e, String state, int code) {
		return createException(code, new String[] { String.valueOf(e.getMessage()) }, state, 0, e);
	}
}
