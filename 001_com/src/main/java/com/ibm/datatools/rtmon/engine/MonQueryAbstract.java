package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Monitoring query metadata.
 */
public abstract class MonQueryAbstract {
    
    // query id
    String _queryId;
    
    // pre-delta columns
    String[] _colIds;               // column Ids
    String[] _colRoleAbbrs;         // array of the abbreviations for each column's role (e.g. BP_NAME)
    ColRole[] _colRoles;            // series of ColRoles, one for each column
    
    /**
     * Keys are lower-cased column names. Values index the extended column list, so post-delta
     * entries start at _colIds.length.
     */
    HashMap<String, Integer> _colNameIdMap;  // maps from column names to column ids for finding post-delta column definitions
    
    // these columns are derived from the matching pre-delta columns
    String[] _postDeltacolIds;   // post-delta column Ids
    String[] _postDeltacolRoleAbbrs; // post-delta roles abbreviated
    ColRole[] _postDeltacolRoles;    // post-delta column roles
    /**
     * The first index is a post-delta column position and the second is a Db2Vers ordinal.
     */
    String[][] _postDeltaFormulas;  // two-dimensional (indexed by _postDeltacolIds, _Db2Versions) array of formulas used to compute postDeltaCols
    
    // flags
    boolean _hasPostDelta = false;
    boolean _hasDelta;
    /**
     * _hasDelta and _hasRowId start false. The subclass constructors set them from the column
     * roles.
     */
    boolean _hasRowId;
    
    abstract int getNumCols();
    abstract void throwErrorIfAny() throws RtmonException;
    abstract int getColIndex(String colId);
    abstract ArrayList<Integer> getColRoleIdxs(ColRole colRole);
    
    /**
     * @return the array of column Ids for this query
     */
    String[] getColIds() {
        return _colIds;
    }
    
    /**
     * @return the array of column Ids for this query and the post-delta columns
     */
    String[] getExtendedColIds() {
        // Pre-delta columns come first, so post-delta column i sits at _colIds.length + i.
        // Example: 4 columns and 2 post-delta columns give 6 ids, with the post-delta ones at 4
        // and 5. This needs _postDeltacolIds to be non-null whenever _hasPostDelta is true.
        if (hasPostDelta()) {
            int numOfColIds = _colIds.length;
            int numOfPostDeltacolIds = _postDeltacolIds.length;
            String[] allColIds = new String[numOfColIds + numOfPostDeltacolIds];
            for (int i=0; i<numOfColIds; i++) {
                allColIds[i] = _colIds[i]; 
            }
            for (int i=0; i<numOfPostDeltacolIds; i++) {
                // Post-delta ids are upper-cased here, but pre-delta ids are returned as stored.
                // Exact-match lookups against this array must therefore use upper case for
                // post-delta columns.
                allColIds[numOfColIds + i] = _postDeltacolIds[i].toUpperCase(); 
            }
            return allColIds;
        } else {
            // Without post-delta columns this returns the internal array itself. With them, a new
            // array is built on every call.
            return _colIds;
        }
    }

        
    /**
     * @return the array of column role abbreviations (BP_NAME, RB_TIME, etc.) ordered to match the column Ids for this query
     */
    String[] getColRoleAbbrs() {
        return _colRoleAbbrs;
    }
    
    /**
     * @return the array of column role abbreviations (BP_NAME, RB_TIME, etc.) ordered to match the column Ids for this query and the post-delta columns
     */
    String[] getExtendedColRoleAbbrs() {
        // Same layout as getExtendedColIds: the post-delta abbreviations follow the pre-delta
        // ones.
        if (hasPostDelta()) {
            int numOfColRoleAbbrs = _colRoleAbbrs.length;
            int numOfPostDeltacolRoleAbbrs = _postDeltacolRoleAbbrs.length;
            String[] allColRoleAbbrs = new String[numOfColRoleAbbrs + numOfPostDeltacolRoleAbbrs];
            for (int i=0; i<numOfColRoleAbbrs; i++) {
                allColRoleAbbrs[i] = _colRoleAbbrs[i]; 
            }
            for (int i=0; i<numOfPostDeltacolRoleAbbrs; i++) {
                allColRoleAbbrs[numOfColRoleAbbrs + i] = _postDeltacolRoleAbbrs[i]; 
            }
            return allColRoleAbbrs;
        } else {
            return _colRoleAbbrs;
        }        
    }
    
    /**
     * @return the array of ColRole ordered to match the column Ids for this query
     */
    ColRole[] getColRoles() {
        return _colRoles;
    }
    
    /**
     * @return the array of ColRole for this query and post-delta columns
     */
    ColRole[] getExtendedColRoles() {
        // Same layout again, so index i means the same column in all three extended arrays.
        if (hasPostDelta()) {
            int numOfColRoles = _colRoles.length;
            int numOfPostDeltacolRoles = _postDeltacolRoles.length;
            ColRole[] allColRoles = new ColRole[numOfColRoles + numOfPostDeltacolRoles];
            for (int i=0; i<numOfColRoles; i++) {
                allColRoles[i] = _colRoles[i]; 
            }
            for (int i=0; i<numOfPostDeltacolRoles; i++) {
                allColRoles[numOfColRoles + i] = _postDeltacolRoles[i]; 
            }
            return allColRoles;
        } else {
            return _colRoles;
        }        
    }
        
    /**
     * @return the unique enumerated query id used across all levels of Db2 for this query (SQL text may vary across versions
     */
    String getQueryId() {
        return _queryId;
    }
    
    /**
     * @return true if any of the columns of this query have ColRole.DELTA, thus requiring a prior query result to compute delta metrics
     */
    boolean hasDelta() {
        return _hasDelta;
    }
    
    /**
     * @return true if any of the columns have ColRole.ROW_ID, i.e. the query is keyed
     */
    boolean hasRowId() {
        return _hasRowId;
    }
    
    /**
     * @return true if this query definition contains metrics derived from delta, for example,
     * delta_mbpoolread_time / delta_mbpoolread_reqs
     */
    boolean hasPostDelta() {
        return _hasPostDelta;
    }
    
    /**
     * @return number of post-delta columns 
     */
    int getNumPostDeltaCols() {
        // This counts post-delta ids even when hasPostDelta() is false. It can then be non-zero
        // while the extended getters return only the pre-delta columns.
        if (_postDeltacolIds != null) {
            return _postDeltacolIds.length;
        }
        return 0;
    }
}
