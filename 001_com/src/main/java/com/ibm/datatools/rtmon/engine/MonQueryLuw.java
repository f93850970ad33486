package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Monitoring query metadata.
 */
public class MonQueryLuw extends MonQueryAbstract {
    
    // class name for logging
    private static final String _class = "MonQuery::";

    // error flags
    private static final int OKAY = -1;  // indicates no error
    /**
     * Guards setColIds so that only the first call takes effect.
     */
    private Boolean _colIdsSet = false;
    private final Object _colIdsLock = new Object();
    
    // SQL text (indexed by _Db2Version)
    private final String[] _queryTexts;
    /**
     * These alternative SQL texts are also indexed by Db2Vers ordinal. getQueryText uses them when
     * noEnvGetDb2 is true.
     */
    private final String[] _queryTextsNoEnvGetDb2;
    
    // error metadata (only when Level 1 column errors occur)
    private int _errorNumCols;  // -1 indicates no error
    
    // other metadata
    private long _maxRows;
    
    /**
     * Constructor that does not create any post-delta columns
     */
    MonQueryLuw(String queryId, ColRole[] colRoles, String[] queryTexts, String[] queryTextsNoEnvGetDb2) {
        // OKAY (-1) means no column-count error has been recorded.
        _errorNumCols = OKAY;
        _maxRows = 0;
        _queryId = queryId;
        // The column ids are not known yet. They arrive later through setColIds from the result
        // set.
        _colRoles = colRoles;
        _colRoleAbbrs = createColRoleAbbrs(_colRoles);
        _queryTexts = queryTexts;
        _queryTextsNoEnvGetDb2 = queryTextsNoEnvGetDb2;
        if (_colRoles != null) {
            for (ColRole role : _colRoles) {
                if (role == ColRole.DELTA) {
                    _hasDelta = true;
                }
                if (role == ColRole.ROW_ID) {
                    _hasRowId = true;
                }
            }
        }
    }
    
    /**
     * Constructor that also creates post-delta columns
     */
    MonQueryLuw(String queryId, ColRole[] colRoles, String[] queryTexts, String[] queryTextsNoEnvGetDb2,
                ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) {
        
        // call the other constructor to setup the pre-delta components
        this(queryId, colRoles, queryTexts, queryTextsNoEnvGetDb2);
        
        // now setup the post-delta components
        _postDeltacolIds = postDeltaColumns;
        _postDeltacolRoles = postDeltaRoles;
        _postDeltacolRoleAbbrs = createColRoleAbbrs(postDeltaRoles);
        _postDeltaFormulas = postDeltaFormulas;
        // Post-delta columns only count when at least one role is DELTA_CALC. Otherwise the
        // extended getters return just the pre-delta columns.
        if (postDeltaRoles != null) {
            for (ColRole role : postDeltaRoles) {
                if (role == ColRole.DELTA_CALC) {
                    _hasPostDelta = true;
                    break;
                }
            }
        }        
    }
    
    /**
     * Create _colRoleAbbrs.
     * 
     * @param colRoles
     * @return Role abbreviations
     */
    private String[] createColRoleAbbrs(ColRole[] colRoles) {
        String[] abbrs = new String[colRoles.length];
        for (int col=0; col<colRoles.length; col++) {
            abbrs[col] = colRoles[col].getAbbr();    
        }
        return abbrs;
    }
    
    /**
     * @return column index for the input colId string (bufferpool name, etc.)
     */
    @Override
    int getColIndex(String colId) {
        if (colId == null) {
            return -1;
        }
        // Until setColIds runs, getColIds returns null and every lookup gives -1.
        String[] colIds = getColIds();
        if (colIds != null) {
            for (int cid=0; cid<colIds.length; cid++) {
                if (colId.equals(colIds[cid])) {
                    return cid;
                }
            }        
        }
        return -1;
    }
    
    /**
     * @return column index for the input post-delta colId string (bufferpool name, etc.)
     */
    int getPostColIndex(String colId) {
        if (colId == null) {
            return -1;
        }
        // The returned index is relative to the post-delta list, not to the extended column list.
        if (_postDeltacolIds != null) {
            for (int cid=0; cid<_postDeltacolIds.length; cid++) {
                if (colId.equals(_postDeltacolIds[cid])) {
                    return cid;
                }
            }     
        }
        return -1;
    }
    
    /**
     * @return column index for the input post-delta colId string (bufferpool name, etc.)
     */
    int getExtendedColIndex(String colId) {
    	// Map keys are lower case, so this lookup ignores case. colId must be non-null.
    	return getExtendedColIndexFromHashMap(colId.toLowerCase());
    }
    
    /**
     * Get the column index for the input colId string (bufferpool name, etc.)
     * from the hash map of pre- and post-delta column definitions.
     * 
     * @param colId
     * @return column index for the input post-delta colId string (bufferpool name, etc.)
     * 
     */
    int getExtendedColIndexFromHashMap(String colId) {
        // This returns -1 until setColIds has built the map, and also for unknown names.
        if (_colNameIdMap != null) {
            Integer index = _colNameIdMap.get(colId);
            if (index != null) {
            	return index;
            }
        }
        return -1;
    }
    
    /**
     * @return the maximum number of rows per interim result, passed by the client to prevent large result tables (e.g. from an LOB column) from blocking the client
     */
    long getMaxRows() {
        return _maxRows;
    }
    
    /**
     * @return the number of columns in the result set (should always be the same as _colIds.length and _colRoles.length
     */
    @Override
    int getNumCols() {
        // This counts roles, not ids, so it works before setColIds runs.
        return _colRoles.length;
    }
    
    /**
     * @return the number of columns in the result set for post delta columns (should always be the same as _postDeltacolIds.length and _postDeltacolRoles.length
     */
    int getNumPostCols() {
        // Only valid for queries built with post-delta roles; otherwise _postDeltacolRoles is
        // null.
        return _postDeltacolRoles.length;
    }
    
    /**
     * @return the SQL text for the given instance of the monitoring Query, specific to the input db2ServerVers (LEVEL1, LEVEL2, etc.)
     */
    String getQueryText(Db2Vers db2Vers, boolean noEnvGetDb2) {
    	if (!noEnvGetDb2) {
    		// Both text arrays need one entry per Db2Vers constant, in declaration order.
    		return _queryTexts[db2Vers.ordinal()];
    	} else {
    		return _queryTextsNoEnvGetDb2[db2Vers.ordinal()];
    	}
    }

    /**
     * @return the post-delta formula for the given instances of the monitoring Query 
     * and post-delta column, specific to the input db2ServerVers (LEVEL1, LEVEL2, etc.)
     */
    String getPostDeltaFormula(int postDeltaColId, Db2Vers db2Vers) {
    	// postDeltaColId is the position in the post-delta list, not the extended index.
    	return _postDeltaFormulas[postDeltaColId][db2Vers.ordinal()];
    }
    
    /**
     * @return array of column Index for the input column ColRole
     */
    @Override
    ArrayList<Integer> getColRoleIdxs(ColRole colRole) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int col = 0;
        for (ColRole colRoleItem : _colRoles) {
            if (colRoleItem == colRole) {
                indexes.add(col);
            }
            col++;
        }
        return indexes;
    }
    
    /**
     * @return true if the query result had too few or too many columns
     */
    boolean getError() {
        // Any recorded count other than -1 counts as an error, including 0.
        if (_errorNumCols != OKAY) {
            return true;
        } else {
            return false;
        }
    }
    
    /*
     * Column Ids come from the query result set and may require processing that we defer while building the query
     */
    void setColIds(String[] colIds) {
    	synchronized (_colIdsLock) {
    		// Later calls are ignored, even when they pass different ids.
    		if (!_colIdsSet) {
    			_colIds = colIds;
    			_colIdsSet = true;
    			
    			// establish a map of column names to column ids for finding index from nickname without knowing
    			// the ordinal position of the desired column; keys are lower case to avoid case insenstivity issues
    			_colNameIdMap = new HashMap<String, Integer>();
    			if (_colIds != null) {
    				for (int i=0; i<_colIds.length; i++) {
    					// getColIndex returns the first match, so duplicate names map to the first
    					// position.
    					_colNameIdMap.put(_colIds[i].toLowerCase(), getColIndex(_colIds[i]));
    				}
    			}     
    			if (hasPostDelta()) {
        			if ((_postDeltacolIds != null) && (_colIds != null)) {
            			for (int i=0; i<_postDeltacolIds.length; i++) {
                			// Post-delta positions are offset by the pre-delta count. Example:
                			// with 10 columns, post-delta column 2 maps to 12. A post-delta name
                			// equal to a pre-delta name, ignoring case, replaces the earlier
                			// entry.
                			_colNameIdMap.put(_postDeltacolIds[i].toLowerCase(), getPostColIndex(_postDeltacolIds[i])+_colIds.length);
            			}     
        			}
                }
    		}
    	}
    }
    
    /**
     * Column error processing--records the column count of a result that did not match the ColRoles
     */
    void setErrorNumCols(int jdbcColCount) {
        // Passing -1 is the same as OKAY and clears the error.
        _errorNumCols = jdbcColCount;
    }
    
    void setMaxRows(long maxRows) throws RtmonException {
        final String _method = "setMaxRows: ";
        // Zero is accepted; only negative values are rejected.
        if (maxRows >= 0) {
            _maxRows = maxRows;
        } else {
            throw new RtmonException(_class+_method+"negative maxRows "+maxRows);
        }
    }
    
    
    /**
     * Set the query text for the specific variant (LEVEL1, LEVEL2, etc.)
     */
    void setQueryTextVariant(Db2Vers db2Vers, String queryText) {
        // This writes into the array given to the constructor, so any other holder of that array
        // sees the change.
        _queryTexts[db2Vers.ordinal()] = queryText;
    }
    
    /**
     * Verify there are no problems with this query specification
     */
    @Override
    void throwErrorIfAny() throws RtmonException {
        
        final String _method = "throwErrorIfAny: ";

        // error if the result set column count did not match the ColRoles
        if (_errorNumCols != OKAY) {
            throw new RtmonException(_class+_method+"queryId \""+
                                        _queryId+"\" returned "+_errorNumCols+
                                        " columns != "+(getNumCols())+" ColRoles");
        }
    }
}
