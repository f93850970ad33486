package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Store and sort the result metrics for one Query.
 */
public class MonQueryResult {
    
    // attributes
    private MonQueryAbstract _monQuery;
    private long _timestampMs;
    /**
     * Rows stay in arrival order until getRows sorts them.
     */
    private ArrayList<Object[]> _rows = new ArrayList<Object[]>();
    private boolean _sorted = false;

    // private class to help sort the rows by their ROW_ID composite key
    private class RowSortObj implements Comparable<RowSortObj> {
        int _row;        // ordinal position of this row in the recordset
        String _sortKey; // composite key created from column values to allow comparison to object of same type
        RowSortObj(String sortKey, int row) {
            _sortKey = sortKey; 
            _row = row;
        }
        
        /**
         * Compare two RowSortObj's _sortKey attributes and return result
         */
        @Override
        public int compareTo(RowSortObj obj) {
            // This is plain String order, so numeric key parts compare as text and "10" sorts
            // before "9".
            return _sortKey.compareTo(obj._sortKey);
        }
        
    }

    /**
     * Constructor. 
     */
    MonQueryResult(MonQueryAbstract monQuery, long timestampMs) { 
        _monQuery = monQuery;
        _timestampMs = timestampMs;
    }
    
    /**
     * Create a String key from a row's ROW_ID columns (which can be of any built-in data type)
     * @param resRow
     * @param rowIdIdxs
     * @return 
     */
    static String makeCompositeKey(Object[] resRow, ArrayList<Integer> rowIdIdxs) {
        // create a composite key based on query's ROW_ID columns
        String rowId = "";
        // Columns are visited in the order of rowIdIdxs, so that order is part of the key.
        for (int col : rowIdIdxs) {                 
            if (resRow[col] != null) {
                // A null value adds nothing, so null and an empty string give the same key.
                rowId += resRow[col].toString();  
            }
            // The separator after each column keeps keys apart when values run together:
            // ("AB","C") gives "AB\0C\0" but ("A","BC") gives "A\0BC\0".
            rowId += '\0';
 
        }
        return rowId;
    }
    
    void addResultRow(Object[] resultRow) {
        _rows.add(resultRow);
    }

    void getJoinKeyDefs(TreeSet<JoinKeyDef> joinKeys) {
        
        ArrayList<Integer> rowIdIdxs = _monQuery.getColRoleIdxs(ColRole.ROW_ID);
        // A query without ROW_ID columns adds no join keys.
        if (rowIdIdxs.size() <= 0) {
            return;
        }

        String joinKey;
        for (Object[] row : _rows) {
            joinKey = makeCompositeKey(row, rowIdIdxs); // build the join key for the row as a composite String
            ArrayList<Object> joinFields = new ArrayList<Object>();
            // The raw values are kept next to the string key, in the same column order.
            for (int col : rowIdIdxs) {
                joinFields.add(row[col]);
            }
            JoinKeyDef joinKeyDef = new JoinKeyDef(joinKey, joinFields, rowIdIdxs);
            joinKeys.add(joinKeyDef);
        }
    }
    
    MonQueryAbstract getMonQuery() {
        return _monQuery;
    }
    
    int getNumCols() {
        return _monQuery.getNumCols();
    }
    
    int getNumRows() {
        return _rows.size();
    }
    
    String getQueryId() {
        return _monQuery.getQueryId();
    }
    
    ArrayList<Object[]> getRows() {
        // sort the rows on first access, then return the sorted ArrayList<Object[]>
        if (!_sorted) {
            // Only the first call sorts. Rows added later stay at the end in arrival order,
            // because _sorted is never reset.
            sortResultRowsByRowIds();
        }
        return _rows;
    }

    /**
     * @return unsorted rows
     */
    ArrayList<Object[]> getRowsUnsorted() {
        return _rows;
    }

    long getTimestamp() {
        return _timestampMs;  
    }
    
    boolean hasDelta() {
        return _monQuery.hasDelta();
    }
    
    void setTimestamp(long timestampMs) {
        _timestampMs = timestampMs;
    }
    
    /**
     * Sort the ArrayList of result rows by the ROW_ID composite key
     */
    private void sortResultRowsByRowIds() {
        
        // create a row sort key for each row and put in an ArrayList for sorting
        ArrayList<Integer> rowIdIdxs = _monQuery.getColRoleIdxs(ColRole.ROW_ID);
        ArrayList<RowSortObj> rowSortArrayList = new ArrayList<RowSortObj>();
        ArrayList<Object[]> rowsSorted = new ArrayList<Object[]>();
        
        String rowSortKey;
        int row = 0;
        for (Object[] resRow : _rows) {
             rowSortKey = makeCompositeKey(resRow, rowIdIdxs); // want to compare rows using ROW_ID column(s)
             RowSortObj rowSortObj = new RowSortObj(rowSortKey, row);
             rowSortArrayList.add(rowSortObj);
             row += 1;
        }
        
        // sort the keys and walk the keys in order and add each row to the sorted ArrayList<Object[]> 
        Collections.sort(rowSortArrayList);
        
        Object[] resultRow;
        // Collections.sort is stable, so rows with equal keys, or all rows when there are no
        // ROW_ID columns, keep their arrival order.
        for (RowSortObj rso : rowSortArrayList) {
            resultRow = _rows.get(rso._row);
            rowsSorted.add(resultRow);
        }
        
        // The list is replaced, not reordered in place. A list obtained earlier from
        // getRowsUnsorted keeps the original order.
        _rows = rowsSorted;
        _sorted = true;
    }
    
}
