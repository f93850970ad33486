/*
 * Supplies an XA resource for a SparkSQL connection in which every transaction operation is a
 * no-op. Start, end, commit, rollback and forget do nothing, prepare reports every branch ready,
 * and recovery returns no branch list. The connection passed to the constructor is kept in the
 * inherited field for the base class to use.
 */
package com.ibm.fluidquery.jdbcx.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbcx.base.BaseXAResource;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class SparkSQLImplXAResource extends BaseXAResource {
    
    private static String footprint = "$Revision$";

    public SparkSQLImplXAResource(BaseConnection s) {
        // Sets the inherited connection field, which the base class reads.
        this.connection = s;
    }

    // Empty implementations of the XA operations
    protected void commit(javax.transaction.xa.Xid xid,
                          boolean onePhase) throws javax.transaction.xa.XAException {
    }

    protected void end(javax.transaction.xa.Xid xid,
                       int flags) throws javax.transaction.xa.XAException {
    }

    protected void forget(javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
    }

    /**
     * Zero is reported as the timeout, and no timeout is stored.
     */
    protected int  getTransactionTimeout() throws javax.transaction.xa.XAException {
        return 0;
    }

    protected boolean setTransactionTimeout(int seconds) throws javax.transaction.xa.XAException {
        // False tells the caller that the requested timeout was not applied.
        return false;
    }

    /**
     * Every branch reports as prepared.
     */
    protected int prepare(javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
        return javax.transaction.xa.XAResource.XA_OK;
    }

    protected javax.transaction.xa.Xid[] recover(int flags) throws javax.transaction.xa.XAException {
        // Callers receive null rather than an empty array, so they must check for null before
        // iterating.
        return null;
    }

    protected void rollback(javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
    }

    protected void start(Xid xid, int flags) throws javax.transaction.xa.XAException {
    }

    @Override
    protected String getRmIdentification() throws javax.transaction.xa.XAException {
        // No resource manager identification is given, so the base class sees null.
        return null;
    }

    protected void open(int rmid) throws java.sql.SQLException {
        // The rmid argument is ignored; both open variants end in the same empty body.
        open();
    }

    protected void open() throws java.sql.SQLException {
    }

    @Override
    protected void close() throws SQLException {
    }

    @Override
    protected void reset() throws SQLException {
    }

    @Override
    protected boolean recoverReturnsAllXidsAtOnce() {
        // True declares that a single recover call returns every branch id.
        return true;
    }
}
