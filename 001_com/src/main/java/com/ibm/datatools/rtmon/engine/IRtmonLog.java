/*
 * Contract for leveled logging in the monitoring engine. Each message level from fatal to trace
 * has a write method and a matching IsActive check, so callers can skip building costly trace
 * text, plus an integer level that can be set and read.
 */
package com.ibm.datatools.rtmon.engine;

public interface IRtmonLog {
    void logFatal(String msg);
    
    void logFatal(String msg, Throwable exc);

    void logError(String through);
    
    void logError(String msg, Throwable exc);

    void logSevere(String msg);
    
    void logSevere(String msg, Throwable exc);

    void logWarning(String msg);

    void logInfo(String msg);

    void logDebug(String msg);

    void logTrace(String msg);

    void close();

    void setCurrentLogLevel(int oldLevel);
    
    int getCurrentLogLevel();
    
    boolean logFatalIsActive();
    
    boolean logErrorIsActive();
    
    boolean logSevereIsActive();
    
    boolean logWarningIsActive();
    
    boolean logInfoIsActive();
    
    boolean logDebugIsActive();
    
    boolean logTraceIsActive();
}
