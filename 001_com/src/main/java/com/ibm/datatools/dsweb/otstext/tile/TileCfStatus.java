/*
 * Renders the cells of a caching facility status tile: two fixed name columns and a spacer, then
 * per-row metrics derived from the current query result. Each metric reads its source columns by
 * name, then either treats a null as zero or shows a null label, and avoids dividing by zero. In
 * delta mode the source values are cast to Double, otherwise to Long. Columns without a case here
 * go to the base tile.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;

public class TileCfStatus extends TileGeneric {

    public TileCfStatus(
            String viewName,
            TileDisplayDesc deltaTdd,
            TileDisplayDesc countTdd,
            RefreshThread refreshThread)
    {
        super(viewName, deltaTdd, countTdd, refreshThread, true);
    }

    @Override
    protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valRowIx)
    {
        // With no query result the column indexes cannot be resolved, so a one-space label is
        // drawn.
        if (_queryResult == null) {
        	return new Label(" ");
        }  
        
        // The CF1 and CF2 cells show their own name as a fixed label and do not read the row.
        if (gcdElem.colName.equals("CF1")) {
            return new Label("CF1");
        }
        
        if (gcdElem.colName.equals("CF2")) {
            return new Label("CF2");
        }
        
        if (gcdElem.colName.equals("SPACE")) {
            return new Label(" ");
        }
        
        // The hit ratio is (l - p)/l. For example, 200 logical and 50 physical reads give 0.75,
        // shown as a percentage of 1.0. With no logical reads it shows a null label instead of
        // dividing by zero.
        if (gcdElem.colName.equals("GBP_HIT_RATIO")) {
            double hitRatio = 1.0;
            
            int lReadsIx = _queryResult.getColIndex("POOL_DATA_GBP_L_READS");
            int pReadsIx = _queryResult.getColIndex("POOL_DATA_GBP_P_READS");
            // A null physical-read value counts as zero, so logical reads with no physical reads
            // give a ratio of 1.0.
            if(showDeltas){
            	
            	double lReads = 0;
            	double pReads = 0;
            	if(value[valRowIx][lReadsIx] != null) {
            		lReads = (Double)value[valRowIx][lReadsIx];
            	}
            	if(value[valRowIx][pReadsIx] != null) {
            		pReads = (Double)value[valRowIx][pReadsIx];
            	}
            	
            	if(lReads > 0) {
            		hitRatio = (lReads - pReads)/lReads;
            	}
            	else {
            		return CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth());
            	}
            }
            else {
            	long lReads = 0;
            	long pReads = 0;
            	if(value[valRowIx][lReadsIx] != null) {
            		lReads = (Long)value[valRowIx][lReadsIx];
            	}
            	if(value[valRowIx][pReadsIx] != null) {
            		pReads = (Long)value[valRowIx][pReadsIx];
            	}
            	
            	if(lReads > 0) {
            		// In count mode the difference is taken in long arithmetic and converted to
            		// double only for the division.
            		hitRatio = ((double)(lReads - pReads))/(double)lReads;
            	}
            	else {
            		return CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth());
            	}
            	
            	
            }
            return CmpFormatters.mkPercentageLabel(hitRatio, new Double(1.0), gcdElem.getEffectiveColWidth());
            
        }
        
        // Shows group buffer pool full events per 10,000 commits: 3 full events over 1,500 commits
        // give 3*10000/1500 = 20.0. Without commits it shows a one-wide null label.
        if (gcdElem.colName.equals("GBP_FULL")) {
            double numFull = 0.0 ;
            double commits = 0.0;
            double numFullPer1p = 0.0;
            int numFullIx = _queryResult.getColIndex("NUM_GBP_FULL");
            int commitsIx = _queryResult.getColIndex("TOTAL_APP_COMMITS");
            
            if(showDeltas){
            	if(value[valRowIx][numFullIx] != null) {
            		numFull = (Double)value[valRowIx][numFullIx];
            	}
            	if(value[valRowIx][commitsIx] != null) {
            		commits = (Double)value[valRowIx][commitsIx];
            	}
            	if (commits > 0) {
            		numFullPer1p = (numFull*10000) / commits;
            		return CmpFormatters.mkDoubleLabel(numFullPer1p, gcdElem.getEffectiveColWidth());
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
            }
            else {
            	// Count mode casts the values to Long and converts them to double for the same
            	// division, but tests the long commit count against zero.
            	long lNumFull = 0;
            	long lCommits = 0;
            	
            	if(value[valRowIx][numFullIx] != null) {
            		lNumFull = (Long)value[valRowIx][numFullIx];
            		numFull = (double) lNumFull;
            	}
            	if(value[valRowIx][commitsIx] != null) {
            		lCommits = (Long)value[valRowIx][commitsIx];
            		commits = (double) lCommits;
            	}
            	
            	if(lCommits > 0) {
            		numFullPer1p = (numFull*10000.0) / commits;
            		return CmpFormatters.mkDoubleLabel(numFullPer1p, gcdElem.getEffectiveColWidth());
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}            	           	           	
            }
        }
        
        
        // Delta mode divides the value by 3600, so 7200 becomes 2.0, and a null counts as zero and
        // draws 0.0. Count mode shows the raw count unscaled, or a null label when the value is
        // missing.
        if (gcdElem.colName.equals("XI_REQUESTS1_PER_SEC")) {
            int xiRequestIx = _queryResult.getColIndex("XI_REQUESTS1");
            
        	if (showDeltas) {
        		double xiRequest = 0.0;
            	if(value[valRowIx][xiRequestIx] != null) {
            		xiRequest = (Double)value[valRowIx][xiRequestIx];
            	}
            	return CmpFormatters.mkDoubleLabel(xiRequest/3600.0, 1);
        	}
        	else {
        		long xiRequest = 0;
            	if(value[valRowIx][xiRequestIx] != null) {
            		xiRequest = (Long)value[valRowIx][xiRequestIx];
            		return CmpFormatters.mkLongLabel(xiRequest, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        }

        if (gcdElem.colName.equals("XI_REQUESTS2_PER_SEC")) {
            int xiRequestIx = _queryResult.getColIndex("XI_REQUESTS2");
            
        	// In delta mode a null value here draws a null label rather than 0.0, unlike the first
        	// request column.
        	if (showDeltas) {
        		double xiRequest = 0.0;
            	if(value[valRowIx][xiRequestIx] != null) {
            		xiRequest = (Double)value[valRowIx][xiRequestIx];
                	return CmpFormatters.mkDoubleLabel(xiRequest/3600.0, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        	else {
        		long xiRequest = 0;
            	if(value[valRowIx][xiRequestIx] != null) {
            		xiRequest = (Long)value[valRowIx][xiRequestIx];
            		return CmpFormatters.mkLongLabel(xiRequest, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        }
        
        // Shows the average time per request. Delta mode divides command time by requests. Count
        // mode first scales command time by 0.1, so 500 over 20 requests gives 2.5 in count mode
        // and 25.0 in delta mode. With no requests it shows a null label.
        if (gcdElem.colName.equals("AVG_REQUEST_TIME1")) {
            
            int xiCmdTimeIx = _queryResult.getColIndex("XI_CMD_TIME1");
            int xiRequestsIx = _queryResult.getColIndex("XI_REQUESTS1");
            
        	if (showDeltas) {
        		double xiCmdTime = 0.0;
        		double xiRequests = 0.0;
            	if(value[valRowIx][xiCmdTimeIx] != null) {
            		xiCmdTime = (Double)value[valRowIx][xiCmdTimeIx];
            	}
            	if(value[valRowIx][xiRequestsIx] != null) {
            		xiRequests = (Double)value[valRowIx][xiRequestsIx];
            	}
            	
            	if (xiRequests > 0) {
            		return CmpFormatters.mkDoubleLabel((xiCmdTime)/xiRequests, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        	else {
        		long xiCmdTime = 0;
        		long xiRequests = 0;
            	if(value[valRowIx][xiCmdTimeIx] != null) {
            		xiCmdTime = (Long)value[valRowIx][xiCmdTimeIx];
            	}
            	if(value[valRowIx][xiRequestsIx] != null) {
            		xiRequests = (Long)value[valRowIx][xiRequestsIx];
            	}
            	if (xiRequests > 0) {
            		return CmpFormatters.mkDoubleLabel((xiCmdTime*0.1)/xiRequests, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        }
        
        // This is the same calculation as for the first facility, applied to the second facility's
        // command time and request columns.
        if (gcdElem.colName.equals("AVG_REQUEST_TIME2")) {
            
            int xiCmdTimeIx = _queryResult.getColIndex("XI_CMD_TIME2");
            int xiRequestsIx = _queryResult.getColIndex("XI_REQUESTS2");
            
        	if (showDeltas) {
        		double xiCmdTime = 0.0;
        		double xiRequests = 0.0;
            	if(value[valRowIx][xiCmdTimeIx] != null) {
            		xiCmdTime = (Double)value[valRowIx][xiCmdTimeIx];
            	}
            	if(value[valRowIx][xiRequestsIx] != null) {
            		xiRequests = (Double)value[valRowIx][xiRequestsIx];
            	}
            	
            	if (xiRequests > 0) {
            		return CmpFormatters.mkDoubleLabel((xiCmdTime)/xiRequests, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        	else {
        		long xiCmdTime = 0;
        		long xiRequests = 0;
            	if(value[valRowIx][xiCmdTimeIx] != null) {
            		xiCmdTime = (Long)value[valRowIx][xiCmdTimeIx];
            	}
            	if(value[valRowIx][xiRequestsIx] != null) {
            		xiRequests = (Long)value[valRowIx][xiRequestsIx];
            	}
            	if (xiRequests > 0) {
            		return CmpFormatters.mkDoubleLabel((xiCmdTime*0.1)/xiRequests, 1);
            	}
            	else {
            		return CmpFormatters.mkNullLabel(1);
            	}
        	}
        }

        // The value is cast to Double and drawn as a percentage of 1.0 at width 3 in both display
        // modes. A null value gives a null label.
        if (gcdElem.colName.equals("CPU_USAGE_TOTAL1")) {
            int totalIx = _queryResult.getColIndex("CPU_USAGE_TOTAL1");
            
        	if (value[valRowIx][totalIx] != null) {
        		Double total = (Double)value[valRowIx][totalIx];
        		return CmpFormatters.mkPercentageLabel(total, 1.0, 3);
        	}
        	else {
        		return CmpFormatters.mkNullLabel(1);
        	}
        }
        
        if (gcdElem.colName.equals("CPU_USAGE_TOTAL2")) {
            int totalIx = _queryResult.getColIndex("CPU_USAGE_TOTAL2");
            
        	if (value[valRowIx][totalIx] != null) {
        		Double total = (Double)value[valRowIx][totalIx];
        		return CmpFormatters.mkPercentageLabel(total, 1.0, 3);
        	}
        	else {
        		return CmpFormatters.mkNullLabel(1);
        	}
        }
        
        // The value is drawn as a plain double at width 3 in both display modes. A null value
        // gives a null label.
        if (gcdElem.colName.equals("MEMORY_TOTAL1")) {
            int totalIx = _queryResult.getColIndex("MEMORY_TOTAL1");
            
        	if (value[valRowIx][totalIx] != null) {
        		Double total = (Double)value[valRowIx][totalIx];
        		return CmpFormatters.mkDoubleLabel(total, 3);
        	}
        	else {
        		return CmpFormatters.mkNullLabel(1);
        	}
        }
        
        if (gcdElem.colName.equals("MEMORY_TOTAL2")) {
            int totalIx = _queryResult.getColIndex("MEMORY_TOTAL2");
            
        	if (value[valRowIx][totalIx] != null) {
        		Double total = (Double)value[valRowIx][totalIx];
        		return CmpFormatters.mkDoubleLabel(total, 3);
        	}
        	else {
        		return CmpFormatters.mkNullLabel(1);
        	}
        }

        // Columns without a case here are rendered by the base tile.
        return super.renderCustom(row, value, gcdElem, showDeltas, valRowIx);
    }

}
