/*
 * Renders two composite cells of an application-handle detail tile from the current query result.
 * The statement state cell joins the activity type and the request type, and the max CPU cell
 * joins the time with its member. Any other column that reaches this custom renderer gets a blank
 * placeholder of the column width. The class also keeps, per application handle, a copy of the
 * last row that had an entry time, and returns that copy only while the row's executable id still
 * matches. saveAwayValues sets the executable-id column index that getSavedAway reads, so it has
 * to run first.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.rtmon.engine.ExecId;

import java.util.HashMap;

public class TileApplHandleDetailSummary extends TileGeneric {

    /**
     * Maps an application handle, taken from column 0 of a row, to a cloned row array, so later
     * writes into the live row do not change the saved copy.
     */
    private HashMap<Long, Object[]> _savedAwayValue = new HashMap<Long, Object[]>();

    public TileApplHandleDetailSummary(
            String viewName,
            TileDisplayDesc deltaTdd,
            TileDisplayDesc countTdd,
            RefreshThread refreshThread)
    {
        super(viewName, deltaTdd, countTdd, refreshThread, false, true);

    }

    @Override
    protected Label renderCustom(int row, final Object[][] value, GridColDesc gcdElem, boolean showDeltas, int valRowIx)
    {
        // Without a query result there are no column indexes to look up, so a one-space label is
        // drawn.
        if (_queryResult == null) {
         return new Label(" ");
        }
        
        if (gcdElem.colName.equals("STMT_STATE"))
        {
            int actTypeColIx = _queryResult.getColIndex("ACTIVITY_TYPE");
            int reqTypeColIx = _queryResult.getColIndex("REQUEST_TYPE");
            String label = "";
            // Either part may be null. Activity A with request R gives "A [R]", a null activity
            // gives " [R]", and both null give an empty label.
            if(value[valRowIx][actTypeColIx] != null) {
            	label = (String)value[valRowIx][actTypeColIx];
            }
            if(value[valRowIx][reqTypeColIx] != null) {
            	label += " [" + (String)value[valRowIx][reqTypeColIx] + "]";
            }
            return CmpFormatters.mkLjTextLabel(label);
        }
        else if (gcdElem.colName.equals("MAXDBP_CPU_TIME_MS"))
        {
            int maxCpuColIx = _queryResult.getColIndex("MAXDBP_CPU_TIME_MS");
            int maxCpuMemberColIx = _queryResult.getColIndex("MAXCPUMEMBER");
            String label = "";
            // The time is cast to Double and the member to Integer. A time of 12.5 on member 3
            // shows as "12.5ms [3]".
            if(value[valRowIx][maxCpuColIx] != null) {
            	label = ((Double)value[valRowIx][maxCpuColIx]).toString()+"ms";
            	
            }
            if(value[valRowIx][maxCpuMemberColIx] != null) {
            	label += " [" + (Integer)value[valRowIx][maxCpuMemberColIx] + "]";
            }
            return CmpFormatters.mkLjTextLabel(label);
        }
        
        // Custom columns other than the two above get an empty label here instead of the base
        // tile's rendering.
        return CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth());
    }


    /**
     * Stays -1 until saveAwayValues looks the index up in the current query result.
     */
    private int _execIdColIx = -1;

    private void saveAwayValues(Object[][] value, int valRowIx)
    {
        // assumption that 0 is appl handle
        _execIdColIx = _queryResult.getColIndex("EXECUTABLE_ID");

        final int ENTRY_TIME_COL_IX = _queryResult.getColIndex("ENTRY_TIME");

        ExecId currentExecId = new ExecId((byte[])value[valRowIx][_execIdColIx]);
        Long currentAppHandle = (Long)value[valRowIx][0];
        boolean shouldSave = false;

        // A handle seen for the first time is stored only once its entry time is non-null. For a
        // handle already stored, any row with a non-null entry time replaces the copy, whether or
        // not its executable id changed.
        if (_savedAwayValue.get(currentAppHandle) == null) {
            // wait until non-null entry time comes back
            if (value[valRowIx][ENTRY_TIME_COL_IX] != null) {
                shouldSave = true;
            }
        } else {
            Object[] savedVals = _savedAwayValue.get(currentAppHandle);
            ExecId savedExecId = new ExecId((byte[])savedVals[_execIdColIx]);

            // exec id changed since the last save
            if (savedExecId.compareTo(currentExecId) != 0 &&
                value[valRowIx][ENTRY_TIME_COL_IX] != null)            {
                shouldSave = true;
            }
            // if non-null entry time, always save away, no matter what
            else if (value[valRowIx][ENTRY_TIME_COL_IX] != null) {
                shouldSave = true;
            }
        }

        if (shouldSave) {
            _savedAwayValue.put(currentAppHandle, value[valRowIx].clone());
        }
    }


    private Object[] getSavedAway(int valRowIx, int colIx, Object[][] value)
    {
        Object[] returnValue = null;

        // appl handle is first element of array
        Long applHandle = (Long)value[valRowIx][0];

        // A saved copy is returned only when its executable id compares equal to the current
        // row's. A handle that has moved to another executable yields null until a new copy is
        // saved.
        if (!_savedAwayValue.isEmpty()) {
            Object[] savedVals = _savedAwayValue.get(applHandle);
            if (savedVals != null) {                    // for this appl handle

                ExecId currentExecId = new ExecId((byte[])value[valRowIx][_execIdColIx]);
                ExecId savedExecId = new ExecId((byte[])savedVals[_execIdColIx]);

                // Check exec id. If not equal, don't bother use
                if (currentExecId.compareTo(savedExecId) == 0) {
                    returnValue = savedVals;
                }
            }
        }

        return returnValue;
    }
}
