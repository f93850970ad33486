/*
 * Builds the database overview tile: a TileGeneric with a center gauge plus custom rendering for
 * derived metrics. The constructor creates one GaugeGeneric from two parallel histogram
 * description arrays, a regular set and an on-demand set, and stores it as the tile's only center
 * summary component. renderCustom matches the column name and reads the needed raw counters from
 * the current row of value, treating null cells as zero. It divides them only when the denominator
 * is positive and formats the result. Cells are read as Double in delta mode and as Long in
 * cumulative mode, and the connection date and time come from the refresh thread rather than the
 * row.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;

public class TileDbOverview extends TileGeneric {
	
    /**
     * Regular gauge entries handed to GaugeGeneric. The on-demand array below differs only in the
     * query name of its second entry.
     */
    private HistogramDesc[] centerHD = new HistogramDesc[] { 
			new HistogramDesc("ActSessions", "odConnectionGauge", "ACTIVE_CONN", "TOTAL_CONN"), 
			new HistogramDesc("LogUsed", "dbSummary", "TOTAL_LOG_USED", "TOTAL_LOG"),
	};
	
	//on-demand .. these must be in the same order as the base version
	private HistogramDesc[] odCenterHD = new HistogramDesc[] { 
			new HistogramDesc("ActSessions", "odConnectionGauge", "ACTIVE_CONN", "TOTAL_CONN"), 
			new HistogramDesc("LogUsed", "odDbSummary", "TOTAL_LOG_USED", "TOTAL_LOG"),
	};
	

	

	public TileDbOverview(
			String viewName, 
			TileDisplayDesc deltaTdd, 
			TileDisplayDesc countTdd, 
			RefreshThread refreshThread
    ) {
		super(
			viewName, 
			deltaTdd, 
			countTdd, 
			refreshThread,
			true
        );
		
		// The gauge receives both description arrays and the refresh thread, so it is built after
		// super() has registered the same thread with the tile.
		GaugeGeneric centerGauge = 
			new GaugeGeneric(
			    "DB Gauge", 
			    centerHD, 
			    odCenterHD, 
			    refreshThread
            );
		// The gauge is wrapped in a one-element array because the center summary field holds a
		// list of components.
		this._centerSummary = new BaseCmp[]{centerGauge};
		
	}
	

	

	@Override
	protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, 
		                         boolean showDeltas, int valRowIx) {		
		// Without a query result the column indexes cannot be looked up, so a blank label is
		// returned.
		if (this._queryResult == null) {
			return new Label(" "); 
		}
		int lReadsIx;
		int pReadsIx;
		int dReadsIx;
		// Hit ratio is 1 - (physical + direct) / (logical + direct). For example, 900 logical, 90
		// physical and 100 direct reads give 1 - 190/1000 = 0.81. It stays at 1.0 when the
		// denominator is zero.
		if (gcdElem.colName.equals("HIT_RATIO")) {
			Double hitRatio = 1.0D;
			lReadsIx= _queryResult.getColIndex("LOGICAL_READS");
			pReadsIx = _queryResult.getColIndex("PHYSICAL_READS");
			dReadsIx = _queryResult.getColIndex("DIRECT_READS");
			// Delta cells are boxed Double and cumulative cells boxed Long, so each mode casts to
			// its own type; reading a cell as the other type would throw ClassCastException.
			if (showDeltas) {
				double lReads   = 0.0D;
				double pReads   = 0.0D;
				double dReads   = 0.0D;					
			    // A null cell counts as zero, so a missing counter lowers the ratio's inputs
			    // instead of failing.
			    if (value[valRowIx][lReadsIx] != null) {
			    	lReads = (Double)value[valRowIx][lReadsIx];
			    }
			    if (value[valRowIx][pReadsIx] != null) {
			    	pReads = (Double)value[valRowIx][pReadsIx];			    	
			    }
			    if (value[valRowIx][dReadsIx] != null) {
			    	dReads = (Double) value[valRowIx][dReadsIx];
			    }
			    if ((lReads + dReads) > 0) {
			        hitRatio = 1.0D - (pReads + dReads) / (lReads + dReads);
			    }
				
			}
			else { //cumulative
			    long lReads   = 0;
			    long pReads   = 0;
			    long dReads   = 0;					
			    if (value[valRowIx][lReadsIx] != null) {
			    	lReads = (Long)value[valRowIx][lReadsIx];
			    }
			    if (value[valRowIx][pReadsIx] != null) {
			    	pReads = (Long)value[valRowIx][pReadsIx];			    	
			    }
			    if (value[valRowIx][dReadsIx] != null) {
			    	dReads = (Long) value[valRowIx][dReadsIx];
			    }
			    if ((lReads + dReads) > 0) {
			        // Both sums are cast to double before dividing, because long division would
			        // truncate any ratio below 1 to 0.
			        double d = (double)(pReads + dReads) / (double) (lReads + dReads);
			    	hitRatio = 1.0D - d;
			    }
				
			}
			// This label is sized with getEffectiveColWidth, while the date and time labels use
			// getEffectivePayloadWidth. For a TileDesc in a horizontal TileDisplayDesc these two
			// widths can differ.
			return CmpFormatters.mkPercentageLabel(hitRatio, new Double(1.0D), gcdElem.getEffectiveColWidth());

		}
		else if (gcdElem.colName.equals("PERCENT_TIME_QUEUED")) {
			// Fraction of time queued is WLM_QUEUE_TIME_TOTAL / (TOTAL_RQST_TIME +
			// CLIENT_IDLE_WAIT_TIME). For example, 50 over 150 + 50 gives 0.25. The value stays 0
			// when both times are zero, and it is shown as a plain number, not a percentage.
			Double pTimeQueued = 0.0D;
			int wqtIx = _queryResult.getColIndex("WLM_QUEUE_TIME_TOTAL");
			int rtIx = _queryResult.getColIndex("TOTAL_RQST_TIME");
			int ciwtIx =_queryResult.getColIndex("CLIENT_IDLE_WAIT_TIME");
			if (showDeltas) {
				double wqt = 0.0D;
				double rt  = 0.0D;
				double ciwt = 0.0D;
			    if (value[valRowIx][wqtIx] != null) {
			    	wqt= (Double)value[valRowIx][wqtIx];
			    }
			    if (value[valRowIx][rtIx] != null) {
			    	rt = (Double)value[valRowIx][rtIx];
			    }
			    if (value[valRowIx][ciwtIx] != null) {
			    	ciwt = (Double)value[valRowIx][ciwtIx];
			    }
			    if ((rt + ciwt) >  0) {
			      pTimeQueued = wqt / (rt + ciwt);
			    }
			}
			else { //cumulative
			    long wqt = 0;
			    long rt  = 0;
			    long ciwt = 0;
			    if (value[valRowIx][wqtIx] != null) {
			        wqt= (Long) value[valRowIx][wqtIx];
			    }
			    if (value[valRowIx][rtIx] != null) {
			    	rt = (Long) value[valRowIx][rtIx];
			    }
			    if (value[valRowIx][ciwtIx] != null) {
			    	ciwt = (Long)value[valRowIx][ciwtIx];
			    }
			    if ((rt + ciwt) >  0) {
			      // Casting wqt to double makes the whole division floating point; rt + ciwt is
			      // summed as long first and then promoted.
			      pTimeQueued = (double) wqt / (rt + ciwt);
			    }
			}
			return CmpFormatters.mkDoubleLabel(pTimeQueued, gcdElem.getEffectiveColWidth());

		}
		else if (gcdElem.colName.equals("AVG_DIRECT_READ_TIME")) {
			// Average direct read time is DIRECT_READ_TIME / DIRECT_READS, so a time of 400 over
			// 20 reads gives 20.0. It stays 0 when there are no reads.
			dReadsIx = _queryResult.getColIndex("DIRECT_READS");
			int dReadTimeIx = _queryResult.getColIndex("DIRECT_READ_TIME");				
			Double avgDirectReadTime = 0.0D;
			if (showDeltas) {
				double dReads = 0.0D;	
				double dReadTime=0.0D;	
			    if (value[valRowIx][dReadsIx] != null) {
			    	dReads= (Double)value[valRowIx][dReadsIx];
			    }
			    if (value[valRowIx][dReadTimeIx] != null) {
			        dReadTime = (Double)value[valRowIx][dReadTimeIx];
			    }
			    if (dReads > 0) {
			    	avgDirectReadTime = dReadTime / dReads;
			    }
				// Each mode returns from inside its own branch, so nothing after the if/else in
				// this block runs.
				return CmpFormatters.mkDoubleLabel(avgDirectReadTime, gcdElem.getEffectiveColWidth());

			}
			else { //cumulative
			    long dReads = 0;	
			    long dReadTime = 0;
			    if (value[valRowIx][dReadsIx] != null) {
			    	dReads =  (Long)value[valRowIx][dReadsIx];
			    }
			    if (value[valRowIx][dReadTimeIx] != null) {
			    	dReadTime = (Long)value[valRowIx][dReadTimeIx];
			    }
			    if (dReads > 0) {
			    	avgDirectReadTime = (double) dReadTime / dReads;
			    }
				return CmpFormatters.mkDoubleLabel(avgDirectReadTime, gcdElem.getEffectiveColWidth());
			}
			
		}
		else if (gcdElem.colName.equals("AVG_DIRECT_WRITE_TIME")) {
			// Same pattern for writes: DIRECT_WRITE_TIME / DIRECT_WRITES, with 0 when there are no
			// writes. The local avgDirectReadTime here holds the write average.
			int dWritesIx = _queryResult.getColIndex("DIRECT_WRITES");
			int dWriteTimeIx = _queryResult.getColIndex("DIRECT_WRITE_TIME");				
			Double avgDirectReadTime = 0.0D;
			if (showDeltas) {
				double dWrites = 0.0D;	
				double dWriteTime=0.0D;	
			    if (value[valRowIx][dWritesIx] != null) {
			    	dWrites= (Double)value[valRowIx][dWritesIx];
			    }
			    if (value[valRowIx][dWriteTimeIx] != null) {
			        dWriteTime = (Double)value[valRowIx][dWriteTimeIx];
			    }
			    if (dWrites > 0) {
			    	avgDirectReadTime = dWriteTime / dWrites;
			    }
				return CmpFormatters.mkDoubleLabel(avgDirectReadTime, gcdElem.getEffectiveColWidth());
			}
			else { //cumulative
			    long dWrites = 0;	
			    long dWriteTime = 0;
			    if (value[valRowIx][dWritesIx] != null) {
			    	dWrites =  (Long)value[valRowIx][dWritesIx];
			    }
			    if (value[valRowIx][dWriteTimeIx] != null) {
			    	dWriteTime = (Long)value[valRowIx][dWriteTimeIx];
			    }
			    if (dWrites > 0) {
			    	avgDirectReadTime = (double) dWriteTime / dWrites;
			    }
				return CmpFormatters.mkDoubleLabel(avgDirectReadTime, gcdElem.getEffectiveColWidth());
			}
			
		}
		else if (gcdElem.colName.equals("AVG_P_READ_TIME")) {
			// Average physical read time is POOL_READ_TIME / PHYSICAL_READS, with 0 when there
			// were no physical reads.
			pReadsIx = _queryResult.getColIndex("PHYSICAL_READS");
			int readTimeIx = _queryResult.getColIndex("POOL_READ_TIME");				
			Double avgPReadTime = 0.0D;
			if (showDeltas) {
				double pReads = 0.0D;	
				double readTime=0.0D;	
			    if (value[valRowIx][pReadsIx] != null) {
			    	pReads= (Double)value[valRowIx][pReadsIx];
			    }
			    if (value[valRowIx][readTimeIx] != null) {
			        readTime = (Double)value[valRowIx][readTimeIx];
			    }
			    if (pReads > 0) {
			    	avgPReadTime = readTime / pReads;
			    }
				return CmpFormatters.mkDoubleLabel(avgPReadTime, gcdElem.getEffectiveColWidth());
			}
			else { //cumulative
			    long pReads = 0;	
			    long readTime = 0;
			    if (value[valRowIx][pReadsIx] != null) {
			        pReads =  (Long)value[valRowIx][pReadsIx];
			    }
			    if (value[valRowIx][readTimeIx] != null) {
			        readTime = (Long)value[valRowIx][readTimeIx];
			    }
			    if (pReads > 0) {
			    	avgPReadTime = (double) readTime / pReads;
			    }
				return CmpFormatters.mkDoubleLabel(avgPReadTime, gcdElem.getEffectiveColWidth());
			}			
		}
		else if (gcdElem.colName.equals("AVG_P_WRITE_TIME")) {
			// Average physical write time is POOL_WRITE_TIME / WRITES, with 0 when there were no
			// writes.
			int writesIx = _queryResult.getColIndex("WRITES");
			int dWriteTimeIx = _queryResult.getColIndex("POOL_WRITE_TIME");				
			Double avgPWriteTime = 0.0D;
			if (showDeltas) {
				double writes = 0.0D;	
				double dWriteTime=0.0D;	
			    if (value[valRowIx][writesIx] != null) {
			    	writes= (Double)value[valRowIx][writesIx];
			    }
			    if (value[valRowIx][dWriteTimeIx] != null) {
			        dWriteTime = (Double)value[valRowIx][dWriteTimeIx];
			    }
			    if (writes > 0) {
			    	avgPWriteTime = dWriteTime / writes;
			    }
				return CmpFormatters.mkDoubleLabel(avgPWriteTime, gcdElem.getEffectiveColWidth());
			}
			else { //cumulative
			    long writes = 0;	
			    long dWriteTime = 0;
			    if (value[valRowIx][writesIx] != null) {
			    	writes =  (Long)value[valRowIx][writesIx];
			    }
			    if (value[valRowIx][dWriteTimeIx] != null) {
			    	dWriteTime = (Long)value[valRowIx][dWriteTimeIx];
			    }
			    if (writes > 0) {
			    	avgPWriteTime = (double) dWriteTime / writes;
			    }
				return CmpFormatters.mkDoubleLabel(avgPWriteTime, gcdElem.getEffectiveColWidth());
			}
			
		}	
		
		else if (gcdElem.colName.equals("DB_CONN_DATE")) {			
			// The date and time columns ignore the row values and split the same activation
			// timestamp from the refresh thread into a date label and a time label.
			return CmpFormatters.mkRjTs2DateLabel(this.getRefreshThread().getDBActivationTime(), gcdElem.getEffectivePayloadWidth());
		}
		else if (gcdElem.colName.equals("DB_CONN_TIME")) {
			return CmpFormatters.mkRjTs2TimeLabel(this.getRefreshThread().getDBActivationTime(), gcdElem.getEffectivePayloadWidth());
		}
		// Any column not matched above gets the TileGeneric rendering.
		return super.renderCustom(
			row, 
			value, 
			gcdElem, 
			showDeltas, 
			valRowIx);		
	}
	
}
