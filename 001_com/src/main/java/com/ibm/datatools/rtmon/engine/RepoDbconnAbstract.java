/*
 * Holds the engine and the RtmonPersist instance shared by repository connection variants, and
 * forwards baseline and monitoring-data persistence straight to that persister. Subclasses supply
 * getConnRepo, and their constructors assign both fields before any other call.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class RepoDbconnAbstract {

    // attributes
    RtmonEngine _rtmonEngine;
    RtmonPersist _rtmonPersist;

    protected abstract Connection getConnRepo() throws RtmonException, SQLException;

    RtmonEngine getRtmonEngine() {
        return _rtmonEngine;
    }
    
    RtmonPersist getRtmonPersist() {
        return _rtmonPersist;
    }
    
    void persistBaselines(String dbconnId, BaselineDataDbconn baselineData, long baselineTimestampMs, int baselineInt) throws InterruptedException, RtmonException, SQLException {       
        _rtmonPersist.persistBaselines(dbconnId, baselineData, baselineTimestampMs, baselineInt);
    }

    void persistMonData(MonDataDbconn monDataDbconn, long jvmTzOffsetMs) throws InterruptedException, RtmonException, SQLException {
        _rtmonPersist.persistMonData(monDataDbconn, jvmTzOffsetMs);        
    }
    
    /**
     * Does nothing when no persister was ever assigned, so shutdown never fails on a half-built
     * object.
     */
    public void shutdown() {
        if (_rtmonPersist != null) {
            _rtmonPersist.shutdown();
        }
    }
    
}
