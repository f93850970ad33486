/*
 * Creates a ZephyrSession2 for each connection the pool asks for and attaches it before returning
 * it, so the engine has already resolved its base URL. Closing a session does nothing here.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
import com.ibm.fluidquery.sforcephoenix.api.Session;

/**
 * ZephyrSessionFactory derives from RequestPool and creates 
 * ZephyrSession2 instances for Zephyr type queries.
 */
public class ZephyrSessionFactory extends RequestPool
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected Session createSession(Connection2 connection)
    {
        return createZephyrSession(connection);
    }
        
    /**
     * {@inheritDoc}
     */
    @Override
    protected void closeSession(Connection2 connection)
    {
    }
    
    protected ZephyrSession2 createZephyrSession(Connection2 connection)
    {
        final ZephyrSession2 result = new ZephyrSession2(connection);
        // Attaching here marks the session opened, so a later onDetach calls the engine.
        result.onAttach(connection);
        return result;
    }
}
