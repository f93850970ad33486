package com.ibm.datatools.rtmon.engine;

/**
 * Store the result metrics for one Query.
 */
public class QueryResult {
    
    // instance variables
    private Object[][] _data;  // d[row][col] (not Sorted)
    private MonQueryAbstract _monQuery;
    private long _timestampMs;
    /**
     * This stays null until setDbconnMetadata is called.
     */
    private MonConnMetadata _dbconnMetadata; 
    
    /**
     * Query result constructor.
     */
    public QueryResult(long timestampMs, MonQueryAbstract monQuery) { 
        _monQuery = monQuery;
        _timestampMs = timestampMs;
    }
    
    /**
     * @return the ids for the monitoring query columns
     */
    public String[] getColIds() {
        return _monQuery.getColIds();
    }
    
    /**
     * @return the ids for the monitoring query columns including post delta columns
     */
    public String[] getExtendedColIds() {
        return _monQuery.getExtendedColIds();
    }
    
    /**
     * @return the column index from the column id
     */
    public int getColIndex(String colId) {
    	String[] colIds = _monQuery.getColIds();
		// This matches only pre-delta ids, exactly and case-sensitively, and returns -1 when
		// nothing matches.
		for (int col = 0; col < colIds.length; col++) {
			if (colIds[col].equals(colId)) {
				return col;
			}
		}
    	return -1;
    }
    
    /**
     * @return the column index from the column id in the list of columns including post delta columns. 
     */
    public int getExtendedColIndex(String colId) {
    	// getExtendedColIds upper-cases post-delta ids, so colId must be upper case to match them.
    	String[] colIds = _monQuery.getExtendedColIds();
		for (int col = 0; col < colIds.length; col++) {
			if (colIds[col].equals(colId)) {
				return col;
			}
		}
    	return -1;
    }           
    
    /**
     * @return an array of strings containing the query column role abbreviations in the order corresponding to the columns
     */
    public String[] getColRoleAbbrs() {
        return _monQuery.getColRoleAbbrs();
    }
    
    /**
     * @return an array of strings containing the query column role abbreviations, including post delta columns, in the order corresponding to the columns
     */
    public String[] getExtendedColRoleAbbrs() {
        return _monQuery.getExtendedColRoleAbbrs();
    }
    
    /**
     * @return a two-dimensional query result set [rows][columns]
     */
    public Object[][] getData() {
        // This is null until setData is called. The rows are not sorted by ROW_ID.
        return _data;
    }
    
    /**
     * @return the MonConnMetadata instance for this dbconn 
     */
    public MonConnMetadata getDbconnMetadata() {
        return _dbconnMetadata;
    }
    
    /**
     * @return the MonQuery instance for this QueryResult
     */
    public MonQueryAbstract getMonQuery() {
        return _monQuery;
    }
    
    /**
     * @return the number of columns in this response
     */
    public int getNumCols() {
        String[] colIds = _monQuery.getColIds();
        // For LUW queries the ids are set only once a result set arrives, so the count is 0 before
        // then.
        if (colIds != null){
        return colIds.length;
        }
        return 0 ;
    }
    
    /**
     * @return the timestamp of this result
     */
    public long getTimestamp() {
        return _timestampMs;
    }
    
    public void setData(Object[][] data) {
        _data = data;
    }
    
    void setDbconnMetadata(MonConnMetadata dbconnMetadata) {
        _dbconnMetadata = dbconnMetadata;
    }
    
}
