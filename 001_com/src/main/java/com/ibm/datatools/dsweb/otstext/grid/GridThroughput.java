/*
 * Throughput grid with a caller-supplied title; its one custom column, AVG_APP_RQST_TIME, divides
 * total application request time by completed requests in the same row.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.internal.Utility;

public class GridThroughput extends GridGeneric {

    @Override
    protected Label renderCustom(int valRow, int valCol, Object value[][],
    	    GridColDesc gcdElem, boolean showDeltas) {
    	
    	if (gcdElem.colName.equals("AVG_APP_RQST_TIME")) {
    	    Double avgAppRqstTime;
    	    int totalAppRqstTimeIx = _queryResult.getColIndex("TOTAL_APP_RQST_TIME");
    	    int appRqstsCompletedIx = _queryResult.getColIndex("APP_RQSTS_COMPLETED_TOTAL");
    	    Double totalAppRqstTime = Utility.getDouble(value[valRow][totalAppRqstTimeIx], false);
    	    Double appRqstsCompleted = Utility.getDouble(value[valRow][appRqstsCompletedIx], false);
    	    // Missing values or zero completed requests give null instead of a division; e.g. 5000
    	    // over 250 gives 20.0.
    	    if (totalAppRqstTime != null && appRqstsCompleted != null && appRqstsCompleted != 0) {
    		avgAppRqstTime = totalAppRqstTime/appRqstsCompleted;
    	    } else {
    		avgAppRqstTime = null;
    	    }
    	    return (CmpFormatters.mkDoubleLabel(avgAppRqstTime,
    		    gcdElem.getEffectiveColWidth()));	
    	}
    	// Any other custom column shows this fixed placeholder text.
    	return (new Label("#####"));	
    }
	
	public GridThroughput(String title, GridColDesc gcd[], int length,
			RefreshThread refreshThread, String sortColumnName) {
		super(title, gcd, length, refreshThread, sortColumnName);
	}

}
