/*
 * Renders the buffer pool prefetch grid. preRender decides before drawing whether system buffer
 * pool rows are filtered out, and renderCustom computes three derived columns from raw counters in
 * the same row. Two of them are percentages built by CmpFormatters.mkPercentageLabel: asynchronous
 * reads out of physical reads, and asynchronous writes out of pool writes. The third is the
 * average prefetch wait time per wait. Delta mode supplies Double counters and absolute mode
 * supplies Long ones.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;

import java.util.regex.Pattern;

// Hides IBMSYSTEMBP buffer pools unless internal queries are shown
public class GridPrefetch extends GridGeneric
{
	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas) {
		int bpNameIx = getColIx("BP_NAME");
		// The filter is rebuilt on each preRender call, so a change to TxtRootWin's internal-query
		// setting applies on the next call. Passing a null pattern with index -1 clears it.
		if( !TxtRootWin.getShowInternalQueries() ){
			String pattern = "^IBMSYSTEMBP";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, bpNameIx);
		}else{
			setExclColFilter(null,-1); // Reset
		}
	}
		
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		if( gcdElem.colName.equals("PREFETCH_RATIO") ) { int asyncReadsIx = _queryResult.getColIndex("ASYNC_READS");
			int pReadsIx = _queryResult.getColIndex("P_READS");
			if (showDeltas) { 
				// In delta mode the divisor is already a Double. In absolute mode both Long values
				// are widened with 1.0* so the percentage is computed in floating point.
				return (CmpFormatters.mkPercentageLabel(value[valRow][asyncReadsIx],(Double)value[valRow][pReadsIx],gcdElem.getEffectiveColWidth()));
			}else
				return CmpFormatters.mkPercentageLabel(1.0*(Long)value[valRow][asyncReadsIx], 1.0*((Long)value[valRow][pReadsIx]), gcdElem.getEffectiveColWidth());
		}else if( gcdElem.colName.equals("CLEANER_RATIO") ) { int asyncWritesIx = _queryResult.getColIndex("ASYNC_WRITES");
			int poolWritesIx = _queryResult.getColIndex("POOL_WRITES");
			if (showDeltas) {
				return (CmpFormatters.mkPercentageLabel(value[valRow][asyncWritesIx],(Double)value[valRow][poolWritesIx],gcdElem.getEffectiveColWidth()));
			}else
				return CmpFormatters.mkPercentageLabel(1.0*(Long)value[valRow][asyncWritesIx], 1.0*((Long)value[valRow][poolWritesIx]), gcdElem.getEffectiveColWidth());
		}else if( gcdElem.colName.equals("PREFETCH_WAIT_TIME_MS") ) { 
			int prefetchWaitTimeIx = _queryResult.getColIndex("PREFETCH_WAIT_TIME");
			int prefetchWaitsIx = _queryResult.getColIndex("PREFETCH_WAITS");
			// A null or zero wait count leaves the average null. For example, PREFETCH_WAIT_TIME
			// 120 over PREFETCH_WAITS 40 gives 3.0.
			if (showDeltas) { Double prefetchWaitTimeMs = null;
				double prefetchWaits = 0.0;
				if( value[valRow][prefetchWaitsIx] != null ) prefetchWaits = (Double)value[valRow][prefetchWaitsIx]; if( (prefetchWaits > 0.0) && (value[valRow][prefetchWaitTimeIx] != null) ){
					prefetchWaitTimeMs = ((Double)value[valRow][prefetchWaitTimeIx])/prefetchWaits;
				}
				return (CmpFormatters.mkDoubleLabel(prefetchWaitTimeMs,gcdElem.getEffectiveColWidth()));
			}
			// The absolute counters are Long, so the time is multiplied by 1.0 first. Otherwise
			// 130 over 40 would divide to 3 instead of 3.25.
			Double prefetchWaitTimeMs = null; long prefetchWaits = 0;
			if( value[valRow][prefetchWaitsIx] != null ) prefetchWaits = (Long)value[valRow][prefetchWaitsIx]; if( (prefetchWaits > 0) && (value[valRow][prefetchWaitTimeIx] != null) ){
					prefetchWaitTimeMs = (1.0*(Long)value[valRow][prefetchWaitTimeIx])/prefetchWaits;
			}
			
			return (CmpFormatters.mkDoubleLabel(prefetchWaitTimeMs,gcdElem.getEffectiveColWidth()));
		}else {
			return new Label("#####");			
		}
	}
	
	public GridPrefetch(GridColDesc[] gcd, int length, RefreshThread refreshThread,String sortColumnName) {
		super("IO - Prefetchers",gcd, length, refreshThread, sortColumnName);
	}
}
