package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
import com.ibm.fluidquery.sforcephoenix.api.Session;

/**
 * The pool of partner API sessions (SfBinding) of the driver's connections.
 */
class SforceRequestPool extends RequestPool
{
    @Override
    protected Session createSession(Connection2 conn)
    {
        return new SfBinding(conn);
    }

    /** Signs the connection's session off for it. */
    @Override
    protected void closeSession(Connection2 conn)
    {
        conn.getSession().onDetach(conn);
    }
}
