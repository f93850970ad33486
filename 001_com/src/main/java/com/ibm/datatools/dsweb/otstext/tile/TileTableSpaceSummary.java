/*
 * Fills custom tile values for a table space summary. Read and write totals come from the
 * GridTableSpace supplied at construction, while the IO_TYPE tile computes a percentage split from
 * five columns of the current query row. Names it does not handle fall through to TileGeneric's
 * blank and dash-line cases.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridTableSpace;
import com.ibm.datatools.dsweb.otstext.internal.Utility;

public class TileTableSpaceSummary extends TileGeneric {
	private GridTableSpace _grid;
	
	@Override
    protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valRowIx) {
        // The superclass constructor renders the layout before _grid is assigned, and _queryResult
        // is still null then, so this return keeps the code below from touching the null grid.
        if(_queryResult == null)
           return new Label(" ");
        
        if(gcdElem.colName.equals("L_READS")) {
        	Object total = _grid.getTotalLRead();
        	// In delta mode the total is cast to Double and shown as a per-second rate, otherwise
        	// to Long as a count, so the grid must return the type that matches the mode.
        	if(showDeltas) {
    		   return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
        	} else {
         	   return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
        	}
        }
        else if(gcdElem.colName.equals("P_READS")) {
        	Object total = _grid.getTotalPRead();
        	if(showDeltas) {
     		   return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
         	} else {
          	   return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
         	}	
        } 
        else if(gcdElem.colName.equals("WRITES")) {
        	Object total = _grid.getTotalWrt();
           	if(showDeltas) {
         		   return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
             	} else {
              	   return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
             	}
        }
        else if(gcdElem.colName.equals("IO_TYPE"))
        {
    	   // Calculate percentage distribution
    	   int colIx1 = _queryResult.getColIndex("IO_TYPE_R");
    	   int colIx2 = _queryResult.getColIndex("WRITES");
    	   int colIx3 = _queryResult.getColIndex("IO_TYPE_D");
    	   int colIx4 = _queryResult.getColIndex("IO_TYPE_I");
    	   int colIx5 = _queryResult.getColIndex("IO_TYPE_T");
    	   Object currentVal1 = value[valRowIx][colIx1];
    	   Object currentVal2 = value[valRowIx][colIx2];
    	   Object currentVal3 = value[valRowIx][colIx3];
    	   Object currentVal4 = value[valRowIx][colIx4];
    	   Object currentVal5 = value[valRowIx][colIx5];
    	   Double ioR = Utility.getDouble(currentVal1, true);
    	   Double ioW = Utility.getDouble(currentVal2, true);
    	   Double ioD = Utility.getDouble(currentVal3, true);
    	   Double ioI = Utility.getDouble(currentVal4, true);
    	   Double ioT = Utility.getDouble(currentVal5, true);
    	   Double total = ioR + ioW + ioD + ioI + ioT;

    	   if(total > 0) {
    		   // Each share is truncated, so the parts can sum below 100: counts 50, 30, 20, 0, 0
    		   // give "50r | 30w | 20d | 0i | 0t", but 1, 1, 1, 0, 0 give 33 each, totalling 99.
    		   long rWeight = (long) ((ioR / total) * 100);
    		   long wWeight = (long) ((ioW / total) * 100);
    		   long dWeight = (long) ((ioD / total) * 100);
    		   long iWeight = (long) ((ioI / total) * 100);
    		   long tWeight = (long) ((ioT / total) * 100);
    		   String io_type = rWeight + "r | " + wWeight + "w | " + dWeight + "d | " + iWeight + "i | " + tWeight + "t";
    		   return CmpFormatters.mkRjTextLabel(io_type, gcdElem.getEffectiveColWidth());
    	   }
    	   else {
    		   // A zero total, such as when all five counters are zero, shows a dash instead of
    		   // dividing by zero.
    		   return CmpFormatters.mkRjTextLabel("-", gcdElem.getEffectiveColWidth());    		   
    	   }
        }

		// drop through to super class code
		return super.renderCustom(row, value, gcdElem, showDeltas, valRowIx);
    }
	
	public TileTableSpaceSummary(String viewName, TileDisplayDesc deltaTdd, TileDisplayDesc countTdd, RefreshThread refreshThread, GridTableSpace grid) {
		super(viewName, deltaTdd, countTdd, refreshThread, false);
		_grid = grid;
	}	
}
