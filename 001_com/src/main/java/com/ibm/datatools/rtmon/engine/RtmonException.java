package com.ibm.datatools.rtmon.engine;

/**
 * An RtmonException indicates that an error condition occurred
 */

public class RtmonException extends Exception {
    private static final long serialVersionUID = -7129577079466620771L;

    public RtmonException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying cause so its stack trace is reported with this exception.
     */
    public RtmonException(String msg, Throwable th) {
        super(msg, th);
    }    
}
