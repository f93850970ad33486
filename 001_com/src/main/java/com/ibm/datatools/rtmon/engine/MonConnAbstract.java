/*
 * Base for monitored connections. It holds the connection id, its metadata and a per-connection
 * RtmonConfig whose timing and retention values are read and set through package-level accessors.
 * Subclasses supply the monitor thread and the start and stop logic.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.SQLException;

public abstract class MonConnAbstract {

    /**
     * Set by subclass constructors, along with _metadata.
     */
    String              _connId;
    MonConnMetadata     _metadata;

    /**
     * Created per instance, and the setters below change only this connection's settings.
     */
    final RtmonConfig   _rtmonConfig = new RtmonConfig();

    abstract boolean getMonitoringOn();
    abstract RtmonThreadAbstract getThread();
    abstract void startMonitoringHelper(boolean immediate);
    abstract void stopMonitoring() throws InterruptedException, RtmonException, SQLException;
    public RtmonConfig getConfig() {
        return _rtmonConfig;
    }

    String getConnId() {
        return _connId;
    }
    int getMaxLogicalQueueLength() {
        // Integer division of cache width by cycle time. For example, a width of 60000 ms and a
        // cycle of 5000 ms give 12, and a width below one cycle gives 0, which is raised to 1. A
        // cycle time of 0 throws ArithmeticException.
        return (int)Math.max(1, _rtmonConfig._monCacheWidthMs / _rtmonConfig._monCycleTimeMs);
    }
    MonConnMetadata getMetadata() {
        return _metadata;
    }
    long getMonCycleTimeMs() {
        return _rtmonConfig._monCycleTimeMs;
    }
    long getRepoPersistCycleTimeMs() {
        return _rtmonConfig._repoPersistCycleTimeMs;
    }
    boolean getRepoPersistEnabled() {
        return _rtmonConfig._repoPersistEnabled;
    }
    long getRepoPruningBlackoutMs() {
        return _rtmonConfig._repoPruningBlackoutMs;
    }
    long getRepoRetentionMs() {
        return _rtmonConfig._repoRetentionMs;
    }
    void setMonCacheWidthMs(long monCacheWidthMs) {
        _rtmonConfig._monCacheWidthMs = monCacheWidthMs;

    }
    void setMonCycleTimeMs(long monCycleTimeMs) {
        _rtmonConfig._monCycleTimeMs = monCycleTimeMs;
    }
    void setRepoPersistCycleTimeMs(long repoPersistCycleTimeMs) {
        _rtmonConfig._repoPersistCycleTimeMs = repoPersistCycleTimeMs;
    }
    void setRepoPruningBlackoutMs(long repoPruningBlackoutMs) {
        _rtmonConfig._repoPruningBlackoutMs = repoPruningBlackoutMs;
    }
    void setRepoRetentionMs(long repoRetentionMs) {
        _rtmonConfig._repoRetentionMs = repoRetentionMs;
    }
    /**
     * Delayed and immediate starts differ only in the flag passed to the subclass helper.
     */
    void startMonitoring() {
        startMonitoringHelper(false);
    }
    void startMonitoringImmediate() {
        startMonitoringHelper(true);
    }
}
