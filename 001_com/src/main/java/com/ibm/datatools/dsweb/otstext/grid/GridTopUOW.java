package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDescTopConsumer;
import com.ibm.datatools.dsweb.otstext.cmp.MetricColDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.SynthQueryResult;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A Grid that displays the top consumers of resources by unit of work.
 */
public class GridTopUOW extends GridGeneric {

	private int _appHndlColIx = -1;
	private int _appNameColIx = -1;
	private int _startTimeColIx = -1;

	private Object[] _maxVals; // max values for this monitor query result
	private Long[] _totalVals; // total values for this monitor query result
	private Long[] _maxAppHndl; // application handle with max value for this monitor query result
	private String[] _maxAppName; // application name with max value for this monitor query result
	private Long[] _maxStartTime; // unit of work start time with max value for this monitor query result
	private String[] _maxStmtText;
	private Map<Long, Long> refreshTimeMS = new HashMap<Long, Long>();
	private Map<Long, String> SQLTexts = new HashMap<Long, String>();

	/**
	 * Get application name and handle with highest value for each metric, inject into the queryResult
	 * for use by derived columns.
	 */
	@Override
	protected void injectSyntheticResults(HashMap<String, QueryResult> monData, boolean showDeltas) {

		// Assumes "odAllUow" is present in monData. A missing entry makes allUOWQr null, and
		// getData on the next line then throws.
		QueryResult allUOWQr = monData.get("odAllUow"); // access to monitor query results
		Object[][] allUOWVals = allUOWQr.getData(); // all values of the top consumers of resources by unit of work

		int allUOWNumCols = allUOWQr.getColIds().length; // the number of columns in the result
		_maxVals = new Object[allUOWNumCols];
		_totalVals = new Long[allUOWNumCols];
		_maxAppHndl = new Long[allUOWNumCols];
		_maxAppName = new String[allUOWNumCols];
		_maxStartTime = new Long[allUOWNumCols];
		_maxStmtText = new String[allUOWNumCols];

		// Indices are cached after the first call, so the odAllUow column layout must stay the
		// same across refreshes.
		if (_appHndlColIx == -1)
		{
			// initialize column indices for application handle, name and start time on first use.
			_appHndlColIx = allUOWQr.getColIndex("APPLICATION_HANDLE");
			_appNameColIx = allUOWQr.getColIndex("APPLICATION_NAME");
			_startTimeColIx = allUOWQr.getColIndex("UOW_START_TIME");
		}

		// Row 0 seeds the max, the total and the owning unit of work for each metric; the scan
		// below starts at row 1.
		if(allUOWVals.length > 0)
		{
			// initialize _max... variables
			for (int i = 0; i < TxtRtmonQueries.topUowMCD.length; i++)
			{
				// for each Metric Column Descriptor
				MetricColDesc mcd = TxtRtmonQueries.topUowMCD[i]; // common description for each monitor result metric
				int metricColIx = allUOWQr.getColIndex(mcd.getQueryColName()); // the index of this metric in the AllUOW results
				initLongHelper(allUOWVals, metricColIx);
			}
		}
		else
		{
			// With no rows, one all-null row gives each metric 0 and a null handle, so that metric
			// gets no row in synthData.
			Object[][] emptyAllVals = new Object[1][allUOWNumCols];
			for (int i = 0; i < TxtRtmonQueries.topUowMCD.length; i++)
			{
				// for each Metric Column Descriptor
				MetricColDesc mcd = TxtRtmonQueries.topUowMCD[i]; // common description for each monitor result metric
				int metricColIx = allUOWQr.getColIndex(mcd.getQueryColName()); // the index of this metric in the AllUOW results
				initLongHelper(emptyAllVals, metricColIx);
			}
		}

		// for each remaining row of monitor data results
		for (int uowIx = 1; uowIx < allUOWVals.length; uowIx++)
		{
			for (int i = 0; i < TxtRtmonQueries.topUowMCD.length; i++)
			{
				// for each Metric Column Descriptor
				MetricColDesc mcd = TxtRtmonQueries.topUowMCD[i]; // common description for each monitor result metric
				int metricColIx = allUOWQr.getColIndex(mcd.getQueryColName()); // the index of this metric in the AllUOW results
				maxLongHelper(allUOWVals, uowIx, metricColIx);
			}
		}


		// There are 8 columns, one more than the connection grid, for statement text. Rows for
		// metrics without a handle stay null.
		Object[][] synthData = new Object[TxtRtmonQueries.topUowMCD.length][8];
		int synthIx = 0; // use an index to handle lack of data situation
		// synthIx counts only metrics with a handle. Taking the title from topUowMCD[synthIx]
		// relies on the metric columns appearing in the result in the same order as topUowMCD.
		for (int maxIx = 0; maxIx < allUOWNumCols; maxIx++) {
			if (_maxAppHndl[maxIx] != null) // if the max app handle for this column was found (can sometimes be null)
			{
				synthData[synthIx][0] = synthIx; // used as sort key for fixed order of grid view
				synthData[synthIx][1] = TxtRtmonQueries.topUowMCD[synthIx].getDisplayTitle(); // metric description
				if ( (_totalVals[maxIx] != null) && (_totalVals[maxIx] > 0 ) )
				{
					synthData[synthIx][2] = _maxAppHndl[maxIx]; // application handle contributing the most to the metric
					// This is a fraction of the total. For example, a max of 50 out of a total of
					// 200 gives 0.25.
					if (_totalVals[maxIx] > 0)
					{
						// calculate percent contribution of application handle with most for this metric
						synthData[synthIx][3] = new Double(((Long) _maxVals[maxIx]).longValue())
								/ new Double(_totalVals[maxIx].longValue());
					}
					else
					{
						// avoid divide by 0
						synthData[synthIx][3] = null;
					}
					synthData[synthIx][4] = _maxVals[maxIx]; // the value of the metric
					synthData[synthIx][5] = _maxAppName[maxIx]; // the application name contributing the most
					synthData[synthIx][6] = _maxStartTime[maxIx]; // the start time of the unit of work contributing the most
					// Cleared first, so a handle of 0 or less leaves column 7 null.
					_maxStmtText[maxIx] = null;
					
					//Get SQL Text from cache, update the cache every refresh time. 

					if (_maxAppHndl[maxIx] > 0)
					{
						Long oldTimeMS = refreshTimeMS.get(_maxAppHndl[maxIx]);
						// A handle never seen counts as fetched at time 0, so its first appearance
						// always triggers a fetch.
						oldTimeMS =  ( oldTimeMS == null ? 0L : oldTimeMS.longValue() );
						// Text is fetched at most once per refresh interval per handle. For
						// example, with a 5000 ms refresh and the last fetch 3000 ms ago, the
						// cached text is reused.
						if ( System.currentTimeMillis() - oldTimeMS > TxtMain.getRefreshMs())
						{
							String sqltext = Utility.getLastExecuteSQL(_maxAppHndl[maxIx]);
							if (sqltext != null )
							{
								// Texts longer than 30 characters become 27 characters plus "...",
								// 30 characters in all.
								_maxStmtText[maxIx] = (sqltext.length() > 30 ? sqltext.substring(0, 27) + "..." : sqltext);
							}
							// A null result is cached as well, so a missing text is not retried
							// until the interval passes.
							SQLTexts.put(_maxAppHndl[maxIx], _maxStmtText[maxIx]);
							refreshTimeMS.put(_maxAppHndl[maxIx], System.currentTimeMillis());
						}
						else
						{
							_maxStmtText[maxIx] = SQLTexts.get(_maxAppHndl[maxIx]);
						}
					}					
							
					synthData[synthIx][7] = _maxStmtText[maxIx]; //stmt text.
				}
				else // no data received for this monitor during this interval
				{
					synthData[synthIx][2] = null;
					synthData[synthIx][3] = null;
					synthData[synthIx][4] = null;
					synthData[synthIx][5] = null;
					synthData[synthIx][6] = null;
					synthData[synthIx][7] = null;
				}
				synthIx++;
			}
		}
		// Column ids follow _gcd, so positions 0 to 7 in synthData must match the grid descriptors
		// in order.
		String[] synthColIds = new String[_gcd.length];
		for(int i = 0; i < _gcd.length; i++)
		{
			synthColIds[i] = _gcd[i].colName;
		}

		// set synthetic query result
		SynthQueryResult synthQr = new SynthQueryResult(synthColIds);
		synthQr.setData(synthData); //synthData[row#][col#]
		monData.put("synthTopUow", synthQr);

	}

	/**
	 * A helper method used to initMax values for long type metrics
	 * @param allUOWVals
	 * @param colIx
	 */
	private void initLongHelper(Object[][] allUOWVals, int colIx) {
		// A null first value seeds 0, but the handle, name and start time still come from row 0.
		if(allUOWVals[0][colIx] != null)
		{
			_maxVals[colIx] = allUOWVals[0][colIx];
			_totalVals [colIx] = (Long) allUOWVals[0][colIx];
		}
		else
		{
			_maxVals[colIx] = new Long(0);
			_totalVals [colIx] = new Long(0);
		}
		_maxAppHndl[colIx] = (Long) allUOWVals[0][_appHndlColIx];
		_maxAppName[colIx] = (String) allUOWVals[0][_appNameColIx];
		_maxStartTime[colIx] = (Long) allUOWVals[0][_startTimeColIx];

	}

	/**
	 * Reusable helper method to calculate new max and total values
	 * @param allUOWVals
	 * @param uowIx
	 * @param colIx
	 */
	private void maxLongHelper(Object[][] allUOWVals, int uowIx, int colIx) {

		// Only non-null values are added to the total. A row replaces the owner only when its
		// value is strictly greater, so ties keep the earlier row.
		if (allUOWVals[uowIx][colIx] != null) { // cannot assume present because of rows returned with missing metrics

			_totalVals[colIx] += (Long) allUOWVals[uowIx][colIx];

			if (((Long) allUOWVals[uowIx][colIx]) > ((Long) _maxVals[colIx]))
			{
				_maxVals[colIx] = allUOWVals[uowIx][colIx];
				_maxAppHndl[colIx] = (Long) allUOWVals[uowIx][_appHndlColIx];
				_maxAppName[colIx] = (String) allUOWVals[uowIx][_appNameColIx];
				_maxStartTime[colIx] = (Long) allUOWVals[uowIx][_startTimeColIx];
			}

		} //endif (allUOWVals[uowIx][colIx] != null)
	}

	/**
	 * Constructor
	 *
	 * @param gcd
	 * @param length
	 * @param refreshThread
	 * @param sortColumnName
	 */
	public GridTopUOW(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {

		super("Top Consumers - Units of work", gcd, length, refreshThread, sortColumnName);

		// prohibit column re-order
		disallowColReorder();
		// set the gauge above the grid
		HistogramDescTopConsumer hd = new HistogramDescTopConsumer();
		_centerSummary = new BaseCmp[] { new GaugeGeneric("Top Consumer Units of work Gauge", null,
				hd.getHistogramDesc(), refreshThread) };
	}



}
