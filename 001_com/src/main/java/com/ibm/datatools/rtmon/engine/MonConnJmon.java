package com.ibm.datatools.rtmon.engine;

/**
 * Class MonConnJmon
 * 
 * This class represents the JMON personality of an RTMON connection
 * to a Hadoop application server service.
 *
 */
public class MonConnJmon extends MonConnAbstract {
    private static final String _class = "MonConnJmon::";
    
    private final String                _jconnUrl;
    private final JmonType              _jmonType;
    private final IRtmonLog             _log;
    private final RtmonEngine           _rtmonEngine;

    private RtmonThreadJmon    _rtmonThreadJmon;
    
/**
 * Constructor:  MonConnJmon
 * 
 * @param    rtmonEngine
 * @param    jconnId
 * @param    jmonType
 * @param    jconnUrl
 * @param    rtmonConfig
 */
    public MonConnJmon(RtmonEngine rtmonEngine,
                       String jconnId,
                       JmonType jmonType,
                       String jconnUrl,
                       RtmonConfig rtmonConfig) {
        // After copying the shared settings, the "rtmonMon" group is always added, so every JMON
        // connection has at least that active group.
        _rtmonEngine = rtmonEngine;
        _log = _rtmonEngine.getLogger();
        _connId = jconnId;
        _jmonType = jmonType;
        _jconnUrl = jconnUrl;
        _metadata = new MonConnMetadata(this);
        _rtmonConfig.copyShared(rtmonConfig);
        _rtmonConfig._groupIds.add("rtmonMon");
    }
    
/**
 * 
 * Get the active monitor query ids for the specified jmon type
 * 
 * @param    jmonType
 * 
 * @return
 */
    String[] getActiveMonQueryIds(JmonType jmonType) {
        String[] groupIds = getActiveGroupIds();
        return _rtmonEngine._queryVault.jmonGetGroupQueryIds(jmonType, groupIds);
    }
    
/**
 * getActiveGroupIds() -- Retrieve array containing active group ids.
 * 
 * @return    String[]        -- array to hold set of active group ids.
 */
    String[] getActiveGroupIds() {
        // Snapshot taken under the set's lock. Writers must lock the same object for the copy to
        // be consistent.
        synchronized (_rtmonConfig._groupIds) {
            return _rtmonConfig._groupIds.toArray(new String[_rtmonConfig._groupIds.size()]);
        }
    }
    
/**
 * 
 * Get the current monitoring state.
 * 
 * @return    boolean
 */
    @Override
    boolean getMonitoringOn() {
        // Monitoring counts as on exactly while a thread is held. It is set by
        // startMonitoringHelper and cleared by stopMonitoring.
        if (_rtmonThreadJmon != null) {
            return true;
        }
        
        return false;
    }
    
    String getJconnUrl() {
        return _jconnUrl;
    }
    
/**
 * 
 * Get the current monitoring controller thread.
 * 
 * @return
 */
    @Override
    RtmonThreadJmon getThread() {
        return _rtmonThreadJmon;
    }
 
/**
 * 
 * Handles an exceptions
 * 
 * @param    exc
 * @param    className
 * @param    method
 * @param    errorType
 * 
 * @throws    InterruptedException
 */
    void handleChildException(Exception exc,
                              String className,
                              String method,
                              MonConnErrorType errorType) throws InterruptedException {
        String _method = "handleChildException: ";

        if (_log.logTraceIsActive()) {
            _log.logTrace(_class + _method + _connId);
        }

        // Interrupts are rethrown rather than recorded, so the calling thread can stop. Other
        // exceptions are logged and stored in metadata with their category.
        if (exc instanceof InterruptedException) {
            throw (InterruptedException) exc;
        }
        _log.logError(className + method + _connId + " caught exception (category " + errorType + "):", exc);
        _metadata.setExceptionInfo(exc, errorType);
    }
    
/**
 * 
 * Start a new JMON monitor child thread.
 * 
 * @param    immediate        true ==> start JMON monitor immediately.
 */
    @Override
    void startMonitoringHelper(boolean immediate) {
        // At most one thread per connection; a second start while one exists does nothing.
        if (_rtmonThreadJmon == null) {
            _rtmonThreadJmon = new RtmonThreadJmon(_rtmonEngine, this, _jmonType, immediate);
            _rtmonThreadJmon.setName("RtmonThreadJmon " + _connId);
            // A daemon thread does not keep the JVM alive on exit.
            _rtmonThreadJmon.setDaemon(true);
            _rtmonThreadJmon.start();
        }
    }
   
/**
 * 
 * Stop the current JMON monitor child thread.
 */
    @Override
    void stopMonitoring() {
        if (_rtmonThreadJmon != null) {
            _rtmonThreadJmon.shutdown();
            // Clearing the reference makes the connection read as off and lets a later start
            // create a fresh thread.
            _rtmonThreadJmon = null;
        }   
    }
}
