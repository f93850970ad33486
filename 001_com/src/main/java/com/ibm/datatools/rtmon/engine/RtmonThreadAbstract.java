package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Parent of top-level segregated concurrent monitoring access threads.
 */
public abstract class RtmonThreadAbstract extends Thread {

	/**
	 * Continuous monitoring.
	 *
	 * @param dbtSubsetConn    the collection connection to use
	 * @param rtmArgs          monitoring flag
	 * @return                 monData

	 * @throws RtmonException
	 * @throws SQLException
	 */
	abstract MonDataDbconn doMonBackground(Connection          dbtSubsetConn,
												boolean             rtmArgs			  	) throws RtmonException, SQLException;

	/**
	 * Foreground monitoring.
	 *
	 * @param rs               monitoring type
	 * @param moParms          monitoring parameters
	 * @return                 monData
	 * @throws RtmonException
	 * @throws SQLException
	 */
	abstract MonDataDbconn doMonForeground(MonType             rs,
			 										String[]            moParms							) throws RtmonException, SQLException;

	/**
     * Programmatic access
     * @param mqsStmt statement text
     * @param params  statement parameters
     * @return MonQueryResult
     * @throws RtmonException, SQLException
     */
    abstract MonQueryResult doMonPrammed(String mqsStmt, Object[] params						) throws RtmonException, SQLException;
}
