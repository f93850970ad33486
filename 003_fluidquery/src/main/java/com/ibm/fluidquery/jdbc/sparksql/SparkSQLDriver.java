package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;

/**
 * The static block registers an instance when the class loads. main reports a failure only by
 * printing its message.
 */
public class SparkSQLDriver extends BaseDriver {

    /**
     * Static footprint String constant.
     */
    private static String footprint = "$Revision$";

    static {
	    // Register this driver.
	    registerDriver(new SparkSQLDriver());
    }
    
    /**
     * Entry point when run as a program.
     */
    public static void main(String[] args) {
		try {
		    runPortal(new SparkSQLDriver(), args);
	    
        } catch (Exception e) {
		    System.err.println(e.getMessage());
		}
    }

}
