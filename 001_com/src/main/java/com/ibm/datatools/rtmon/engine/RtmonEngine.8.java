package com.ibm.datatools.rtmon.engine;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The instance of this class provides an engine for monitoring a group of
 * DB2 LUW databases. 
 *
 */
public class RtmonEngine implements IRtmonEngine
{
    /**
     * Load factor 2.0 lets the table hold up to 32 entries (16 × 2.0) before it resizes, so
     * buckets average about two entries instead of under one. The *All methods lock on this map
     * while they iterate its keys.
     */
    private final HashMap<String, MonConnLuwAbstract> _monDbconns = new HashMap<String, MonConnLuwAbstract>(16, 2.0f);
    IRtmonLog _log; 
    private RepoDbconnAbstract _repoDbconn = null;
    QueryVault _queryVault;
    /**
     * Engine-wide values written by the *All methods, always before they are pushed to the
     * connected databases. The reference is final, but its fields are reassigned.
     */
    final RtmonConfig _rtmonConfig = new RtmonConfig();
    
    /**
     * This propagates InterruptedException and SQLException from the per-connection call. In that
     * case the loop stops at the failing connection, while the config already holds the new flag.
     */
    @Override
    public
    void setEvmonActivitiesEnabledAll (boolean evmonActivitiesEnabled)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setEvmonActivitiesEnabledAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesEnabledAll: ");

    	//First set the config flag and then set evmonActivitiesEnabled for all connected monitored databases
        _rtmonConfig._evmonActivitiesEnabled = evmonActivitiesEnabled;
    	// The map stays locked for the whole loop, so code that also locks on _monDbconns cannot
    	// add or remove a connection mid-iteration. A change made without that lock would make the
    	// key iterator throw ConcurrentModificationException. The config value is written even
    	// when no connection exists. If one per-connection call throws, the loop stops: the config
    	// keeps the new value, and the connections after the failing one keep the old value.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesEnabled(dbconnId, evmonActivitiesEnabled);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxEvents (String dbconnId, long evmonActivitiesMaxEvents) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxEvents: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxEvents: " + dbconnId);

        // The connection is obtained through validateAndGetDbconn before any setting is applied.
        // Every per-connection setter follows this pattern.
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesMaxEvents(evmonActivitiesMaxEvents);
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxEventsAll (long evmonActivitiesMaxEvents) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxEventsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxEventsAll: ");

    	//First set the config flag and then set evmonActivitiesMaxEvents for all connected monitored databases
        _rtmonConfig._evmonActivitiesMaxEvents = evmonActivitiesMaxEvents;
    	// Same lock and failure behaviour as setEvmonActivitiesEnabledAll: the config keeps the
    	// value even if the loop stops early.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesMaxEvents(dbconnId, evmonActivitiesMaxEvents);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesRetentionMs (String dbconnId, long evmonActivitiesRetentionMs) throws RtmonException
        {
        final String _method = "setEvmonActivitiesRetentionMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesRetentionMs: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesRetentionMs(evmonActivitiesRetentionMs);
        }
    
    @Override
    public 
    void setEvmonActivitiesRetentionMsAll (long evmonActivitiesRetentionMs) throws RtmonException
        {
        final String _method = "setEvmonActivitiesRetentionMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesRetentionMsAll: ");

    	//First set the config flag and then set evmonActivitiesRetentionMs for all connected monitored databases
        _rtmonConfig._evmonActivitiesRetentionMs = evmonActivitiesRetentionMs;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old retention value.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesRetentionMs(dbconnId, evmonActivitiesRetentionMs);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesUseWatchdog (String dbconnId, boolean evmonActivitiesUseWatchdog) throws RtmonException
        {
        final String _method = "setEvmonActivitiesUseWatchdog: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesUseWatchdog: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesUseWatchdog(evmonActivitiesUseWatchdog);
        }
    
    @Override
    public 
    void setEvmonActivitiesUseWatchdogAll (boolean evmonActivitiesUseWatchdog) throws RtmonException
        {
        final String _method = "setEvmonActivitiesUseWatchdogAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesUseWatchdogAll: ");

    	//First set the config flag and then set evmonActivitiesUseWatchdog for all connected monitored databases
        _rtmonConfig._evmonActivitiesUseWatchdog = evmonActivitiesUseWatchdog;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old watchdog setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesUseWatchdog(dbconnId, evmonActivitiesUseWatchdog);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxReads (String dbconnId, long evmonActivitiesMaxReads) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxReads: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxReads: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesMaxReads(evmonActivitiesMaxReads);
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxReadsAll (long evmonActivitiesMaxReads) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxReadsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxReadsAll: ");

    	//First set the config flag and then set evmonActivitiesMaxReads for all connected monitored databases
        _rtmonConfig._evmonActivitiesMaxReads = evmonActivitiesMaxReads;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old read limit.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesMaxReads(dbconnId, evmonActivitiesMaxReads);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesCaptureInProgress (String dbconnId, boolean evmonActivitiesCaptureInProgress) throws RtmonException
        {
        final String _method = "setEvmonActivitiesCaptureInProgress: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesCaptureInProgress: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesCaptureInProgress(evmonActivitiesCaptureInProgress);
        }
    
    @Override
    public 
    void setEvmonActivitiesCaptureInProgressAll (boolean evmonActivitiesCaptureInProgress) throws RtmonException
        {
        final String _method = "setEvmonActivitiesCaptureInProgressAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesCaptureInProgressAll: ");

    	//First set the config flag and then set evmonActivitiesCaptureInProgress for all connected monitored databases
        _rtmonConfig._evmonActivitiesCaptureInProgress = evmonActivitiesCaptureInProgress;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old capture setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesCaptureInProgress(dbconnId, evmonActivitiesCaptureInProgress);
            }
        }
        }
    
    private
    void setFilterColumnIndexes (MonQueryAbstract monQuery, MonFilter[] filters)
        {
        final String _method = "setFilterColumnIndexes: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setFilterColumnIndexes: ");

        // Every filter receives the same query. An empty array does nothing.
        for (MonFilter filter : filters) filter.setColIndex(monQuery);
        }

    private
    int setGetMapIntFromMapId (RtmonPersistMapType mt, String mapId)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setGetMapIntFromMapId: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setGetMapIntFromMapId: " + mt + " " + mapId);
        
        // The field is read once into a local so the null check and the call below see the same
        // reference, even if another thread replaces or clears _repoDbconn in between.
        RepoDbconnAbstract repoDbconn = _repoDbconn;
        
        if (repoDbconn != null)
            {
            return repoDbconn._rtmonPersist._rtmonPersistMap.setGetInt(mt, mapId);
            }
        else
            {
            // Without a repository connection there is no map to draw an int from, so this throws
            // rather than returning a default number.
            throw new RtmonException("RtmonEngine::setGetMapIntFromMapId: no repo DB");
            }
        }
    
    @Override
    public
    void setLogger (IRtmonLog log)
        {
        final String _method = "setLogger: ";

        // This trace line goes to the logger that is being replaced.
        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setLogger: ");

        // A null argument is ignored, so the current logger stays in place.
        if (log != null) _log = log;
        }
    
    @Override
    public
    void setLogLevel (int logLevel)
        {
        final String _method = "setLogLevel: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setLogLevel: ");

        _log.setCurrentLogLevel(logLevel);
        }

    @Override
    public
    void setMonCacheWidthMs (String dbconnId, long monCacheWidthMs) throws RtmonException
        {
        final String _method = "setMonCacheWidthMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCacheWidthMs: " + dbconnId);

        // The value is checked before the connection is looked up. An invalid value is therefore
        // rejected with a value error even when dbconnId is also unknown.
        validateMonCacheWidthMs(monCacheWidthMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setMonCacheWidthMs(monCacheWidthMs);
        }
    
    @Override
    public
    void setMonCacheWidthMsAll (long monCacheWidthMs) throws RtmonException
        {
        final String _method = "setMonCacheWidthMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCacheWidthMsAll: ");

        // The value is validated before the config is written, so a rejected value leaves both the
        // config and every connection unchanged. Each per-connection call below validates the same
        // value again.
        validateMonCacheWidthMs(monCacheWidthMs);
        
    	//First set the config flag and then set MonCacheWidthMs for all connected monitored databases
        _rtmonConfig._monCacheWidthMs = monCacheWidthMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setMonCacheWidthMs(dbconnId, monCacheWidthMs);
            }
       	}
        }

    @Override
    public
    void setMonCycleTimeMs (String dbconnId, long monCycleTimeMs) throws RtmonException
        {
        final String _method = "setMonCycleTimeMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCycleTimeMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validateMonCycleTimeMs(monCycleTimeMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
        
        monDbconn.setMonCycleTimeMs(monCycleTimeMs);
        }
    
    @Override
    public
    void setMonCycleTimeMsAll (long monCycleTimeMs) throws RtmonException
        {
        final String _method = "setMonCycleTimeMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCycleTimeMsAll: ");

        // As in setMonCacheWidthMsAll, validation comes before the config write so a bad value
        // changes nothing.
        validateMonCycleTimeMs (monCycleTimeMs);

    	//First set the config flag and then set MonCycleTimeMs for all connected monitored databases
        _rtmonConfig._monCycleTimeMs = monCycleTimeMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setMonCycleTimeMs(dbconnId, monCycleTimeMs);
            }
       	}
        }

    @Override
    public
    void setNormalizeSql (String dbconnId, boolean normalizeSql) throws RtmonException
        {
        final String _method = "setNormalizeSql: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setNormalizeSql: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setNormalizeSql(normalizeSql);
        }

    @Override
    public
    void setNormalizeSqlAll (boolean normalizeSql) throws RtmonException
        {
        final String _method = "setNormalizeSqlAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setNormalizeSqlAll: ");

    	//First set the config flag and then set NormalizeSql for all connected monitored databases
        _rtmonConfig._normalizeSql = normalizeSql;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old normalize setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setNormalizeSql(dbconnId, normalizeSql);
            }
        }
        }

    @Override
    public
    void setQueryMaxRows (String queryId, long maxRows) throws RtmonException
        {
        final String _method = "setQueryMaxRows: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setQueryMaxRows: ");

        // This setting is keyed by query id, not by connection, so no connection lookup takes
        // place and the vault handles the id as given.
        _queryVault.setQueryMaxRows(queryId, maxRows);
        }
    
    @Override
    public
    void setRepoPersistCycleTimeMs (String dbconnId, long repoPersistCycleTimeMs) throws RtmonException
        {
        final String _method = "setRepoPersistCycleTimeMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistCycleTimeMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validateRepoPersistCycleTimeMs(repoPersistCycleTimeMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoPersistCycleTimeMs(repoPersistCycleTimeMs);
        }
    
    @Override
    public
    void setRepoPersistCycleTimeMsAll (long repoPersistCycleTimeMs) throws RtmonException
        {
        final String _method = "setRepoPersistCycleTimeMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistCycleTimeMsAll: ");

        // Validation comes first, so an invalid cycle time never reaches the config or any
        // connection.
        validateRepoPersistCycleTimeMs (repoPersistCycleTimeMs);

    	//First set the config flag and then set RepoPersistCycleTimeMs for all connected monitored databases
        _rtmonConfig._repoPersistCycleTimeMs = repoPersistCycleTimeMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoPersistCycleTimeMs(dbconnId, repoPersistCycleTimeMs);
            }
       	}
        }
    
    @Override
    public
    void setRepoPersistEnabled (String dbconnId, boolean repoPersistEnabled)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setRepoPersistEnabled: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistEnabled: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoPersistEnabled(repoPersistEnabled);
        }
    
    @Override
    public
    void setRepoPersistEnabledAll (boolean repoPersistEnabled)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setRepoPersistEnabledAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistEnabledAll: ");

    	//First set the config flag and then set repoPersistEnabled for all connected monitored databases
        _rtmonConfig._repoPersistEnabled = repoPersistEnabled;
    	// The per-connection call can throw InterruptedException or SQLException, and either one
    	// ends the loop at that connection.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoPersistEnabled(dbconnId, repoPersistEnabled);
            }
        }
        }

    @Override
    public
    void setRepoPruningBlackoutMs (String dbconnId, long repoPruningBlackoutMs) throws RtmonException
        {
        final String _method = "setRepoPruningBlackoutMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPruningBlackoutMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validatePruningBlackoutMs(repoPruningBlackoutMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoPruningBlackoutMs(repoPruningBlackoutMs);
        }
    
    @Override
    public
    void setRepoPruningBlackoutMsAll (long repoPruningBlackoutMs) throws RtmonException
        {
        final String _method = "setRepoPruningBlackoutMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPruningBlackoutMsAll: ");

        // A rejected blackout value throws here, before the config or any connection changes.
        validatePruningBlackoutMs(repoPruningBlackoutMs);

    	//First set the config flag and then set RepoPruningBlackoutMs for all connected monitored databases
        _rtmonConfig._repoPruningBlackoutMs = repoPruningBlackoutMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoPruningBlackoutMs(dbconnId, repoPruningBlackoutMs);
            }
       	}
        }
    
    @Override
    public
    void setRepoRetentionMs (String dbconnId, long repoRetentionMs) throws RtmonException
        {
        final String _method = "setRepoRetentionMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoRetentionMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validateRepoRetentionMs(repoRetentionMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoRetentionMs(repoRetentionMs);
        }
    
    @Override
    public
    void setRepoRetentionMsAll (long repoRetentionMs) throws RtmonException
        {
        final String _method = "setRepoRetentionMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoRetentionMsAll: ");

        // A rejected retention value throws here, before the config or any connection changes.
        validateRepoRetentionMs(repoRetentionMs);

    	//First set the config flag and then set RepoRetentionMs for all connected monitored databases
        _rtmonConfig._repoRetentionMs = repoRetentionMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoRetentionMs(dbconnId, repoRetentionMs);
            }
       	}
        }
    
    public
    void setAixSshUsage (String dbconnId, boolean aixSshUsage) throws RtmonException
        {
        final String _method = "setAixSshUsage: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setAixSshUsage: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setAixSshUsage(aixSshUsage);
        }
    
    public
    void setAixSshUsageAll (boolean aixSshUsage) throws RtmonException
        {
        final String _method = "setAixSshUsageAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setAixSshUsageAll: ");

    	//First set the config flag and then set aixSshUsage for all connected monitored databases
        _rtmonConfig._aixSshUsage = aixSshUsage;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old SSH setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setAixSshUsage(dbconnId, aixSshUsage);
            }
        }
        }

     public
     void shutdown() throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "shutdown: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::shutdown: ");
        
        // Monitored databases are removed while the repository connection still exists. If this
        // call throws, removeRepoDatabase is never reached.
        removeMonDatabaseAll();
        removeRepoDatabase();
        }
         

    @Override
    public
    void startMonitoring (String dbconnId) throws RtmonException
        {
        final String _method = "startMonitoring: ";
        
        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::startMonitoring: " + dbconnId);

        // The driver is loaded on every start call, before dbconnId is looked up. An unknown id is
        // therefore reported only after the driver load.
        loadJdbcDriver();
        
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
           
        monDbconn.startMonitoring();
        }

    @Override
    public
    void startMonitoringImmediate (String dbconnId) throws RtmonException
        {
        final String _method = "startMonitoringImmediate: ";
        
        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::startMonitoringImmediate: " + dbconnId);

        // Same order as startMonitoring: driver load first, then the lookup.
        loadJdbcDriver();
        
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
           
        monDbconn.startMonitoringImmediate();
        }

}
