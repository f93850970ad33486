/*
 * Checks DDBulkLoadFactory.getInstance with dynamic-proxy connections. One that also implements
 * BaseConnectionInternal must get back exactly the object its createBulkLoadObject returns. A null
 * connection, a closed one and a plain Connection must each raise an SQLException whose message
 * names the reason.
 */
package com.ibm.fluidquery.jdbc.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.fluidquery.jdbc.base.BaseConnectionInternal;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DDBulkLoadFactoryTest {
    private static final DDBulkLoad LOAD = new DDBulkLoad() { };

    /**
     * The proxy answers isClosed with the given flag and createBulkLoadObject with the shared
     * LOAD. Every other method returns null. The extra interfaces are added after Connection.
     */
    private static Connection connection(boolean closed, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = Connection.class;
        System.arraycopy(more, 0, types, 1, more.length);
        return (Connection) Proxy.newProxyInstance(DDBulkLoadFactoryTest.class.getClassLoader(), types,
            (proxy, method, args) -> method.getName().equals("isClosed") ? (Object) closed
                : method.getName().equals("createBulkLoadObject") ? LOAD : null);
    }

    @Test
    void driverConnectionHandsOutItsBulkLoadAndOthersAreRefused() throws SQLException {
        // assertSame requires the very instance the connection created, not a copy.
        assertSame(LOAD, DDBulkLoadFactory.getInstance(connection(false, BaseConnectionInternal.class)));

        SQLException none = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(null));
        SQLException closed = assertThrows(SQLException.class,
            () -> DDBulkLoadFactory.getInstance(connection(true, BaseConnectionInternal.class)));
        SQLException foreign = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(connection(false)));
        // Only the null case's SQLState is pinned; the other two cases check their messages only.
        assertEquals("HY000", none.getSQLState());
        assertTrue(none.getMessage().contains("none was given"), none.getMessage());
        assertTrue(closed.getMessage().contains("closed"), closed.getMessage());
        assertTrue(foreign.getMessage().contains("this driver only"), foreign.getMessage());
    }
}
