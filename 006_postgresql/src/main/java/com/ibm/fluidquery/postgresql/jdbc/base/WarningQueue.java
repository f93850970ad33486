/*
 * Collects warnings into one SQLWarning chain under a lock, each with the message for its code,
 * state 01000 and the code as vendor code.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLWarning;

/**
 * The warnings of a connection or statement, chained in the order they were added.
 */
public class WarningQueue {
	private final BaseExceptions exceptions;
	private SQLWarning first;

	public WarningQueue(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public void addWarning(int code) {
		addWarningWithArgs(code, null);
	}

	public void addWarning(int code, String[] args) {
		addWarningWithArgs(code, args);
	}

	public synchronized void addWarningWithArgs(int code, String[] args) {
		SQLWarning w = new SQLWarning(exceptions.messages.getMessage(code, args), "01000", code);
		// setNextWarning appends to the end of the chain, so getWarnings keeps the order they were
		// added in.
		if (first == null)
			first = w;
		else
			first.setNextWarning(w);
	}

	public synchronized SQLWarning getWarnings() {
		return first;
	}

	public synchronized void clear() {
		first = null;
	}
}
