package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;

/**
 * Maps strings to ints, persisted in map tables.
 * Tables in the ibm_rtmon_metadata schema track domain maps of strings to ints, each with its own numbering.

 * This class populates and maintains contents of those maps by way of in-memory hashmaps which
 * delegate to the tables on demand only i.e. it's an on-demand cache. Entries are removed from the
 * in-memory maps only when deleted from the table via deleteString().
 *
 * java.util.HashMap is unsynchronized, so each map is accessed under its own lock.
 */
public class RtmonPersistMap {

	private static final String _class  = "RtmonPersistMap::";

	private static RtmonPersistMap _INSTANCE;		// singleton

	private IRtmonLog       _log;
	private RepoDbconnAbstract  _repoDbconn;

	private HashMap<Integer, String>[]   mapsIntToString;
	private HashMap<String, Integer>[]   mapsStringToInt;	// 1:1 inverse of mapsIntToString

	/**
	 * Private constructor.
	 * @param repoDbconn repo conn
	 * @param log        caller log
	 * @throws RtmonException, SQLException
	 */
	private RtmonPersistMap(RepoDbconnAbstract repoDbconn,
			IRtmonLog       log			) throws RtmonException, SQLException {
		_repoDbconn     = repoDbconn;
		_log            = log;
		initMaps(); }


	/**
	 * Deletes a single row in the specified map table.
	 * @param mt       map table
	 * @param stringId string to delete
	 * @throws RtmonException, SQLException
	 */
	public void deleteString(RtmonPersistMapType mt, String stringId) throws RtmonException, SQLException {
		final String _method = "deleteString: ";

		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method + stringId);

		Connection        connRepo            = null;
		PreparedStatement deleteStringStmt    = null;

		int               mtIdx               = mt.ordinal();

		try {
			// Looked up before the row is deleted, since afterwards the table could no longer
			// supply the int key to evict. An unmapped string yields 0.
			int intId = getInt(mt, stringId);	// to be removed from in-memory maps

			connRepo = _repoDbconn.getConnRepo();
			deleteStringStmt = connRepo.prepareStatement(mt.getDeleteStringSql());
			deleteStringStmt.setString(1, stringId);
			deleteStringStmt.executeUpdate();

			// Caches are evicted only after executeUpdate returns, so a failed delete leaves both
			// maps as they were.
			synchronized(mapsIntToString[mtIdx]) {
				mapsIntToString[mtIdx].remove(intId); }

			synchronized(mapsStringToInt[mtIdx]) {
				mapsStringToInt[mtIdx].remove(stringId); }
		} catch (RtmonException exc) {
			_log.logError(_class + _method + "caught RtmonException:", exc);
			throw exc;
		} catch (SQLException exc) {
			_log.logError(_class + _method + "caught SQLException:", exc);
			throw exc;
		} finally {
			if (deleteStringStmt != null) deleteStringStmt.close();
			if (connRepo         != null) connRepo.close();		// return conn to pool
		}
	}

	/**
	 * Singleton factory
	 * @param repoDbconn repo conn
	 * @param log        caller log
	 * @return singleton
	 * @throws RtmonException, SQLException
	 */
	public static synchronized RtmonPersistMap getInstance(RepoDbconnAbstract repoDbconn, IRtmonLog log) throws RtmonException, SQLException {
		// Only the first call's connection and log are used; later arguments are ignored once the
		// instance exists.
		if (_INSTANCE == null) _INSTANCE = new RtmonPersistMap(repoDbconn, log);
		return _INSTANCE;
	}

	/**
	 * Consults table for int value corresponding to given string id in specified map.
	 *
	 * In-memory caching occurs as a side-effect.
	 * This method is synchronized to work in tandem with setGetInt(), no other connection can grab an int while 1 conn is setting one.
	 * @param mt       map table
	 * @param stringId given string id
	 * @return int or 0 if a mapping doesn't exist in specified map table.
	 * @throws RtmonException, SQLException
	 */
	private synchronized int getIntFromTable(RtmonPersistMapType mt, String stringId) throws RtmonException, SQLException {
		final String _method = "getIntFromTable: ";

		// 0 marks "no mapping" for getInt, getString and setGetInt, so a stored int of 0 would
		// look like a missing row.
		int             intId     = 0;		// default
		int             mtIdx     = mt.ordinal();

		// Obtained outside the try so the finally closes only a connection that was actually
		// obtained.
		Connection connRepo = _repoDbconn.getConnRepo();
		PreparedStatement getIntStmt = null;
		try {
			getIntStmt = connRepo.prepareStatement(mt.getSelectIntSql());
			getIntStmt.setString(1, stringId);
			ResultSet rs = getIntStmt.executeQuery();
			// Only the first matching row is read; both caches get the pair so they stay inverse
			// to each other.
			if (rs.next()) {
				intId = rs.getInt(1);

				// Update caches
				synchronized(mapsIntToString[mtIdx]) {
					mapsIntToString[mtIdx].put(intId, stringId); }

				synchronized(mapsStringToInt[mtIdx]) {
					mapsStringToInt[mtIdx].put(stringId, intId); }
			}
			rs.close();
			getIntStmt.close();
		} finally {
			try {
				if (getIntStmt != null) getIntStmt.close(); }	// also closes its result set
			finally {
				connRepo.close(); } } // return conn to pool

		return intId;
	}

	/**
	 * Consults table for string id corresponding to given int in specified map.
	 *
	 * In-memory caching occurs as a side-effect.
	 * This method is synchronized to work in tandem with setGetInt(), no other connection can grab a string while 1 conn is setting one.
	 * @param mt       map table
	 * @param intId    unique int in given string map
	 * @return string or null if a mapping doesn't exist in specified map table.
	 * @throws RtmonException, SQLException
	 */
	private synchronized String getStringFromTable(RtmonPersistMapType mt, int intId) throws RtmonException, SQLException {
		final String _method = "getStringFromTable: ";

		int             mtIdx       = mt.ordinal();
		String          stringId    = null;		// default

		Connection connRepo = _repoDbconn.getConnRepo();
		PreparedStatement getStringStmt = null;
		try {
			getStringStmt = connRepo.prepareStatement(mt.getSelectStringSql());
			getStringStmt.setInt(1, intId);
			ResultSet rs = getStringStmt.executeQuery();
			// Same as getIntFromTable: the first row fills both maps with the pair.
			if (rs.next()) {
				stringId = rs.getString(1);

				// Update caches
				synchronized(mapsIntToString[mtIdx]) {
					mapsIntToString[mtIdx].put(intId, stringId); }

				synchronized(mapsStringToInt[mtIdx]) {
					mapsStringToInt[mtIdx].put(stringId, intId); }
			}
			rs.close();
			getStringStmt.close();
		} finally {
			try {
				if (getStringStmt != null) getStringStmt.close(); }	// also closes its result set
			finally {
				connRepo.close(); } } // return conn to pool

		return stringId;
	}

	/**
	 * Returns the int corresponding to the specified string.
	 *
	 * Consults in-memory cache first and falls back to table as necessary.
	 * In-memory caching occurs as a side-effect of fallback looukp where applicable.
	 * @param  mt       map table
	 * @param  stringId given string
	 * @return int or 0 if a mapping doesn't exist in specified map table.
	 * @throws RtmonException, SQLException
	 */
	public int getInt(RtmonPersistMapType mt, String stringId) throws RtmonException, SQLException {
		int     mtIdx = mt.ordinal();
		Integer intId;

		// Holds the lock only for the get, so the table fallback runs without blocking other
		// readers of this map.
		synchronized(mapsStringToInt[mtIdx]) {
			intId = mapsStringToInt[mtIdx].get(stringId); }

		if (intId != null) return intId;						// in-memory found
		else               return getIntFromTable(mt, stringId);
	}

	/**
	 * Returns array of Integer keys in map.
	 * Avoids exposure of internal data structure.
	 * @param mt       map table
	 * @return Integer array
	 */
	public Integer[] getInts(RtmonPersistMapType mt) {
		int mtIdx = mt.ordinal();
		Integer[] intIds;
		// The keys are copied under the lock, so callers get a snapshot and never iterate the live
		// map. Rows added to the table since startup appear only after a lookup has cached them.
		synchronized(mapsIntToString[mtIdx]) {
			Set<Integer> keys = mapsIntToString[mtIdx].keySet();
			intIds = keys.toArray(new Integer[keys.size()]); }
		return intIds;
	}

	/**
	 * Returns the string corresponding to the specified int.
	 *
	 * Consults in-memory cache first and falls back to table as necessary.
	 * In-memory caching occurs as a side-effect of fallback looukp where applicable.
	 * @param  mt       map table
	 * @param  intId    given int
	 * @return "--" for int 0, otherwise string or null if a mapping doesn't exist in specified map table.
	 * @throws RtmonException, SQLException
	 */
	public String getString(RtmonPersistMapType mt, int intId) throws RtmonException, SQLException {
		int     mtIdx = mt.ordinal();
		String  stringId;

		// 0 is the "no mapping" value, so it is answered without a cache or table lookup.
		if (intId == 0)
			return "--";

		synchronized(mapsIntToString[mtIdx]) {
			stringId = mapsIntToString[mtIdx].get(intId); }

		if (stringId != null) return stringId;
		else                  return getStringFromTable(mt, intId);
	}

	/**
	 * Returns the int corresponding to the specified string, or creates mapping to new int if none exists.
	 * @param  mt       map table
	 * @param  stringId given string
	 * @return int
	 * @throws RtmonException, SQLException
	 */
	public int setGetInt(RtmonPersistMapType mt, String stringId) throws RtmonException, SQLException {
		final String _method = "setGetInt: ";

		int intId = getInt(mt, stringId);	// check local map and table
		if (intId != 0)
			return intId;

		// Mapping doesn't exist, create one: INSERT ... this is soft sync not true locking, handle unique constraint errors accordingly
		synchronized(this) {
			Connection connRepo = _repoDbconn.getConnRepo();
			try {
				PreparedStatement insertStringStmt = connRepo.prepareStatement(mt.getInsertStringSql());
				insertStringStmt.setString(1, stringId);
				insertStringStmt.executeUpdate(); }
			catch (SQLException exc) {
				// A duplicate key (SQLCODE -803) means another thread or process inserted the
				// string first. That is not an error, because the re-read below picks up their
				// row.
				if (exc.getErrorCode() != -803) throw exc; }		// SQLException: DB2 SQL Error: SQLCODE=-803
														//	unique constraint violation may arise from concurrent or cross process INSERT attempts
			finally {
				connRepo.close(); }	// return conn to pool
		}

		// The insert leaves the int to the column default, so it is read back from the table,
		// which also caches it.
		return getInt(mt, stringId);	// update in-memory cache
	}

	/**
	 * Returns row count for specified table.
	 * It accesses the tables for row counts only, does not touch local in-memory caches.
	 * @param  mt map table
	 * @return row count
	 * @throws RtmonException, SQLException
	 */
	private synchronized int countMapRows(RtmonPersistMapType mt) throws RtmonException, SQLException {
		final String _method = "countMapRows: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);

		int             count = 0;

		Connection connRepo = _repoDbconn.getConnRepo();
		try {
			Statement stmt = connRepo.createStatement();
			ResultSet rs = stmt.executeQuery("select count(1) from ibm_rtmon_metadata.rtmon_map_" + mt.getName());
			if (rs.next()) count = rs.getInt(1);
			rs.close();
			stmt.close();
		} finally {
			connRepo.close(); } // return conn to pool

		return count; }


	/**
	 * Initializes in-memory caches with ID maps.
	 * This method is synchronized to work in tandem with setGetInt(), no other conn can grab an int while 1 conn is setting one.
	 * @throws RtmonException, SQLException
	 */
	private synchronized void initMaps() throws RtmonException, SQLException {
		final String _method = "initMaps: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);

		// With 2.0 a map grows only after holding twice its capacity in entries.
		final float				LOAD_FACTOR			= (float)2.0;									// performance vs space tradeoff
																										// larger: low collision, higher perf, more memory
																										// smaller: higher collision, lower perf, less memory
		final int               NUM_MT              = RtmonPersistMapType.values().length;			// map tables

		int                     entries;									// initial hashmap entries
		int                     intId;
		String                  stringId;
		ResultSet               rs;
		Statement               stmt;

		// Java cannot create arrays of a generic type, so raw HashMap arrays are used. They are
		// indexed by enum ordinal.
		mapsIntToString = new HashMap[NUM_MT];
		mapsStringToInt = new HashMap[NUM_MT];

		Connection connRepo = _repoDbconn.getConnRepo();
		try {
			stmt = connRepo.createStatement();
			for (RtmonPersistMapType mt : RtmonPersistMapType.values()) {
				int mtIdx = mt.ordinal();
				// The row count only sizes the maps. countMapRows re-enters this object's lock and
				// uses a second connection.
				entries = countMapRows(mt);
				// For example, 100 rows give a capacity of 16 + 100/2 = 66. HashMap rounds that up
				// to 128, which holds 256 entries before growing.
				mapsIntToString[mtIdx] = new HashMap<Integer, String>((int) (16 + (entries / LOAD_FACTOR)), LOAD_FACTOR);
				mapsStringToInt[mtIdx] = new HashMap<String, Integer>((int) (16 + (entries / LOAD_FACTOR)), LOAD_FACTOR);
				rs = stmt.executeQuery("select * from ibm_rtmon_metadata.rtmon_map_" + mt.getName());

				while (rs.next()) {
					// Relies on column order: column 1 is the int, column 2 the string, matching
					// "values (default, ?)" in the enum.
					intId    = rs.getInt(1);
					stringId = rs.getString(2);

					synchronized(mapsIntToString[mtIdx]) {
						mapsIntToString[mtIdx].put(intId, stringId); }

					synchronized(mapsStringToInt[mtIdx]) {
						mapsStringToInt[mtIdx].put(stringId, intId); }
				}
				rs.close();
			}
			stmt.close();
		} catch (RtmonException exc) {
			_log.logError(_class + _method + "caught RtmonException:", exc);
			throw exc;
		} catch (SQLException exc) {
			_log.logError(_class + _method + "caught SQLException:", exc);
			throw exc;
		} finally {
			connRepo.close(); } // return conn to pool

	}

}
