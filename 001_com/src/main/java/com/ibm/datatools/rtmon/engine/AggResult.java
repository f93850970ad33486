package com.ibm.datatools.rtmon.engine;

/**
 * Aggregation results, collected per aggregation operation via AggResult.setData().
 */
public class AggResult {

    /**
     * The array is stored and returned as passed, not copied, so later changes by the caller show
     * through here.
     */
    private long[] _timestampsMs;

    // agg result(s), one rows-by-columns array per aggregation operation
    private Object[][][] _data = new Object[AggOp.values().length][][];

    /**
     * Stays null until setDbconnMetadata is called, since the constructor does not set it.
     */
    private MonConnMetadata _dbconnMetadata;
    private MonQueryAbstract _monQuery;

    /**
     * Constructor.
     * @param timestampsMs -- timestamps (in ms) of the groups in the agg results.
     * @param monQuery -- query supplying the column ids and roles
     */
    AggResult(long[] timestampsMs, MonQueryAbstract monQuery) {
        _monQuery = monQuery;
        _timestampsMs = timestampsMs;
    }

    /**
     * Get col ids
     * @return main col ids
     */
    public String[] getColIds() {
        return(_monQuery.getColIds());
    }

    /**
     * Get extended col ids
     * @return extended col ids
     */
    public String[] getExtendedColIds() {
        return(_monQuery.getExtendedColIds());
    }
    
    /**
     * Get index of column with given id.
     * @return column zero-based column index. -1 if doesn't exist.
     */
    public int getColIndex(String colId) {
    	// Linear scan: the first matching id wins if ids repeat, and a null colId finds nothing
    	// and returns -1.
    	String[] colIds = _monQuery.getColIds();
    	for (int c = 0; c < colIds.length; c++) {
    		if (colIds[c].equals(colId)) return c;
    	}
    	return -1;
    }
    
    /**
     * Get index of extended column with given id.
     * @return column zero-based column index. -1 if doesn't exist.
     */
    public int getExtendedColIndex(String colId) {
    	String[] colIds = _monQuery.getExtendedColIds();
    	for (int c = 0; c < colIds.length; c++) {
    		if (colIds[c].equals(colId)) return c;
    	}
    	return -1;
    }

    /**
     * Get column role abbrs
     * @return main col role abbreviations
     */
    public String[] getColRoleAbbrs() {
        return(_monQuery.getColRoleAbbrs());
    }

    /**
     * Get extended column role abbrs
     * @return extended col role abbreviations
     */
    public String[] getExtendedColRoleAbbrs() {
        return(_monQuery.getExtendedColRoleAbbrs());
    }

    /**
     * Get aggregate results
     * @return aggregate rows and columns array
     */
    public Object[][] getData(AggOp aggOp) {
        // Returns null for any op whose data has not been set yet; the slot is chosen by the op's
        // ordinal.
        return _data[aggOp.ordinal()];
    }
    
    /**
     * Get aggregate results
     * @return ALL aggregate data
     */
    public Object[][][] getData3D() {
        // This is the internal array itself, so callers see and can replace every op's slot.
        return(_data);
    }

    /**
     * Get connection metadata for the aggregation session
     * @return dbconn Metadata object for the aggregation session
     */
    public MonConnMetadata getDbconnMetadata() {
        return _dbconnMetadata;
    }

    /**
     * Get timestamps for the agg rows, milliseconds since Java epoch
     * @return times in milliseconds since Java epoch
     */
    public long[] getTimestamps() {
        return _timestampsMs;
    }

    /*
     * Set aggregate results data.
     * @param data -- aggregate rows and columns
     */
    public void setData(AggOp aggOp, Object[][] data) {
        // Replaces any earlier data for the same op; passing null empties that slot again.
        _data[aggOp.ordinal()] = data;
    }

    /**
     * Set the dbconnMetadata for this AggResult
     * @param dbconnMetadata the dbconnMetadata to set
     */
    public void setDbconnMetadata(MonConnMetadata dbconnMetadata) {
        _dbconnMetadata = dbconnMetadata;
    }
}
