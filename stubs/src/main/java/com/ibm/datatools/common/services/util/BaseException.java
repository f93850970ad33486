/*
 * Stand-in for the web console's service exception: a message and the console's error code
 * (for instance "3500" while a scheduled blackout keeps a database closed).
 */
package com.ibm.datatools.common.services.util;

public class BaseException extends Exception {
    private final String errCode;

    public BaseException(String errCode, String message, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
