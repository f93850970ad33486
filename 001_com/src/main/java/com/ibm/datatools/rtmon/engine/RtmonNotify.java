package com.ibm.datatools.rtmon.engine;

/**
 * A helper class for notification of metrics collection;
 */

public class RtmonNotify
{
    private static final String _class = "RtmonNotify::";
    private IRtmonNotify _subscriber;
    private String _dbconnId;
    private IRtmonLog _log;
    private RtmonNotifyThread _notifyThread = null;
    
    /**
    Ctor
    */
    RtmonNotify(String dbconnId, IRtmonNotify subscriber, IRtmonLog log)
    {
        _dbconnId = dbconnId;
        _subscriber = subscriber;
        _log = log;
    }
    
    /**
     * Get the subscriber callback object
     * @return an IRtmonNotify object representing the callback object
     */
    IRtmonNotify getSubscriber() {
        return _subscriber;
    }

    /**
     * Notify the subscriber asynchronously.
     */
    void notifySubscriber()
    {
        String _method = "notifySubscriber: ";

        if ( _log.logTraceIsActive() )
        	_log.logTrace(_class+_method); 
        
        // skip this notification if the prior one is still running
        if ( _notifyThread != null )
        {
        	Thread.State threadState = _notifyThread.getState();
        	if (threadState != Thread.State.TERMINATED) {
        	    _log.logWarning(_class+_method + _dbconnId + " mon subscriber notification skipped: prior one still running;" +
        	            " thread state = " + threadState);
        		return;
        	}
        }

        // issue the callback asynchronously
        _notifyThread = 
            new RtmonNotifyThread(_dbconnId, _subscriber, _log);
        _notifyThread.setName("RtmonNotifyThread " + _dbconnId);
        // As a daemon, a pending callback does not keep the JVM from exiting.
        _notifyThread.setDaemon(true);
        _notifyThread.start();
    }
}
