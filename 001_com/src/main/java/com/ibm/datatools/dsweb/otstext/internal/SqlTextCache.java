/*
 * Caches statement text per ExecId in a static map that both lookup methods share. Each lookup
 * reads the map first. Only on a miss does it open one connection from TxtConn's static settings
 * and fetch the text through getSqlTextHelper, which also stores it in the map. It then closes the
 * connection and calls checkPurgeCache, which runs at most once per purge interval and drops
 * entries whose lastAccess is older than the element lifetime.
 */
package com.ibm.datatools.dsweb.otstext.internal;

import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.rtmon.engine.ExecId;
import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SqlTextCache {
	
	/**
	 * lastAccess holds the epoch millis at which the text was fetched; -1 means it was never set.
	 */
	private static class CacheElem {
		String sqlText = null;
		long lastAccess = -1;
	}
	
	/**
	 * Lookups depend on ExecId's equals and hashCode; 128 is only the initial capacity, and only
	 * the purge removes entries.
	 */
	private static Map<ExecId, CacheElem> _stmtCache = new HashMap<ExecId, CacheElem>(128);

	/**
	 * Returns an array parallel to eids; a slot stays null when no row is found, the id prints as
	 * "null", or the query fails.
	 */
	public static String[] getSqlTexts(ExecId[] eids)
	{
		Connection con;
		String[] sqlTexts = new String[eids.length];
		int cacheHits = 0;
		int cacheMisses = 0;
		
		// get cache info
		CacheElem elem;
		// This pass fills only cache hits, so the later pass can spot misses by their null slots.
		for (int eid = 0; eid < eids.length; ++eid) {
			elem = null;
			elem = _stmtCache.get(eids[eid]);
			if (elem != null) {  // cache hit
				sqlTexts[eid] = elem.sqlText;
				++cacheHits;
			} else {  // cache miss
				++cacheMisses;
			}
		}

		// get sql text for unresolved executables
		if (cacheMisses > 0 ) {
			con = null;
			try {
				// Type 4 connects with host, port and credentials; any other type connects by
				// database name alone.
				if (TxtConn.driverType == 4) {
					con = DriverManager.getConnection(TxtConn.getDbUrl(), TxtConn.userId, TxtConn.userPw);	
				} else {
					con = DriverManager.getConnection(TxtConn.getDbUrl());
				}

				// One connection serves all misses; an SQLException ends the loop and leaves the
				// remaining slots null.
				for (int eid = 0; eid < eids.length; ++eid) {
					if (sqlTexts[eid] == null) sqlTexts[eid] = getSqlTextHelper(con, eids[eid]);
				}
			}
			catch (SQLException sqle) {
				TxtMain.logMsg ("Error retrieving SQL Text from package cache: "+sqle.getMessage());
				// DB2 exceptions carry an SQLCA whose SQL code and message tokens are logged along
				// with the message.
				if (sqle instanceof DB2Diagnosable) {
					DB2Diagnosable diagnosable = (DB2Diagnosable) sqle;
					DB2Sqlca sqlca = diagnosable.getSqlca();
					if (sqlca != null) {
						int sqlCode = sqlca.getSqlCode();
						TxtMain.logMsg ("SQL Error code: " + sqlCode + " " + sqlca.getSqlErrmc());
					}
				}
				TxtMain.logOrPrintStack(sqle);
			} finally {
				try {
					if (con != null)
					  con.close();
				} catch(SQLException sqle) {
					//log the close failure so it does not mask an exception from the try-block
					TxtMain.logMsg("Could not close connection opened for retrieving SQL text from pkg cache: "+sqle.getMessage());
					TxtMain.logOrPrintStack(sqle);
				 
				}

			}
		}
		
		if (TxtMain.getDebugRefreshTime()) {
			TxtMain.logMsg("Stmt Cache Hits:   "+cacheHits);
			TxtMain.logMsg("Stmt Cache Misses: "+cacheMisses);
			TxtMain.logMsg("Stmt Cache size:   "+_stmtCache.size());
		}
		
		// Purge Cache, if necessary.
		checkPurgeCache();

		// return the SQL texts
		return sqlTexts;
	}
	/**
	 * Same flow as getSqlTexts for a single id, so each counter ends at 0 or 1.
	 */
	public static String getSingleSqlText(ExecId eid)
	{
		Connection con;
		String sqlText = null;
		int cacheHits = 0;
		int cacheMisses = 0;
		
		// get cache info
		CacheElem elem = null;
			elem = null;
			elem = _stmtCache.get(eid);
			if (elem != null) {  // cache hit
				sqlText = elem.sqlText;
				++cacheHits;
			} else {  // cache miss
				++cacheMisses;
			}
		

		// get sql text for unresolved executables
		if (cacheMisses > 0 ) {
			con = null;
			try {
				if (TxtConn.driverType == 4) {
					con = DriverManager.getConnection(TxtConn.getDbUrl(), TxtConn.userId, TxtConn.userPw);	
				} else {
					con = DriverManager.getConnection(TxtConn.getDbUrl());
				}
			 
					if (sqlText == null) sqlText = getSqlTextHelper(con, eid);
				 
			}
			catch (SQLException sqle) {
				TxtMain.logMsg ("Error retrieving SQL Text from package cache: "+sqle.getMessage());
				TxtMain.logOrPrintStack(sqle);
			} finally {
				try {
					if (con != null)
					  con.close();
				} catch(SQLException sqle) {
					//log the close failure so it does not mask an exception from the try-block
					TxtMain.logMsg("Could not close connection opened for retrieving SQL text from pkg cache: "+sqle.getMessage());
					TxtMain.logOrPrintStack(sqle);
				 
				}

			}
		}
		
		if (TxtMain.getDebugRefreshTime()) {
			TxtMain.logMsg("Stmt Cache Hits:   "+cacheHits);
			TxtMain.logMsg("Stmt Cache Misses: "+cacheMisses);
			TxtMain.logMsg("Stmt Cache size:   "+_stmtCache.size());
		}
		
		// Purge Cache, if necessary.
		checkPurgeCache();

		// return the SQL text
		return sqlText;
	}
	/**
	 * The parameter binds the executable id, and at most one matching row is read.
	 */
	private static String _odSqlText =
		"with unicode_fix(x) as (select null from sysibm.sysdummy1) " +
		"select stmt_text from table(mon_get_pkg_cache_stmt(null, ?, null, -2)) " +
		"fetch first 1 row only";

	private static String getSqlTextHelper(Connection con, ExecId eid) throws SQLException
	{
		CacheElem elem = null;
		// An id whose string form is "null" skips the query and is not cached.
		if(eid.toString().equalsIgnoreCase("null"))
			return null;
		PreparedStatement stmt = con.prepareStatement(_odSqlText);
		try {
			stmt.setObject(1, eid._execId);
			ResultSet rs = stmt.executeQuery();
			try {
				if (rs.next()) {
					elem = new CacheElem();
					elem.sqlText = rs.getString(1);
					// Only found rows are cached, so a statement that is not found is queried
					// again on the next call.
					_stmtCache.put(eid, elem);
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}

		if (elem != null) {
			// lastAccess is stamped only here and not on cache hits, so an entry ages from its
			// fetch time even if it has been read since.
			elem.lastAccess = System.currentTimeMillis();
			return elem.sqlText;
		}
		return null;
	}

	private static long _lastPurgeTime = System.currentTimeMillis();
	private static final long _purgeInterval = 300000l; // 5 minutes
	private static final long _cacheElemLifeTime = 600000l; // 10 minutes
	
	private static void checkPurgeCache() {
		long now = System.currentTimeMillis();
		int cacheDeletes = 0;

		// Example: 120000 ms after the last purge, the log reads 300 - 120 = 180 seconds and the
		// method returns.
		if (now - _lastPurgeTime < _purgeInterval) {
			if (TxtMain.getDebugRefreshTime()) {
				TxtMain.logMsg((_purgeInterval / 1000l - (now - _lastPurgeTime) / 1000l) + " seconds until next StmtTextCache purge");
			}

			return;
		}

		// Removing through the iterator avoids a ConcurrentModificationException during the scan.
		Iterator<Map.Entry<ExecId, CacheElem>> it = _stmtCache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ExecId, CacheElem> entry = it.next();
			CacheElem ce = entry.getValue();	
			// An entry fetched at time t is removed by the first purge that runs after t + 600000
			// ms.
			if (ce.lastAccess < now - _cacheElemLifeTime) {
				it.remove();
				++cacheDeletes;
			}
		}
		if (TxtMain.getDebugRefreshTime()) {
			TxtMain.logMsg("Stmt Cache deletes:"+cacheDeletes);
		}
		// The purge timestamp advances only after a full scan.
		_lastPurgeTime = now;
	}
}
