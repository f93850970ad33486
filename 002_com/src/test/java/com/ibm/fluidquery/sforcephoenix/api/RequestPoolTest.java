/*
 * Tests that a RequestPool lets connections of one driver share a session while their options are
 * equal, and refuses a connection whose options differ. The stub driver returns the test's pool
 * from createRequestPool and null from its other methods. The stub pool builds sessions whose
 * attach and detach hooks do nothing, and its close does nothing. As a result, only the pool's
 * sharing and sizing logic is under test.
 */
package com.ibm.fluidquery.sforcephoenix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.fluidquery.jdbc.sforce.adapter.SforcePropertyDefinitions;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSystem;

/** Connections of one driver share the pool's web-service session only with equal options. */
class RequestPoolTest
{
    /**
     * An anonymous DriverInfo in which only createRequestPool returns a real object.
     */
    private final DriverInfo driver = new DriverInfo("Test")
    {
        @Override
        public String getVersion()
        {
            return null;
        }

        @Override
        public RequestPool createRequestPool()
        {
            // This reads the outer field when called, not when driver is built, so declaring pool
            // after driver is valid Java.
            return pool;
        }

        @Override
        public Connection2 createSession(IoContext io, ParsedSettings props, ParsedSettings overrides, MetadataContext context)
        {
            return null;
        }

        @Override
        public TypeSystem getTypeSystem()
        {
            return null;
        }

        @Override
        public ExpressionVisitor createExpressionVisitor(Connection2 session)
        {
            return null;
        }
    };

    /**
     * The overrides supply the two factory hooks with no side effects, so acquire results can be
     * compared by identity.
     */
    private final RequestPool pool = new RequestPool()
    {
        @Override
        protected Session createSession(Connection2 conn)
        {
            return new Session(conn)
            {
                @Override
                public void onAttach(Connection2 c)
                {
                }

                @Override
                public void onDetach(Connection2 c)
                {
                }
            };
        }

        @Override
        protected void closeSession(Connection2 conn)
        {
        }
    };

    /**
     * Every call makes a new Connection2 with freshly parsed settings, so sharing must come from
     * equal option values rather than from the same connection object.
     */
    private Connection2 connect(String options)
    {
        return new Connection2(driver, new RecordLogger("test"),
                SforcePropertyDefinitions.INSTANCE.load(driver, options), null) { };
    }

    @Test
    void equalOptionsShareTheSessionAndOthersAreRefused()
    {
        // With WSPoolSize=1, a second connection with equal options gets the very same session.
        Session first = pool.acquire(connect("User=a;WSPoolSize=1"));
        assertSame(first, pool.acquire(connect("User=a;WSPoolSize=1")));
        // A different User under the same pool is refused with error code 9090, and the message
        // shows the option with its old and new value.
        ConversionException e = assertThrows(ConversionException.class,
                () -> pool.acquire(connect("User=b;WSPoolSize=1")));
        assertEquals(9090, e.getErrorCode());
        assertTrue(e.getMessage().contains("User=a -> b"), e.getMessage());
    }

    @Test
    void thePoolGrowsToItsSizeBeyondTheBootstrapSession()
    {
        // With WSPoolSize=2, the second acquire still reuses the first session, and only the third
        // returns a distinct one.
        Session first = pool.acquire(connect("User=a;WSPoolSize=2"));
        assertSame(first, pool.acquire(connect("User=a;WSPoolSize=2")));
        assertNotSame(first, pool.acquire(connect("User=a;WSPoolSize=2")));
    }
}
