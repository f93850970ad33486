package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDescTopConsumer;
import com.ibm.datatools.dsweb.otstext.cmp.MetricColDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.SynthQueryResult;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;

/* Builds a synthesized result table from the odAllActivities query: one row per
 * top activity metric, holding the metric index, its title, the application handle
 * of the top activity, its share of the total, the max value, application name,
 * activity type and statement text.
 */
public class GridTopActivities extends GridGeneric {

	// fields from allActivities query that should be evaluated
	private int _appHndlColIx = -1;
	/**
	 * Positions are resolved once, on the first injection, and reused, so odAllActivities must
	 * keep its column order between refreshes.
	 */
	private int _appNameColIx = -1;
	private int _actTypeColIx = -1;	
	private int _stmtTextColIx = -1;
	
	/**
	 * Row that seeds max and total for every metric. -1 means no eligible row has been found.
	 */
	private int _firstActValIx = -1;
	
	// computed from allActivities for each col
	private Object[]	_maxVals;
	/**
	 * These arrays are indexed by allActivities column, not by metric. Only metric columns get
	 * filled.
	 */
	private Long[]		_totalVals;
	private Long[]		_maxAppHndl;
	private String[]	_maxAppName;
	private String[]	_maxActType;
	private String[]	_maxStmtText;
	
	@Override
	protected void injectSyntheticResults(HashMap<String, QueryResult> monData, boolean showDeltas)
	{
		// Reset on each refresh so that a seed row from the previous data is never reused.
		_firstActValIx = -1;
		
		// set up for injection to synthData table
		QueryResult allActQr = monData.get("odAllActivities");
		// monData must contain odAllActivities.
		Object[][] allActVals = allActQr.getData();
		int allActNumCols = allActQr.getColIds().length;
		
		_maxVals = new Object[allActNumCols];
		_totalVals = new Long[allActNumCols];
		_maxAppHndl = new Long[allActNumCols];
		_maxAppName = new String[allActNumCols];
		_maxActType = new String[allActNumCols];
		_maxStmtText = new String[allActNumCols];
		
		// look up the descriptive column positions once
		if (_appHndlColIx == -1)
		{
			_appHndlColIx = allActQr.getColIndex("APPLICATION_HANDLE");
			_appNameColIx = allActQr.getColIndex("APPLICATION_NAME");
			_actTypeColIx = allActQr.getColIndex("ACTIVITY_TYPE");
			_stmtTextColIx = allActQr.getColIndex("STMT_TEXT");
			
		}
		
		if (allActVals.length>0)
		{
			// find the first row that is not a hidden internal query
			for (int i=0; i<allActVals.length; i++)
			{
				if ((TxtRootWin.getShowInternalQueries() == true) || 
					(((TxtRootWin.getShowInternalQueries() == false) && (String.valueOf(allActVals[i][_stmtTextColIx]).contains("/* IBM_") == false))))
				{
					_firstActValIx = i;
					break;
				}
			}
			
			if (_firstActValIx >= 0)
			{
				for (int i=0; i<TxtRtmonQueries.topActivitiesMCD.length; i++)
				{
					MetricColDesc mcd = TxtRtmonQueries.topActivitiesMCD[i];
					int metricColIx = allActQr.getColIndex(mcd.getQueryColName());
					
					// initialize from the first eligible row
					initLongHelper(allActVals, metricColIx);
				}
			}
		}
		// no eligible row: initialize every metric from an empty row
		if (allActVals.length < 0 || _firstActValIx < 0)
		{
			// With no eligible row, row 0 of a one-row all-null table seeds every metric with max
			// 0, total 0 and null descriptive fields.
			_firstActValIx = 0;
			Object[][] emptyAllVals = new Object[1][allActNumCols];
			for (int i=0; i<TxtRtmonQueries.topActivitiesMCD.length; i++)
			{
				MetricColDesc mcd = TxtRtmonQueries.topActivitiesMCD[i];
				int metricColIx = allActQr.getColIndex(mcd.getQueryColName());
				
				initLongHelper(emptyAllVals, metricColIx);
			
			}
		}
		
		// accumulate totals and find the max of each metric over the remaining rows
		if (_firstActValIx >= 0)
		{
			// Starts after the seed row so the seed is not counted twice. Rows before it were
			// internal ones already skipped.
			for (int actIx=(_firstActValIx+1); actIx<allActVals.length; actIx++)
			{
				for (int i=0; i<TxtRtmonQueries.topActivitiesMCD.length; i++)
				{
					MetricColDesc mcd = TxtRtmonQueries.topActivitiesMCD[i];
					int metricColIx = allActQr.getColIndex(mcd.getQueryColName());
					
					maxLongHelper(allActVals, actIx, metricColIx);
				}
			}
		}
		
		// derive the synthesized results table
		Object synthData[][] = new Object[TxtRtmonQueries.topActivitiesMCD.length][8];

		int synthIx = 0;
		for (int i=0; i<TxtRtmonQueries.topActivitiesMCD.length; i++)
		{
			synthData[i][0] = i;
			synthData[i][1] = TxtRtmonQueries.topActivitiesMCD[i].getDisplayTitle();
		}
		for (int maxIx=0; maxIx<allActNumCols; maxIx++)
		{
			// Only seeded metric columns can have a handle. When the seed is the all-null row,
			// every handle is null, so only index and title are set.
			if (_maxAppHndl[maxIx] != null)
			{
				// only fill in the values when the total > 0.
				if ((_totalVals[maxIx] != null) && (_totalVals[maxIx] > 0))
				{
					synthData[synthIx][2] = _maxAppHndl[maxIx];
					if (_totalVals[maxIx] > 0)
						synthData[synthIx][3] = new Double(((Long)_maxVals[maxIx]).longValue()) / new Double(_totalVals[maxIx].longValue());
					else
						synthData[synthIx][3] = null;
					synthData[synthIx][4] = _maxVals[maxIx];
					synthData[synthIx][5] = _maxAppName[maxIx];
					synthData[synthIx][6] = _maxActType[maxIx];
					synthData[synthIx][7] = _maxStmtText[maxIx];
					synthIx++;
					
				}
				else
				{
					// keep the row but leave its values empty
					synthData[synthIx][2] = null;
					synthData[synthIx][3] = null;
					synthData[synthIx][4] = null;
					synthData[synthIx][5] = null;	
					synthData[synthIx][6] = null;	
					synthData[synthIx][7] = null;	
					synthIx++;

				}
			}

		}

		// inject into our grid table.
		String synthColIds[] = new String[_gcd.length];
		// The synth table takes the grid's own column names, so _gcd must describe the eight
		// positions filled above in this order.
		for (int i=0; i<_gcd.length; i++)
		{
			synthColIds[i] = _gcd[i].colName;
		}
		SynthQueryResult synthQr = new SynthQueryResult(synthColIds);
		synthQr.setData(synthData);
		// This replaces the entry left by the previous refresh under this key.
		monData.put("synthTopActivities", (QueryResult)synthQr);
	}

	/**
	 * A null metric seeds max and total with 0. The descriptive fields always come from the seed
	 * row, even when its metric is null.
	 */
	private void initLongHelper(Object[][] allActVals, int colIx)
	{
		// seed max and total from the first eligible row
		if (allActVals[_firstActValIx][colIx] != null)
		{
			_maxVals[colIx] = allActVals[_firstActValIx][colIx];
			// Metric columns must hold Long values.
			_totalVals[colIx] = (Long) allActVals[_firstActValIx][colIx];
		}
		else
		{
			// no value: start at 0
			_maxVals[colIx] = new Long(0);
			_totalVals[colIx] = new Long(0);
		}
		
		_maxAppHndl[colIx] = (Long) allActVals[_firstActValIx][_appHndlColIx];
		_maxAppName[colIx] = (String) allActVals[_firstActValIx][_appNameColIx];
		_maxActType[colIx] = (String) allActVals[_firstActValIx][_actTypeColIx];
		_maxStmtText[colIx] = (String) allActVals[_firstActValIx][_stmtTextColIx];
	}
	
	private void maxLongHelper(Object[][] allActVals, int actIx, int colIx)
	{
		// Null metrics and hidden internal rows neither add to the total nor compete for the max.
		if ((allActVals[actIx][colIx] != null) &&
		    ((TxtRootWin.getShowInternalQueries() == true) ||
		     ((TxtRootWin.getShowInternalQueries() == false) &&
		      ((String.valueOf(allActVals[actIx][_stmtTextColIx]).contains("/* IBM_") == false)))))
		{
			// update total for this metric
			_totalVals[colIx] += (Long) allActVals[actIx][colIx];
			
			// A strict comparison keeps the earlier row on ties. For example, with values 50 and
			// 50 the first row's application is kept.
			if ((Long) allActVals[actIx][colIx] > (Long)_maxVals[colIx] )
			{
				_maxVals[colIx] = allActVals[actIx][colIx];
				_maxAppHndl[colIx] = (Long) allActVals[actIx][_appHndlColIx];
				_maxAppName[colIx] = (String) allActVals[actIx][_appNameColIx];
				_maxActType[colIx] = (String) allActVals[actIx][_actTypeColIx];	
				_maxStmtText[colIx] = (String) allActVals[actIx][_stmtTextColIx];	
			}
		}
	}
	
	public GridTopActivities(GridColDesc gcd[], int length, RefreshThread refreshThread, String sortColumnName)
	{
		super("Top Consumers - Activites", gcd, length, refreshThread, sortColumnName);
		disallowColReorder();
		HistogramDescTopConsumer hd = new HistogramDescTopConsumer();
		// Only the OD histogram set is given. The regular-mode set is null.
		_centerSummary = new BaseCmp[] { new GaugeGeneric("Top Consumer Activity Gauge", null, hd.getHistogramDesc(), refreshThread) };
	}
}
