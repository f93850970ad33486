/*
 * Stand-in for the web console's repository manager, which the console hands to the monitoring
 * engine (addMonDatabase(id, repoMgr), addRepoDatabase(repoMgr)): it opens JDBC connections to the
 * databases registered in ConsoleProfiles and to the console's repository database.
 */
package standin.console;

import com.ibm.datatools.common.repository.mgr.IRepositoryMgrService;
import com.ibm.datatools.common.services.util.BaseException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.eclipse.datatools.connectivity.IConnectionProfile;

public class RepositoryMgr implements IRepositoryMgrService, IRepositoryMgrService.IRepositoryService,
        IRepositoryMgrService.IConnectionManager {

    public IRepositoryService getAttachedRepositoryService() {
        return this;
    }

    public IConnectionManager getConnectionManager() {
        return this;
    }

    public Connection getConnection() throws BaseException {
        return open("repository", new Properties());
    }

    public Connection getConnection(String connId, Properties props) throws BaseException {
        return open(connId, props);
    }

    public IConnectionProfile getConnectionProfile(String connId) {
        try {
            Properties p = ConsoleProfiles.of(connId);
            return p.isEmpty() ? null : () -> p;
        } catch (IOException e) {
            return null;
        }
    }

    private static Connection open(String id, Properties props) throws BaseException {
        try {
            Properties p = ConsoleProfiles.of(id);
            if (p.getProperty("url") == null) throw new BaseException("404", "no database registered as " + id, null);
            Properties conn = new Properties();
            conn.putAll(props);
            if (p.getProperty("user") != null) conn.setProperty("user", p.getProperty("user"));
            if (p.getProperty("password") != null) conn.setProperty("password", p.getProperty("password"));
            return DriverManager.getConnection(p.getProperty("url"), conn);
        } catch (IOException | SQLException e) {
            throw new BaseException("500", "cannot connect to " + id + ": " + e.getMessage(), e);
        }
    }
}
