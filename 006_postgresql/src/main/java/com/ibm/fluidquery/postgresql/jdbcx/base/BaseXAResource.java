/*
 * Adapts a driver's XA branch operations to javax.transaction.xa.XAResource. Subclasses implement
 * the protected methods against the connection field, and getXAResource wraps them in an adapter
 * that forwards every XAResource call except isSameRM unchanged. The open, close, reset,
 * getRmIdentification and recoverReturnsAllXidsAtOnce hooks are not reached through that adapter.
 */
package com.ibm.fluidquery.postgresql.jdbcx.base;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The driver side of an XA resource (SparkSQL driver): the driver implements the branch
 * operations; getXAResource hands them to a transaction manager.
 */
public abstract class BaseXAResource {
	/** The connection the branches run on. */
	protected BaseConnection connection;

	/**
	 * When onePhase is true, the branch is committed without a prior prepare call, as the
	 * XAResource contract allows.
	 */
	protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

	protected abstract void end(Xid xid, int flags) throws XAException;

	protected abstract void forget(Xid xid) throws XAException;

	protected abstract int getTransactionTimeout() throws XAException;

	protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

	protected abstract int prepare(Xid xid) throws XAException;

	/**
	 * The adapter passes the scan flags (TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS) through untouched,
	 * so any scan state is the implementation's to keep.
	 */
	protected abstract Xid[] recover(int flags) throws XAException;

	protected abstract void rollback(Xid xid) throws XAException;

	protected abstract void start(Xid xid, int flags) throws XAException;

	protected abstract String getRmIdentification() throws XAException;

	protected abstract void open() throws SQLException;

	protected abstract void open(int rmid) throws SQLException;

	protected abstract void close() throws SQLException;

	protected abstract void reset() throws SQLException;

	protected abstract boolean recoverReturnsAllXidsAtOnce();

	/** This resource as a transaction manager uses it. */
	public XAResource getXAResource() {
		// Each call builds a new adapter object, so two calls on one resource give two distinct
		// XAResource instances.
		return new XAResource() {
			@Override
			public void commit(Xid xid, boolean onePhase) throws XAException {
				// The qualified call reaches the outer abstract method; an unqualified commit here
				// would call the adapter's own commit and recurse forever.
				BaseXAResource.this.commit(xid, onePhase);
			}

			@Override
			public void end(Xid xid, int flags) throws XAException {
				BaseXAResource.this.end(xid, flags);
			}

			@Override
			public void forget(Xid xid) throws XAException {
				BaseXAResource.this.forget(xid);
			}

			@Override
			public int getTransactionTimeout() throws XAException {
				return BaseXAResource.this.getTransactionTimeout();
			}

			@Override
			public boolean isSameRM(XAResource other) throws XAException {
				// Only this very adapter counts as the same resource manager; a second adapter
				// from another getXAResource call on the same resource compares false.
				return other == this;
			}

			@Override
			public int prepare(Xid xid) throws XAException {
				return BaseXAResource.this.prepare(xid);
			}

			@Override
			public Xid[] recover(int flags) throws XAException {
				return BaseXAResource.this.recover(flags);
			}

			@Override
			public void rollback(Xid xid) throws XAException {
				BaseXAResource.this.rollback(xid);
			}

			@Override
			public boolean setTransactionTimeout(int seconds) throws XAException {
				return BaseXAResource.this.setTransactionTimeout(seconds);
			}

			@Override
			public void start(Xid xid, int flags) throws XAException {
				BaseXAResource.this.start(xid, flags);
			}
		};
	}
}
