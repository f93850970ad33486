package com.ibm.datatools.rtmon.engine;

/**
 * Static compile time mapping of string domains with related SQL for querying and manipulation.
 * One-to-One correspondence with map tables in ibm_rtmon_metadata.
 */
public enum RtmonPersistMapType {
	/**
	 * The ordinal indexes the cache arrays, and the name forms the table name rtmon_map_<name> and
	 * the column prefixes.
	 */
	MT_COL("col"),				// column name
	MT_DBCONN("dbconn"),		// database connection
	MT_QUERY("query"),			// query text
	MT_STMT_TYPE("stmt_type"),	// statement type
	MT_SUBSET("subset"),		// subset name
	MT_UBASE("ubase");			// utility base name

	private final String _mapName;
	private final String _deleteStringSql;
	private final String _insertStringSql;
	private final String _selectIntSql;
	private final String _selectStringSql;

	/**
	 * Private constructor.
	 * @param mapName domain name of map
	 */
	private RtmonPersistMapType(String mapName) {
		_mapName        = mapName;
		// The <name>_id column holds the string and <name>_int holds the int. MT_COL gives "delete
		// from ibm_rtmon_metadata.rtmon_map_col where col_id = ?".
		_deleteStringSql = "delete from ibm_rtmon_metadata.rtmon_map_" + _mapName + " where " + _mapName + "_id = ?";
		_insertStringSql = "insert into ibm_rtmon_metadata.rtmon_map_" + _mapName + " values (default, ?)";
		_selectIntSql = "select " + mapName + "_int from ibm_rtmon_metadata.rtmon_map_" + mapName + " where " + mapName + "_id = ?";
		_selectStringSql = "select " + mapName + "_id from ibm_rtmon_metadata.rtmon_map_" + mapName + " where " + mapName + "_int = ?";
	}
	public String getDeleteStringSql() { return _deleteStringSql; }
	public String getInsertStringSql() { return _insertStringSql; }
	public String getName() { return _mapName; }
	public String getSelectIntSql() { return _selectIntSql; }
	public String getSelectStringSql() { return _selectStringSql; }

}
