package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;

/**
 * Monitoring query metadata.
 */
public class MonQueryJmon extends MonQueryAbstract {
	// class name for logging
    private static final String _class = "MonQueryJmon::";
    
    // JSON metrics for this query
    private final String _queryId;
    private final String[] _parsePath;
    private final String _restUrlSuffix;
    private final JmonType _jmonType;
    private final JmonMetric[] _jmonMetrics;
    
    // flags and other metadata
    private long _maxRows = 0;
    
    /**
     * Constructor.
     */
    MonQueryJmon(String queryId, JmonType jmonType, String[] parsePath, JmonMetric[] jmonMetrics, String restUrlSuffix) {
        // Column ids, roles and abbreviations are all known here from the metric definitions, so
        // they are built at construction.
        _queryId = queryId;
    	_jmonType = jmonType;
        _parsePath = parsePath;
        _jmonMetrics = jmonMetrics;
        _restUrlSuffix = restUrlSuffix;
        
        boolean hasDelta = false; 
        boolean hasRowId = false;  
        // One DELTA column is enough to need a prior result, and one ROW_ID column makes the query
        // keyed.
        for (int idx=0; idx<jmonMetrics.length; idx++) {
            ColRole role = jmonMetrics[idx]._colRole;
            if (role == ColRole.DELTA) {
                hasDelta = true;
            }
            if (role == ColRole.ROW_ID) {
                hasRowId = true;
            }
        }
        _hasDelta = hasDelta;
        _hasRowId = hasRowId;
        // Each array built below has one entry per metric in the same order, so index i means the
        // same column in all of them.
        _colIds = createColIds(_jmonMetrics);
        _colRoles = createColRoles(_jmonMetrics);
        _colRoleAbbrs = createColRoleAbbrs(_jmonMetrics);
    }
    
    /**
     * Create _colIds from _jmonMetrics.
     * 
     * @param jmonMetrics
     * @return string array from metrics
     */
    private String[] createColIds(JmonMetric[] jmonMetrics) {
        String[] ids = new String[jmonMetrics.length];
        for (int col=0; col<jmonMetrics.length; col++) {
            ids[col] = jmonMetrics[col]._colId;    
        }
        return ids;
    }
    
    /**
     * Create _colRoleAbbrs.
     * 
     * @param jmonMetrics
     * @return Role abbreviations
     */
    private String[] createColRoleAbbrs(JmonMetric[] jmonMetrics) {
        String[] abbrs = new String[jmonMetrics.length];
        for (int col=0; col<jmonMetrics.length; col++) {
            // Every metric needs a non-null _colRole here.
            abbrs[col] = jmonMetrics[col]._colRole.getAbbr();    
        }
        return abbrs;
    }
    
    /**
     * Create _colRoles.
     * 
     * @param jmonMetrics
     * @return Metric colRole
     */
    private ColRole[] createColRoles(JmonMetric[] jmonMetrics) {
        ColRole[] colRoles = new ColRole[jmonMetrics.length];
        for (int col=0; col<jmonMetrics.length; col++) {
            colRoles[col] = jmonMetrics[col]._colRole;    
        }
        return colRoles;
    }
    
    /**
     * @return column index for the input colId string (bufferpool name, etc.)
     */
    @Override
    int getColIndex(String colId) {
        if (colId == null) {
            return -1;
        }
        // This returns the first match, so with duplicate ids the later columns are never found.
        // Null or unknown ids give -1.
        for (int cid=0; cid<_jmonMetrics.length; cid++) {
            if (colId.equals(_jmonMetrics[cid]._colId)) {
                return cid;
            }
        }
        return -1;
    }
    
    /**
     * @return array of column Index for the input column ColRole
     */
    @Override
    ArrayList<Integer> getColRoleIdxs(ColRole colRole) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int col = 0;
        // Indexes are collected in column order, and that order fixes the order of ROW_ID parts in
        // composite keys.
        for (JmonMetric colRoleItem : _jmonMetrics) {
        	if (colRoleItem._colRole == colRole) {
        		indexes.add(col);
            }
            col++;
        }
        return indexes;
    }
    
    /**
     * @return _jmonMetrics
     */
    JmonMetric[] getJmonMetrics() {
        return _jmonMetrics;
    }
    
    /**
     * @return jmonType
     */
    JmonType getJmonType() {
        return _jmonType;
    }
    
    /**
     * @return the maximum number of rows per interim result, passed by the client to prevent large result tables (e.g. from an LOB column) from blocking the client
     */
    long getMaxRows() {
        // This class has no setter for _maxRows, so this always returns 0.
        return _maxRows;
    }
   
    /**
     * @return the number of columns in the result set (should always be the same as _colIds.length and _colRoles.length
     */
    @Override
    int getNumCols() {
        // This count matches _colIds.length because both come from the same metrics array.
        return _jmonMetrics.length;
    }
    
    /**
     * @return parse path
     */
    String[] getParsePath() {
        return _parsePath;
    }

    /**
     * @return the unique enumerated query id used across all levels of Db2 for this query (SQL text may vary across versions
     */
    @Override
	String getQueryId() {
        // This class keeps its own _queryId, which hides the inherited field. The inherited one is
        // never set here, so read the id through this method.
        return _queryId;
    }
    
    /**
     * @return rest url suffix
     */
    String getRestUrlSuffix() {
        return _restUrlSuffix;
    }
    
    /**
     * Verify there are no problems with this query specification
     */
    @Override
    void throwErrorIfAny() throws RtmonException {
    	// nothing to verify
    }
}
