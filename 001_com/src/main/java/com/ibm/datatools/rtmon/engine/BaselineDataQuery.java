package com.ibm.datatools.rtmon.engine;

import java.util.HashMap;
import java.util.Set;

/**
 * Container for the baseline data structure for a single query
 * Contains hashmap of column ids
 */
public class BaselineDataQuery
{
    // baseline data columns structure
    // key is colId, value is BaselineDataCol object
    private HashMap<String, BaselineDataCol> _baselineDataCols = new HashMap<String, BaselineDataCol>
        (16, 2.0F);

    /**
     * Accumulate baseline
     * @param baseline baseline to accumulate
     * @param subsetId if present, the subset ID to accumulate into. if null, the overall data is accumulated.
     * @param mo1 moment 1 value to accumulate
     */
    void accumulateBaseline(Baseline baseline, String subsetId, double mo1)
    {
        // get baseline datacolumn
        BaselineDataCol baselineDataCol = _baselineDataCols.get(baseline._colId);
        
        // got one?
        if (baselineDataCol == null) {
            // The column is created on its first value and keeps that first baseline; later
            // baselines with the same colId share it.
            baselineDataCol = new BaselineDataCol(baseline);
            _baselineDataCols.put(baseline._colId, baselineDataCol);
        }

        baselineDataCol.accumulateBaseline(baseline, subsetId, mo1);
    }

    /**
     * Clear all baseline data
     */
    void clearBaselineData()
    {
    	// Column entries stay, so getColIds still lists them after clearing.
    	for (BaselineDataCol bdc : _baselineDataCols.values()) bdc.clearBaselineData();
    }

    /**
     * Get baseline data column
     * @param colId column id
     * @return BaselineDataCol column data
     */
    BaselineDataCol getBaselineDataCol(String colId)
    {
        // Returns null if no value was ever accumulated for this colId.
        return _baselineDataCols.get(colId);
    }
    
    /**
     * Get all the column ids from the baseline data structure
     * @return set of column ids
     */
    Set<String> getColIds()
    {
        // This is the map's live key view, not a copy.
        return(_baselineDataCols.keySet());
    }
}
