/*
 * Runs one subscriber callback on its own thread. run logs a trace entry when trace logging is
 * active, then passes the connection id to handleMonNotify, using the subscriber, id and log fixed
 * at construction.
 */
package com.ibm.datatools.rtmon.engine;

/**
 * A helper class for notification of metrics collection
 */

public class RtmonNotifyThread extends Thread
{
    private static final String _class = "RtmonNotifyThread::";
    private IRtmonNotify _subscriber;
    private String _dbconnId;
    private IRtmonLog _log;
    
    /**
    Ctor
    */
    RtmonNotifyThread(String dbconnId, IRtmonNotify subscriber, IRtmonLog log)
    {
        _dbconnId = dbconnId;
        _subscriber = subscriber;
        _log = log;
    }

    /**
     * Notify the subscriber
     */
    public void run()
    {
        String _method = "run: ";

        if ( _log.logTraceIsActive() )
        	_log.logTrace(_class+_method + _dbconnId); 
        
        _subscriber.handleMonNotify(_dbconnId);
    }
}
