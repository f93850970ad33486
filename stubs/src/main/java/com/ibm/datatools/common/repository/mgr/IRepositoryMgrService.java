/*
 * Stand-in for the web console's repository manager service, which the console hands to the
 * monitoring engine: it opens connections to the console's repository database and, through its
 * connection manager, to the databases registered in the console.
 */
package com.ibm.datatools.common.repository.mgr;

import com.ibm.datatools.common.services.util.BaseException;
import java.sql.Connection;
import java.util.Properties;
import org.eclipse.datatools.connectivity.IConnectionProfile;

public interface IRepositoryMgrService {
    IRepositoryService getAttachedRepositoryService();

    IConnectionManager getConnectionManager();

    /** The console's repository database. */
    interface IRepositoryService {
        Connection getConnection() throws BaseException;
    }

    /** The databases registered in the console, by connection id. */
    interface IConnectionManager {
        Connection getConnection(String connId, Properties props) throws BaseException;

        IConnectionProfile getConnectionProfile(String connId);
    }
}
