/*
 * Checked exception holding a numeric error code and the arguments describing the failure, with
 * the nested exception, possibly null, as its cause. The constructor is package-private, so only
 * this package creates it.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

public class PropertyException extends Exception {

	private static final long serialVersionUID = -1244119836601630689L;
	private final int errorCode;
    private final Object[] arguments;

    PropertyException(int errorCode, Exception nestedException, Object... arguments) {
    	super(nestedException);
    	this.errorCode = errorCode;
    	this.arguments = arguments;
    }	

    public int getErrorCode() {
        return errorCode;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
