/*
 * Declares the numeric error codes 7000 through 7031 as int constants, each equal to the number in
 * its name, and inherits message handling from BaseLocalMessages. Callers pass these constants to
 * the connection's exception factory, as ScramAuthentication does with ErrorCode7030.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseLocalMessages;

public class PgErrorMessages extends BaseLocalMessages {
	
	public PgErrorMessages(){ }
	
	/**
	 * The codes run without gaps, so a new constant would follow on from 7031.
	 */
	public static final int ErrorCode7000 = 7000;
	public static final int ErrorCode7001 = 7001;
	public static final int ErrorCode7002 = 7002;
	public static final int ErrorCode7003 = 7003;
	public static final int ErrorCode7004 = 7004;
	public static final int ErrorCode7005 = 7005;
	public static final int ErrorCode7006 = 7006;
	public static final int ErrorCode7007 = 7007;
	public static final int ErrorCode7008 = 7008;
	public static final int ErrorCode7009 = 7009;
	public static final int ErrorCode7010 = 7010;
	public static final int ErrorCode7011 = 7011;
	public static final int ErrorCode7012 = 7012;
	public static final int ErrorCode7013 = 7013;
	public static final int ErrorCode7014 = 7014;
	public static final int ErrorCode7015 = 7015;
	public static final int ErrorCode7016 = 7016;
	public static final int ErrorCode7017 = 7017;
	public static final int ErrorCode7018 = 7018;
	public static final int ErrorCode7019 = 7019;
	public static final int ErrorCode7020 = 7020;
	public static final int ErrorCode7021 = 7021;
	public static final int ErrorCode7022 = 7022;
	public static final int ErrorCode7023 = 7023;
	public static final int ErrorCode7024 = 7024;
	public static final int ErrorCode7025 = 7025;
	public static final int ErrorCode7026 = 7026;
	public static final int ErrorCode7027 = 7027;
	public static final int ErrorCode7028 = 7028;
	public static final int ErrorCode7029 = 7029;
	/**
	 * Raised by ScramAuthentication.startAuthentication when the connection is not plain Postgres.
	 */
	public static final int ErrorCode7030 = 7030; 
	public static final int ErrorCode7031 = 7031;
	
}
