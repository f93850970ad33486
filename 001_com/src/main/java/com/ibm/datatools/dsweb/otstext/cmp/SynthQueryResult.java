package com.ibm.datatools.dsweb.otstext.cmp;

import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;

/**
 * Query result without data whose column indexes come from a given list of column names.
 */
public class SynthQueryResult extends QueryResult {
    private HashMap<String, Integer> _colNameMap = new HashMap<String, Integer>();

    /**
     * Returns the name's position in the constructor list, or -1 for unknown names.
     */
    @Override
    public int getColIndex(String colId) {
        Integer colIx = _colNameMap.get(colId);
        if (colIx != null) {
            return colIx.intValue();
        } else {
            return -1;
        }
    }

    public SynthQueryResult(String[] colNames) {
        super(0L, null);
        // With duplicate names, the later index wins.
        for (int i = 0; i < colNames.length; i++) {
            _colNameMap.put(colNames[i], Integer.valueOf(i));
        }
    }
}
