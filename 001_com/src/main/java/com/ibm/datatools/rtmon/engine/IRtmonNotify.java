package com.ibm.datatools.rtmon.engine;

/**
 * Interface to allow RTMon log and alert info to monitor.
 * 
 */
public interface IRtmonNotify {
    /**
     * Receives one message string carrying log or alert information.
     */
    void handleMonNotify(String msg);
}
