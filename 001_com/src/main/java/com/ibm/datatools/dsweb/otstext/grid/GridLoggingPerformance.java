/*
 * Renders four derived columns of the logging performance grid, each a ratio of two raw counters
 * from the same row. These are log write time per write I/O, log read time per read I/O, completed
 * activities per commit and commit time per commit. Every branch follows one pattern: in delta
 * mode the counters arrive as Double, otherwise as Long. A missing or zero denominator passes null
 * to CmpFormatters.mkDoubleLabel. Columns not listed render as "#####".
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;

public class GridLoggingPerformance extends GridGeneric
{
	/**
	 * Dividend and divisor are found by column name, so valCol is not used. The two modes are
	 * handled in separate blocks because the casts differ.
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		if( gcdElem.colName.equals("AVG_LOG_WRITE_MS") ) { int timeIndex = _queryResult.getColIndex("LOG_WRITE_TIME");
			int numIndex = _queryResult.getColIndex("NUM_LOG_WRITE_IO");
			if (showDeltas) { Double timeMs = null;
				double num = 0.0;
				// Dividing only when the count is positive avoids division by zero. For example,
				// LOG_WRITE_TIME 500 over NUM_LOG_WRITE_IO 200 gives 2.5.
				if( value[valRow][numIndex] != null ) num = (Double)value[valRow][numIndex]; if( (num > 0.0) && (value[valRow][timeIndex] != null) ){
					timeMs = ((Double)value[valRow][timeIndex])/num;
				}
				return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
			}
			// Multiplying by 1.0 forces floating-point division. With Long values 500 and 200,
			// plain division would give 2 instead of 2.5.
			Double timeMs = null; long num = 0;
			if( value[valRow][numIndex] != null ) num = (Long)value[valRow][numIndex]; if( (num > 0) && (value[valRow][timeIndex] != null) ){
					timeMs = (1.0*(Long)value[valRow][timeIndex])/num;
			}
			
			return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
		}else if( gcdElem.colName.equals("AVG_LOG_READ_MS") ) { int timeIndex = _queryResult.getColIndex("LOG_READ_TIME");
			int numIndex = _queryResult.getColIndex("NUM_LOG_READ_IO");
			if (showDeltas) { Double timeMs = null;
				double num = 0.0;
				if( value[valRow][numIndex] != null ) num = (Double)value[valRow][numIndex]; if( (num > 0.0) && (value[valRow][timeIndex] != null) ){
					timeMs = ((Double)value[valRow][timeIndex])/num;
				}
				return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
			}
			Double timeMs = null; long num = 0;
			if( value[valRow][numIndex] != null ) num = (Long)value[valRow][numIndex]; if( (num > 0) && (value[valRow][timeIndex] != null) ){
					timeMs = (1.0*(Long)value[valRow][timeIndex])/num;
			}
			
			return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
	} else if( gcdElem.colName.equals("ACTIVITIES_COMMITS") )  { // # activities completed / commit 
			int timeIndex = _queryResult.getColIndex("ACT_COMPLETED_TOTAL");
			// This column and AVG_COMMIT_TIME_MS both divide by TOTAL_APP_COMMITS, so a row with
			// no commits shows neither value.
			int numIndex  = _queryResult.getColIndex("TOTAL_APP_COMMITS");
			if (showDeltas) { Double timeMs = null;
				double num = 0.0;
				if( value[valRow][numIndex] != null ) num = (Double)value[valRow][numIndex]; if( (num > 0.0) && (value[valRow][timeIndex] != null) ){
					timeMs = ((Double)value[valRow][timeIndex])/num;
				}
				return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
			}
			Double timeMs = null; long num = 0;
			if( value[valRow][numIndex] != null ) num = (Long)value[valRow][numIndex]; if( (num > 0) && (value[valRow][timeIndex] != null) ){
					timeMs = (1.0*(Long)value[valRow][timeIndex])/num;
			}
			
			return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
		}else if( gcdElem.colName.equals("AVG_COMMIT_TIME_MS") ) { int timeIndex = _queryResult.getColIndex("TOTAL_COMMIT_TIME");
				int numIndex  = _queryResult.getColIndex("TOTAL_APP_COMMITS");
			if (showDeltas) { Double timeMs = null;
				double num = 0.0;
				if( value[valRow][numIndex] != null ) num = (Double)value[valRow][numIndex]; if( (num > 0.0) && (value[valRow][timeIndex] != null) ){
					timeMs = ((Double)value[valRow][timeIndex])/num;
				}
				return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
			}
			Double timeMs = null; long num = 0;
			if( value[valRow][numIndex] != null ) num = (Long)value[valRow][numIndex]; if( (num > 0) && (value[valRow][timeIndex] != null) ){
					timeMs = (1.0*(Long)value[valRow][timeIndex])/num;
			}
			
			return (CmpFormatters.mkDoubleLabel(timeMs,gcdElem.getEffectiveColWidth()));
		}
		else {
			return new Label("#####");			
		}
	}
	
	/**
	 * Fixes the view title and attaches no summary components here.
	 */
	public GridLoggingPerformance(GridColDesc[] gcd, int length, RefreshThread refreshThread,String sortColumnName) {
		super("IO - Logging Performance",gcd, length, refreshThread, sortColumnName);
	}
}
