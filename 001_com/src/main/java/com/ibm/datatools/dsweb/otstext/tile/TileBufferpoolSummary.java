/*
 * Renders the summary cells of a buffer pool tile. The IO_TYPE cell turns five per-type I/O values
 * from the current row into a percentage split. The read and write cells show totals taken from
 * the buffer pool grid rather than from the row. All other columns go to the base tile.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridBufferPool;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.internal.Utility;

public class TileBufferpoolSummary extends TileGeneric {

    private GridBufferPool _grid;

    public TileBufferpoolSummary(
            String viewName,
            TileDisplayDesc deltaTdd,
            TileDisplayDesc countTdd,
            RefreshThread refreshThread,
            GridBufferPool grid)
    {
        super(viewName, deltaTdd, countTdd, refreshThread, false);
        this._grid = grid;
    }

    @Override
    protected Label renderCustom(int row, Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valRowIx)
    {
        // With no query result the column indexes cannot be resolved, so a one-space label is
        // drawn.
        if (_queryResult == null) {
        	return new Label(" ");
        }
        
        if (gcdElem.colName.equals("IO_TYPE")) {

            int colIx1 = _queryResult.getColIndex("IO_TYPE_R");
            int colIx2 = _queryResult.getColIndex("IO_TYPE_W");
            int colIx3 = _queryResult.getColIndex("IO_TYPE_D");
            int colIx4 = _queryResult.getColIndex("IO_TYPE_I");
            int colIx5 = _queryResult.getColIndex("IO_TYPE_T");

            final Object oVal1 = value[valRowIx][colIx1];
            final Object oVal2 = value[valRowIx][colIx2];
            final Object oVal3 = value[valRowIx][colIx3];
            final Object oVal4 = value[valRowIx][colIx4];
            final Object oVal5 = value[valRowIx][colIx5];

            // Each of the five raw values is converted to a Double before the values are summed.
            final Double ioR = Utility.getDouble(oVal1, true);
            final Double ioW = Utility.getDouble(oVal2, true);
            final Double ioD = Utility.getDouble(oVal3, true);
            final Double ioI = Utility.getDouble(oVal4, true);
            final Double ioT = Utility.getDouble(oVal5, true);

            Double total = ioR+ioW+ioD+ioI+ioT;
            
            if (total > 0) {
                // Each weight is that type's share of the total, truncated by the long cast, so
                // the parts can add up to less than 100. R=1, W=2 and the rest 0 give a total of 3
                // and "33r | 66w | 0d | 0i | 0t".
                long rWeight = (long) (ioR/total * 100);
                long wWeight = (long) (ioW/total * 100);
                long dWeight = (long) (ioD/total * 100);
                long iWeight = (long) (ioI/total * 100);
                long tWeight = (long) (ioT/total * 100);

                String io_type = "" + rWeight + "r | " + wWeight + "w | " + dWeight + "d | " + iWeight + "i | " + tWeight + "t";
                return CmpFormatters.mkRjTextLabel(io_type, gcdElem.getEffectiveColWidth());
            }
            else {
                // A total of zero or less shows a dash rather than being divided by.
                return CmpFormatters.mkRjTextLabel("-", gcdElem.getEffectiveColWidth());
            }
        } else if (gcdElem.colName.equals("L_READS")) {
            // The grid's total is treated as a per-second Double in delta mode and as a Long count
            // otherwise. The casts below rely on the grid returning the type that matches
            // showDeltas.
            Object total = _grid.getTotalLRead();
        	if (showDeltas) {
        		return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
        	}
        	else {
        		return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
        	}
        } else if (gcdElem.colName.equals("P_READS")) {
            // This uses the same delta or count split as logical reads, applied to the grid's
            // physical read total.
            Object total = _grid.getTotalPRead();
        	if (showDeltas) {
        		return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
        	}
        	else {
        		return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
        	}
        } else if (gcdElem.colName.equals("POOL_WRITES")) {
            // This uses the same split, applied to the grid's pool write total.
            Object total = _grid.getTotalBpWrt();
        	if (showDeltas) {
        		return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
        	}
        	else {
        		return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
        	}
        } else if (gcdElem.colName.equals("DIRECT_WRITES")) {
            // This uses the same split, applied to the grid's direct write total.
            Object total = _grid.getTotalDtWrt();
        	if (showDeltas) {
        		return CmpFormatters.mkPerSecLabel((Double)total, gcdElem.getEffectivePayloadWidth());
        	}
        	else {
        		return CmpFormatters.mkLongLabel((Long)total, gcdElem.getEffectivePayloadWidth());
        	}
        } else {
        	// Columns without a case here are rendered by the base tile.
        	return super.renderCustom(row, value, gcdElem, showDeltas, valRowIx);
        }
    }

}
