/*
 * Derives a bufferpool hit ratio and an async read ratio for one monitoring result row by
 * subtracting an earlier row for the same bufferpool, which it finds by name in a list of previous
 * rows. On the first call, monGetBufferpoolInit asks the query for the position of each needed
 * column and caches the positions in _mgbColIdxs, guarded by a volatile flag and a lock on the
 * instance. monGetBufferpoolCalc then takes counter differences and picks a formula depending on
 * whether the row carries columnar counters. It writes both ratios back into the result row, or
 * null when no usable earlier sample exists.
 */
package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 Helper class compute derived metrics on a per buffer pool basis:

 <ol>
 <li>buffer pool hit ratios (buffer pool hit ratio and async read ratio)</li>
 </ol>
 **/
public class RtmonMetrics
{

    private static final String _class = "RtmonMetrics::";
    // mon_get_bufferpool designated metric output columns
    private static final int ASYNC_READ_RATIO = 0;
    /**
     * Slots 0 to 2 of _mgbColIdxs locate the two ratio outputs and the bufferpool name within a
     * row. Slots 3 to 30 locate the raw counters, and the same slot numbers index the diffs array
     * in monGetBufferpoolCalc.
     */
    private static final int BP_HIT_RATIO = 1;
    private static final int BP_NAME = 2;
    private static final int MGP_FIRST_INPUT_METRIC = 3;
    // mon_get_bufferpool raw input metric columns (diffs)
    private static final int POOL_ASYNC_COL_LBP_PAGES_FOUND = 3;
    private static final int POOL_ASYNC_COL_READS = 4;
    private static final int POOL_ASYNC_DATA_LBP_PAGES_FOUND = 5;
    private static final int POOL_ASYNC_DATA_READS = 6;
    private static final int POOL_ASYNC_INDEX_LBP_PAGES_FOUND = 7;
    private static final int POOL_ASYNC_INDEX_READS = 8;
    private static final int POOL_ASYNC_XDA_LBP_PAGES_FOUND = 9;
    private static final int POOL_ASYNC_XDA_READS = 10;
    private static final int POOL_COL_L_READS = 11;
    private static final int POOL_COL_LBP_PAGES_FOUND = 12;
    private static final int POOL_COL_P_READS = 13;
    private static final int POOL_DATA_L_READS = 14;
    private static final int POOL_DATA_LBP_PAGES_FOUND = 15;
    private static final int POOL_DATA_P_READS = 16;
    private static final int POOL_INDEX_L_READS = 17;
    private static final int POOL_INDEX_LBP_PAGES_FOUND = 18;
    private static final int POOL_INDEX_P_READS = 19;
    private static final int POOL_TEMP_COL_L_READS = 20;
    private static final int POOL_TEMP_COL_P_READS = 21;
    private static final int POOL_TEMP_DATA_L_READS = 22;
    private static final int POOL_TEMP_DATA_P_READS = 23;
    private static final int POOL_TEMP_INDEX_L_READS = 24;
    private static final int POOL_TEMP_INDEX_P_READS = 25;
    private static final int POOL_TEMP_XDA_L_READS = 26;
    private static final int POOL_TEMP_XDA_P_READS = 27;
    private static final int POOL_XDA_L_READS = 28;
    private static final int POOL_XDA_LBP_PAGES_FOUND = 29;
    private static final int POOL_XDA_P_READS = 30;
    /**
     * This is the size of both _mgbColIdxs and diffs, one past the last counter slot (30), so the
     * diff loop covers slots 3 through 30.
     */
    private static final int MGP_COL_IDXS = 31;
    // instance vars
    private final IRtmonLog _log;
    /**
     * This flag is set to true once monGetBufferpoolInit has looked up the column indexes. The
     * lookup locks on this instance.
     */
    private volatile Boolean _mgbColIdxsSet = Boolean.valueOf(false);
    /**
     * Maps each slot constant to the column position reported by the query; it is only valid once
     * _mgbColIdxsSet is true.
     */
    private int[] _mgbColIdxs;

    /**
     Ctor
     **/
    RtmonMetrics(IRtmonLog log)
    {
        this._log = log;
    }

    /**
     Find previous row for bufferpool flagged in result array.
     **/
    private Object[] findRowBpName(String bpName, ArrayList<Object[]> monRows)
    {
        String _method = "findRowBpName: ";
        if (this._log.logTraceIsActive()) {
            this._log.logTrace("RtmonMetrics::" + "findRowBpName: ");
        }
        // A linear scan that returns the first row whose name column equals bpName, or null when
        // nothing matches or the list is empty. bpName is the receiver of equals, so it must not
        // be null.
        Iterator rowIterator = monRows.iterator();
        Object[] row;
        do {
            if (!rowIterator.hasNext()) {
                return null;
            }
            row = (Object[])rowIterator.next();
        } while (!bpName.equals(row[this._mgbColIdxs[BP_NAME]]));
        return row;
    }

    /**
     Compute the hit ratio and async read ratio of a result row from the
     differences to the previous row of the same bufferpool.
     **/
    void monGetBufferpoolCalc(String dbconnId, MonQueryLuw monQuery, ArrayList<Object[]> monRows, Object[] resultRow)
    {
        String _method = "monGetBufferpoolCalc: ";
        if (this._log.logTraceIsActive()) {
            this._log.logTrace("RtmonMetrics::" + "monGetBufferpoolCalc: " + dbconnId);
        }
        // This is a cheap unlocked read of the volatile flag. The column lookup runs at most once
        // per instance, and every later call reuses the cached indexes.
        if (!this._mgbColIdxsSet.booleanValue()) {
            monGetBufferpoolInit(monQuery);
        }
        Object[] monRow;
        int i;
        // Without an earlier sample for this bufferpool there is nothing to subtract, so both
        // ratio columns are set to null instead of keeping whatever the row held.
        if ((monRows == null) || ((monRow = findRowBpName((String)resultRow[this._mgbColIdxs[BP_NAME]], monRows)) == null))
        {
            resultRow[this._mgbColIdxs[BP_HIT_RATIO]] = null;
            resultRow[this._mgbColIdxs[ASYNC_READ_RATIO]] = null;
            return;
        }
        // diffs is indexed by slot, not by column position. Slots 0 to 2, and any counter that is
        // null in either row, stay null.
        Long[] diffs = new Long[MGP_COL_IDXS];
        for (i = MGP_FIRST_INPUT_METRIC; i < MGP_COL_IDXS; i++)
        {
            // Casting a null element to Long succeeds, so the null test that follows is what keeps
            // the subtraction from failing. A value that is not a Long would throw
            // ClassCastException here.
            Long valOld = (Long)monRow[this._mgbColIdxs[i]];
            Long valNew = (Long)resultRow[this._mgbColIdxs[i]];

            if ((monRow[this._mgbColIdxs[i]] == null) || (resultRow[this._mgbColIdxs[i]] == null)) {
                continue;
            }
            diffs[i] = Long.valueOf(valNew.longValue() - valOld.longValue());
            // Any counter that decreased between the earlier and current row invalidates the whole
            // interval. Both ratios are nulled and the method stops without computing either one.
            if (diffs[i].longValue() < 0L)
            {
                resultRow[this._mgbColIdxs[BP_HIT_RATIO]] = null;
                resultRow[this._mgbColIdxs[ASYNC_READ_RATIO]] = null;
                return;
            }
        }
        // The denominator is declared double so each ratio below uses floating-point division;
        // with long operands, 960 / 1000 would truncate to 0.
        double denominator;
        // A null columnar pages-found counter in the current row selects the formula without
        // column-organized counters. Otherwise, the second branch uses pages-found counters and
        // adds column and temp-column reads. Every diff a branch reads must be non-null, because
        // longValue on a null Long throws NullPointerException.
        if (resultRow[this._mgbColIdxs[POOL_COL_LBP_PAGES_FOUND]] == null)
        {
            denominator = diffs[POOL_DATA_L_READS].longValue() + 
                    diffs[POOL_INDEX_L_READS].longValue() + 
                    diffs[POOL_XDA_L_READS].longValue() + 
                    diffs[POOL_TEMP_DATA_L_READS].longValue() + 
                    diffs[POOL_TEMP_INDEX_L_READS].longValue() + 
                    diffs[POOL_TEMP_XDA_L_READS].longValue();
            // Hit ratio = (logical reads − physical reads + async reads) / logical reads, summed
            // over data, index, XDA and their temp variants, with only data, index and XDA async
            // reads added back. Example: 1000 logical, 100 physical and 60 async give (1000 − 100
            // + 60) / 1000 = 0.96.
            if (denominator > 0.0D)
            {
                resultRow[this._mgbColIdxs[BP_HIT_RATIO]] = Double.valueOf((diffs[POOL_DATA_L_READS].longValue() + 
                        diffs[POOL_INDEX_L_READS].longValue() + 
                        diffs[POOL_XDA_L_READS].longValue() + 
                        diffs[POOL_TEMP_DATA_L_READS].longValue() + 
                        diffs[POOL_TEMP_INDEX_L_READS].longValue() + 
                        diffs[POOL_TEMP_XDA_L_READS].longValue() - 
                        diffs[POOL_DATA_P_READS].longValue() - 
                        diffs[POOL_INDEX_P_READS].longValue() - 
                        diffs[POOL_XDA_P_READS].longValue() - 
                        diffs[POOL_TEMP_DATA_P_READS].longValue() - 
                        diffs[POOL_TEMP_INDEX_P_READS].longValue() - 
                        diffs[POOL_TEMP_XDA_P_READS].longValue() + 
                        diffs[POOL_ASYNC_DATA_READS].longValue() + 
                        diffs[POOL_ASYNC_INDEX_READS].longValue() + 
                        diffs[POOL_ASYNC_XDA_READS].longValue()) / denominator);
            }
            else
            {
                // No logical reads in the interval yields 0.0 rather than null, so an idle
                // bufferpool still reports a value.
                resultRow[this._mgbColIdxs[BP_HIT_RATIO]] = Double.valueOf(0.0D);
            }
            denominator = 
                    diffs[POOL_DATA_P_READS].longValue() + 
                    diffs[POOL_INDEX_P_READS].longValue() + 
                    diffs[POOL_XDA_P_READS].longValue() + 
                    diffs[POOL_TEMP_DATA_P_READS].longValue() + 
                    diffs[POOL_TEMP_INDEX_P_READS].longValue() + 
                    diffs[POOL_TEMP_XDA_P_READS].longValue();
            // Async read ratio = async reads / physical reads, so 60 async and 100 physical give
            // 0.6. It is 0.0 when there were no physical reads.
            if (denominator > 0.0D) {
                resultRow[this._mgbColIdxs[ASYNC_READ_RATIO]] = Double.valueOf((diffs[POOL_ASYNC_DATA_READS].longValue() + 
                        diffs[POOL_ASYNC_INDEX_READS].longValue() + 
                        diffs[POOL_ASYNC_XDA_READS].longValue()) / denominator);
            }
            else {
                resultRow[this._mgbColIdxs[ASYNC_READ_RATIO]] = Double.valueOf(0.0D);
            }
        }
        else
        {
            denominator = 
                    diffs[POOL_DATA_L_READS].longValue() + 
                    diffs[POOL_INDEX_L_READS].longValue() + 
                    diffs[POOL_XDA_L_READS].longValue() + 
                    diffs[POOL_COL_L_READS].longValue() + 
                    diffs[POOL_TEMP_DATA_L_READS].longValue() + 
                    diffs[POOL_TEMP_INDEX_L_READS].longValue() + 
                    diffs[POOL_TEMP_XDA_L_READS].longValue() + 
                    diffs[POOL_TEMP_COL_L_READS].longValue();
            // Here the hit ratio = (pages found − pages found by async reads) / logical reads,
            // with found pages summed over data, index, XDA and column, and the denominator also
            // counting temp logical reads. Example: 950 found, 50 found asynchronously and 1000
            // logical reads give (950 − 50) / 1000 = 0.9.
            if (denominator > 0.0D)
            {
                resultRow[this._mgbColIdxs[BP_HIT_RATIO]] = Double.valueOf((diffs[POOL_DATA_LBP_PAGES_FOUND].longValue() + 
                        diffs[POOL_INDEX_LBP_PAGES_FOUND].longValue() + 
                        diffs[POOL_XDA_LBP_PAGES_FOUND].longValue() + 
                        diffs[POOL_COL_LBP_PAGES_FOUND].longValue() - 
                        diffs[POOL_ASYNC_DATA_LBP_PAGES_FOUND].longValue() - 
                        diffs[POOL_ASYNC_INDEX_LBP_PAGES_FOUND].longValue() - 
                        diffs[POOL_ASYNC_XDA_LBP_PAGES_FOUND].longValue() - 
                        diffs[POOL_ASYNC_COL_LBP_PAGES_FOUND].longValue()) / denominator);
            }
            else
            {
                resultRow[this._mgbColIdxs[BP_HIT_RATIO]] = Double.valueOf(0.0D);
            }
            denominator = 
                    diffs[POOL_DATA_P_READS].longValue() + 
                    diffs[POOL_INDEX_P_READS].longValue() + 
                    diffs[POOL_XDA_P_READS].longValue() + 
                    diffs[POOL_COL_P_READS].longValue() + 
                    diffs[POOL_TEMP_DATA_P_READS].longValue() + 
                    diffs[POOL_TEMP_INDEX_P_READS].longValue() + 
                    diffs[POOL_TEMP_XDA_P_READS].longValue() + 
                    diffs[POOL_TEMP_COL_P_READS].longValue();
            // This matches the first branch's async read ratio, with column async reads added to
            // the numerator and column and temp-column physical reads added to the denominator.
            if (denominator > 0.0D) {
                resultRow[this._mgbColIdxs[ASYNC_READ_RATIO]] = Double.valueOf((diffs[POOL_ASYNC_DATA_READS].longValue() + 
                        diffs[POOL_ASYNC_INDEX_READS].longValue() + 
                        diffs[POOL_ASYNC_XDA_READS].longValue() + 
                        diffs[POOL_ASYNC_COL_READS].longValue()) / denominator);
            }
            else {
                resultRow[this._mgbColIdxs[ASYNC_READ_RATIO]] = Double.valueOf(0.0D);
            }
        }
    }

    /**
     Look up the column indexes of the mon_get_bufferpool query once.
     **/
    private void monGetBufferpoolInit(MonQueryLuw monQuery)
    {
        String _method = "monGetBufferpoolInit: ";
        if (this._log.logTraceIsActive()) {
            this._log.logTrace("RtmonMetrics::" + "monGetBufferpoolInit: ");
        }
        // Double-checked locking: threads that passed the unlocked test at the same time re-test
        // the flag under the lock, so only the first one fills the array.
        synchronized (this) {
            if (!this._mgbColIdxsSet.booleanValue())
            {
                // The array is filled completely before the flag is set. The volatile write at the
                // end publishes the indexes to threads that later read the flag without locking;
                // setting the flag first would let them read entries still at zero.
                this._mgbColIdxs = new int[MGP_COL_IDXS];
                this._mgbColIdxs[ASYNC_READ_RATIO] = monQuery.getColIndex("ASYNC_READ_RATIO");
                this._mgbColIdxs[BP_HIT_RATIO] = monQuery.getColIndex("BP_HIT_RATIO");
                this._mgbColIdxs[BP_NAME] = monQuery.getColIndex("BP_NAME");
                this._mgbColIdxs[POOL_ASYNC_COL_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_ASYNC_COL_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_ASYNC_COL_READS] = monQuery.getColIndex("POOL_ASYNC_COL_READS");
                this._mgbColIdxs[POOL_ASYNC_DATA_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_ASYNC_DATA_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_ASYNC_DATA_READS] = monQuery.getColIndex("POOL_ASYNC_DATA_READS");
                this._mgbColIdxs[POOL_ASYNC_INDEX_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_ASYNC_INDEX_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_ASYNC_INDEX_READS] = monQuery.getColIndex("POOL_ASYNC_INDEX_READS");
                this._mgbColIdxs[POOL_ASYNC_XDA_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_ASYNC_XDA_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_ASYNC_XDA_READS] = monQuery.getColIndex("POOL_ASYNC_XDA_READS");
                this._mgbColIdxs[POOL_COL_L_READS] = monQuery.getColIndex("POOL_COL_L_READS");
                this._mgbColIdxs[POOL_COL_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_COL_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_COL_P_READS] = monQuery.getColIndex("POOL_COL_P_READS");
                this._mgbColIdxs[POOL_DATA_L_READS] = monQuery.getColIndex("POOL_DATA_L_READS");
                this._mgbColIdxs[POOL_DATA_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_DATA_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_DATA_P_READS] = monQuery.getColIndex("POOL_DATA_P_READS");
                this._mgbColIdxs[POOL_INDEX_L_READS] = monQuery.getColIndex("POOL_INDEX_L_READS");
                this._mgbColIdxs[POOL_INDEX_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_INDEX_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_INDEX_P_READS] = monQuery.getColIndex("POOL_INDEX_P_READS");
                this._mgbColIdxs[POOL_TEMP_COL_L_READS] = monQuery.getColIndex("POOL_TEMP_COL_L_READS");
                this._mgbColIdxs[POOL_TEMP_COL_P_READS] = monQuery.getColIndex("POOL_TEMP_COL_P_READS");
                this._mgbColIdxs[POOL_TEMP_DATA_L_READS] = monQuery.getColIndex("POOL_TEMP_DATA_L_READS");
                this._mgbColIdxs[POOL_TEMP_DATA_P_READS] = monQuery.getColIndex("POOL_TEMP_DATA_P_READS");
                this._mgbColIdxs[POOL_TEMP_INDEX_L_READS] = monQuery.getColIndex("POOL_TEMP_INDEX_L_READS");
                this._mgbColIdxs[POOL_TEMP_INDEX_P_READS] = monQuery.getColIndex("POOL_TEMP_INDEX_P_READS");
                this._mgbColIdxs[POOL_TEMP_XDA_L_READS] = monQuery.getColIndex("POOL_TEMP_XDA_L_READS");
                this._mgbColIdxs[POOL_TEMP_XDA_P_READS] = monQuery.getColIndex("POOL_TEMP_XDA_P_READS");
                this._mgbColIdxs[POOL_XDA_L_READS] = monQuery.getColIndex("POOL_XDA_L_READS");
                this._mgbColIdxs[POOL_XDA_LBP_PAGES_FOUND] = monQuery.getColIndex("POOL_XDA_LBP_PAGES_FOUND");
                this._mgbColIdxs[POOL_XDA_P_READS] = monQuery.getColIndex("POOL_XDA_P_READS");
                this._mgbColIdxsSet = Boolean.valueOf(true);
            }
        }
    }
}
