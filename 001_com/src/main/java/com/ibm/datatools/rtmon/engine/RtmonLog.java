package com.ibm.datatools.rtmon.engine;

import java.util.Date;

/**
 * A helper class for logging messages and stack traces to System.out
 */
public class RtmonLog implements IRtmonLog {
    /**
     * Levels are ordered, and a message is written when the current level is at least its own
     * level. The gaps let callers use in-between values; for example, level 7 enables info but not
     * debug.
     */
    public static final int LOG_OFF = 0;   // turn off logging
    public static final int LOG_FATAL = 1; // fatal error
    public static final int LOG_ERROR = 2;
    public static final int LOG_SEVERE = 3;
    public static final int LOG_WARNING = 4;
    public static final int LOG_INFO = 6;
    public static final int LOG_DEBUG = 9;
    public static final int LOG_TRACE = 13;
    public static final int LOG_ALL = 17; // log all
 
    /**
     * With the default INFO level, fatal through info messages are written and debug and trace
     * messages are not.
     */
    int _logLevel = LOG_INFO; // current level of logging

    /**
     * Log a fatal message
     * @param msg the message
     */
    public void logFatal(String msg) {
       // LOG_OFF (0) suppresses even fatal messages, because 0 < 1.
       if (_logLevel >= LOG_FATAL)
           System.out.println("Rtmon" + "  " + new Date() + " FATAL   " + msg);
    }
    /**
     * Log a fatal message with associated exception
     * @param msg the message 
     * @param t the exception
     */
    public void logFatal(String msg, Throwable t) {
       if (_logLevel >= LOG_FATAL) {
             System.out.println("Rtmon" + "  " + new Date() + " FATAL   " + msg);
             // printStackTrace() writes to System.err while the message goes to System.out, so the
             // two may interleave with other output.
             t.printStackTrace();
       }
    }
    /**
     * Log an error message
     * @param msg the message 
     */
    public void logError(String msg) {
       if (_logLevel >= LOG_ERROR)
           System.out.println("Rtmon" + "  " + new Date() + " ERROR   " + msg);
    }
    /**
     * Log an error message with associated exception
     * @param msg the message 
     * @param t the exception
     */
    public void logError(String msg, Throwable t) {
       if (_logLevel >= LOG_ERROR) {
           System.out.println("Rtmon" + "  " + new Date() + " ERROR   " + msg);
           t.printStackTrace();
       }        
    }
    /**
     * Log a severe message
     * @param msg the message 
     */
    public void logSevere(String msg) {
       if (_logLevel >= LOG_SEVERE)
           System.out.println("Rtmon" + "  " + new Date() + " SEVERE   " + msg);
    }
    public void logSevere(String msg, Throwable t) {
       if (_logLevel >= LOG_SEVERE) {
           System.out.println("Rtmon" + "  " + new Date() + " SEVERE   " + msg);
           t.printStackTrace();
       }
    }
    public void logWarning(String msg) {
       if (_logLevel >= LOG_WARNING)
           System.out.println("Rtmon" + "  " + new Date() + " WARNING " + msg);
    }
    public void logInfo(String msg) {
       if (_logLevel >= LOG_INFO)
           System.out.println("Rtmon" + "  " + new Date() + " INFO    " + msg);
    }
    /**
     * Log a debug message
     * @param msg the message 
     */
    public void logDebug(String msg) {
       if (_logLevel >= LOG_DEBUG)
    	   System.out.println("Rtmon" + "  " + new Date() + " DEBUG   " + msg);
    }
    /**
     * Log a trace message
     * @param msg the message 
     */
    public void logTrace(String msg) {
       if (_logLevel >= LOG_TRACE)
    	   System.out.println("Rtmon" + "  " + new Date() + " TRACE   " + msg);
    }
    /**
     * The IsActive checks let callers skip building message strings that would not be written.
     */
    public boolean logFatalIsActive() {
    	if (_logLevel >= LOG_FATAL)
    		return true;
    	else
    		return false;
    }
    public boolean logErrorIsActive() {
    	if (_logLevel >= LOG_ERROR)
    		return true;
    	else
    		return false;
    }
    public boolean logSevereIsActive() {
    	if (_logLevel >= LOG_SEVERE)
    		return true;
    	else
    		return false;
    }
    public boolean logWarningIsActive() {
       if (_logLevel >= LOG_WARNING)
           return true;
       else
           return false;
    }
    public boolean logInfoIsActive() {
    	if (_logLevel >= LOG_INFO)
    		return true;
    	else
    		return false;
    }
    public boolean logDebugIsActive() {
    	if (_logLevel >= LOG_DEBUG)
    		return true;
    	else 
    		return false;
    }
    public boolean logTraceIsActive() {
    	if (_logLevel >= LOG_TRACE)
    		return true;
    	else 
    		return false;
    }

    public void close() {
        // n/a (do nothing), using stdout
    }
    /**
     * The level is not range checked. A negative value silences everything, and any value of 17 or
     * above behaves like LOG_ALL.
     */
    public void setCurrentLogLevel(int logLevel) {
        _logLevel = logLevel;
    }
    
    public int getCurrentLogLevel() {
    	return _logLevel;
    }
}
