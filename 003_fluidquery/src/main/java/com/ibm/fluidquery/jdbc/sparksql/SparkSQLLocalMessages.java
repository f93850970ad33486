/*
 * Names the numeric message codes 7000 to 7019 as constants, each equal to its own number, in a
 * subclass of BaseLocalMessages. The class holds only these twenty static values and a footprint
 * string, with no methods of its own.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseLocalMessages;

public class SparkSQLLocalMessages extends BaseLocalMessages{
	private static String footprint = "$Revision$";


	final public static int MESSAGE_7000 = 7000;
	final public static int MESSAGE_7001 = 7001;
	/**
	 * SparkSQLColumn passes the literal 7002 to createException, with the column number as its
	 * only argument, when it rejects a column type.
	 */
	final public static int MESSAGE_7002 = 7002;		
	final public static int MESSAGE_7003 = 7003;
	final public static int MESSAGE_7004 = 7004;
	final public static int MESSAGE_7005 = 7005; 	
	final public static int MESSAGE_7006 = 7006;
	final public static int MESSAGE_7007 = 7007;
	final public static int MESSAGE_7008 = 7008;
	final public static int MESSAGE_7009 = 7009;
	final public static int MESSAGE_7010 = 7010;	
	final public static int MESSAGE_7011 =7011;
	final public static int MESSAGE_7012 =7012;
	final public static int MESSAGE_7013 =7013;
	final public static int MESSAGE_7014 = 7014;	
	final public static int MESSAGE_7015 = 7015;
	final public static int MESSAGE_7016 =7016;
	final public static int MESSAGE_7017 =7017;
	
	final public static int MESSAGE_7018 = 7018;
	
	final public static int MESSAGE_7019 = 7019;

}
