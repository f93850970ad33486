/*
 * Reaches the repository database through JDBC DriverManager, using a URL, user name and password
 * fixed at construction. It then creates its persister and starts pruning.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class RepoDbconnRaw extends RepoDbconnAbstract {

    // repository connection parameters
    private String _dbUrl;
    private String _username;
    private String _password;
    
    RepoDbconnRaw(RtmonEngine rtmonEngine,
                  String dbUrl,
                  String username,
                  String password)
    
        throws RtmonException, SQLException {
    
        _rtmonEngine = rtmonEngine;
        _dbUrl = dbUrl;
        _username = username;
        _password = password;
        // The connection fields are assigned first, because the persister is handed this object.
        _rtmonPersist = new RtmonPersist(this);
        _rtmonPersist.startupPruning();
    }
    
    @Override
    protected Connection getConnRepo() throws SQLException {
        // Each call opens a new connection, which the caller owns and must close.
        return DriverManager.getConnection(_dbUrl, _username, _password);
    }
}
