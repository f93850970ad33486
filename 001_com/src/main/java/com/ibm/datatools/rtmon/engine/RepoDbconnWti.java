package com.ibm.datatools.rtmon.engine;

import com.ibm.datatools.common.repository.mgr.IRepositoryMgrService;
import com.ibm.datatools.common.services.util.BaseException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class RepoDbconnWti extends RepoDbconnAbstract{

    // class name for logging
    private static final String _class = "RepoDbconnWti::";

    // errors we will handle specially 
    private static final String ERR_STR_BLACKOUT  = "3500"; // scheduled outage of the datastore/db preventing a connection

    private IRepositoryMgrService _repositoryMgr;
    private IRtmonLog _log;

    /**
     * Constructor.
     * @throws RtmonException 
     */
    RepoDbconnWti(RtmonEngine rtmonEngine,
                  Object repositoryMgr,   // generic object to be cast to IRepositoryMgrService
                  IRtmonLog log)
            
        throws RtmonException, SQLException {
        
        _rtmonEngine      = rtmonEngine;
        // This throws ClassCastException if repositoryMgr is not an IRepositoryMgrService.
        _repositoryMgr    = (IRepositoryMgrService) repositoryMgr;
        _log              = log;
        // All fields are set before RtmonPersist is given this object.
        _rtmonPersist     = new RtmonPersist(this);
        _rtmonPersist.startupPruning();
    }

    @Override
    protected Connection getConnRepo() throws RtmonException {

        final String _method = "getConnRepo: "; 
        
        if (_log != null) {
            if (_log.logTraceIsActive()) {
                _log.logTrace(_class+_method);
            }
        }
        
        String errorMsg;
                        
        Connection conn = null;
        try {
            conn = _repositoryMgr.getAttachedRepositoryService().getConnection();
        } catch(BaseException exc) {
            // Error code 3500 marks a scheduled outage, and its message starts with "DB BLACKOUT:"
            // to tell it apart from other failures. Both cases keep the original exception as the
            // cause.
            if (ERR_STR_BLACKOUT.equals(exc.getErrCode())) {
                errorMsg = "DB BLACKOUT: "+_class+_method+" scheduled DB blackout prevented connection to repository DB";
            } else {
                errorMsg = _class+_method+" failed to connect to repository DB (failure in WTI). WTI error: "+exc.getMessage();
            }
            throw new RtmonException(errorMsg,exc);            
        }

        // try to set the accounting string
        // Only the fourth argument, the accounting string, is supplied; the other client
        // fields are passed as null.
        try (CallableStatement setAcctStringStmt = conn.prepareCall("{call wlm_set_client_info(null, null, null, ?, null)}")) {
            setAcctStringStmt.setString(1, "IBM Rtmon Engine");
            setAcctStringStmt.executeUpdate();
            setAcctStringStmt.close();
        }
        catch (SQLException e) {
            // ignored: the connection is usable without the accounting string
        }
        // The connection is returned whether or not the accounting string was set.
        return conn;
    }
}
