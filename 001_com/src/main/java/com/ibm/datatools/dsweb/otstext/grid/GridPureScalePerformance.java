/*
 * Renders the derived columns of a pureScale performance grid by computing each one from raw
 * counters in the same result row. renderCustom picks a calculation by the column descriptor's
 * name and looks up the raw columns' positions in _queryResult. It divides one raw value by
 * another and hands the quotient to a CmpFormatters label maker at the column's effective width.
 * In delta mode the cells are cast as Double, otherwise as Long, so the row array must hold that
 * type for the chosen mode.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;

public class GridPureScalePerformance extends GridGeneric {

	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {

		// The three ratio columns share one shape: a wait time divided by TOTAL_RQST_TIME, passed
		// as a fraction to mkPercentageLabel with 1.0 as its denominator; e.g. 250 lock wait over
		// 1000 total gives 0.25.
		if(gcdElem.colName.equals("GLOBAL_LOCK_WAIT_TIME_RATIO")) {
			int timeIndex = _queryResult.getColIndex("LOCK_WAIT_TIME_GLOBAL");
			int totalIndex = _queryResult.getColIndex("TOTAL_RQST_TIME");

			// Ratio -- LOCK_WAIT_TIME_GLOBAL / TOTAL_RQST_TIME

			if(showDeltas) {
				// timeMs stays null when the total is null or not positive, so no division by zero
				// happens and the formatter receives null instead of a number.
				Double timeMs = null;
				double total = 0;
				if(value[valRow][totalIndex] != null) {
					total = (double) value[valRow][totalIndex];
				}
				if(total > 0) {
					if(value[valRow][timeIndex] != null) {
						timeMs = (double) value[valRow][timeIndex] / total;
					}
				}
				return CmpFormatters.mkPercentageLabel(timeMs, 1.0, gcdElem.getEffectiveColWidth());
			}
			else{
				Double timeMs = null;
				// In counts mode the cells are Long; the 1.0 factor below forces floating
				// division, otherwise 250 / 1000 would truncate to 0.
				long total = 0;
				if(value[valRow][totalIndex] != null) {
					total = (Long)value[valRow][totalIndex];
				}
				if(total > 0) {
					if(value[valRow][timeIndex] != null) {
						timeMs = 1.0 * (Long) value[valRow][timeIndex] / total;
					}
				}

				return CmpFormatters.mkPercentageLabel(timeMs, 1.0, gcdElem.getEffectiveColWidth());
			}
		}

		else if(gcdElem.colName.equals("CF_WAITS_TIME_RATIO")) {
			// Ratio -- CF_WAIT_TIME / TOTAL_RQST_TIME

			int timeIndex = _queryResult.getColIndex("CF_WAIT_TIME");
			int totalIndex = _queryResult.getColIndex("TOTAL_RQST_TIME");

			if(showDeltas) {
				Double timeMs = null;
				double total = 0;
				if(value[valRow][totalIndex] != null) {
					total = (double) value[valRow][totalIndex];
				}
				if(total > 0) {
					if(value[valRow][timeIndex] != null) {
						timeMs = (double) value[valRow][timeIndex] / total;
					}
				}
				return CmpFormatters.mkPercentageLabel(timeMs, 1.0, gcdElem.getEffectiveColWidth());
			}
			else{
				Double timeMs = null;
				long total = 0;
				if(value[valRow][totalIndex] != null) {
					total = (Long)value[valRow][totalIndex];
				}
				if(total > 0) {
					if(value[valRow][timeIndex] != null) {
						timeMs = 1.0 * (Long) value[valRow][timeIndex] / total;
					}
				}

				return CmpFormatters.mkPercentageLabel(timeMs, 1.0, gcdElem.getEffectiveColWidth());
			}
		}

		else if(gcdElem.colName.equals("AVG_CF_WAIT_TIME")) {
			// Average time per CF wait, CF_WAIT_TIME over CF_WAITS, shown as a plain number rather
			// than a percentage; e.g. 900 over 3 waits gives 300.0, and zero waits gives null.
			int timeIndex = _queryResult.getColIndex("CF_WAIT_TIME");
			int numIndex = _queryResult.getColIndex("CF_WAITS");

			if (showDeltas) {
				Double timeMs = null;
				double num = 0;
				if (value[valRow][numIndex] != null) {
					num = (double) value[valRow][numIndex];
				}
				if (num > 0) {
					if (value[valRow][timeIndex] != null) {
						timeMs = (double) value[valRow][timeIndex] / num;
					}
				}
				return CmpFormatters.mkDoubleLabel(timeMs, gcdElem.getEffectiveColWidth());
			} else {
				Double timeMs = null;
				long num = 0;
				if (value[valRow][numIndex] != null) {
					num = (Long) value[valRow][numIndex];
				}
				if (num > 0) {
					if (value[valRow][timeIndex] != null) {
						timeMs = 1.0 * (Long) value[valRow][timeIndex] / num;
					}
				}
				return CmpFormatters.mkDoubleLabel(timeMs, gcdElem.getEffectiveColWidth());
			}
		}

		else if(gcdElem.colName.equals("RECLAIM_WAIT_TIME_RATIO")) {
			// Ratio -- RECLAIM_WAIT_TIME / TOTAL_RQST_TIME
			int timeIndex = _queryResult.getColIndex("RECLAIM_WAIT_TIME");
			int totalIndex = _queryResult.getColIndex("TOTAL_RQST_TIME");

			if (showDeltas) {
				Double timeMs = null;
				double total = 0;
				if (value[valRow][totalIndex] != null) {
					total = (double) value[valRow][totalIndex];
				}
				if (total > 0) {
					if (value[valRow][timeIndex] != null) {
						timeMs = (double) value[valRow][timeIndex] / total;
					}
				}
				return CmpFormatters.mkPercentageLabel(timeMs, 1.0, gcdElem.getEffectiveColWidth());
			} else {
				Double timeMs = null;
				long total = 0;
				if (value[valRow][totalIndex] != null) {
					total = (Long) value[valRow][totalIndex];
				}
				if (total > 0) {
					if (value[valRow][timeIndex] != null) {
						timeMs = 1.0 * (Long) value[valRow][timeIndex] / total;
					}
				}
				return CmpFormatters.mkPercentageLabel(timeMs, 1.0, gcdElem.getEffectiveColWidth());
			}
		}

		// Placeholder for any custom column name not handled above.
		return (new Label("#####"));
	}


	/**
	 * Fixes the grid title; the descriptors, length, refresh thread and sort column go unchanged
	 * to GridGeneric.
	 */
	public GridPureScalePerformance(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		super("IO - PureScale Performance", gcd, length, refreshThread, sortColumnName);
	}
}
