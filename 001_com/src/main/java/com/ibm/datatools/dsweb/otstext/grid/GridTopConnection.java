package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDescTopConsumer;
import com.ibm.datatools.dsweb.otstext.cmp.MetricColDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.SynthQueryResult;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.SqlTextCache;
import com.ibm.datatools.rtmon.engine.ExecId;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;

/**
 * A Grid that displays the top consumers of resources by connection.
 */
public class GridTopConnection extends GridGeneric {

	private int _appHndlColIx = -1;
	private int _appNameColIx = -1;
	private int _stmtTextColIx = -1;

	private Object[] _maxVals; // max values for this monitor query result
	private Long[] _totalVals; // total values for this monitor query result
	private Long[] _maxAppHndl; // application handle with max value for this monitor query result
	private String[] _maxAppName; // application name with max value for this monitor query result
	private String[] _maxstmtText; // statement text with max value for this monitor query result
	String [] sqlText = null;

	/**
	 * Get application name and handle with highest value for each metric, inject into the queryResult
	 * for use by derived columns.
	 */
	@Override
	protected void injectSyntheticResults(HashMap<String, QueryResult> monData, boolean showDeltas) {
		// Assumes "odAllConnection" is present in monData. A missing entry makes allConnQr null,
		// and getData on the next line then throws.
		QueryResult allConnQr = monData.get("odAllConnection"); // access to available monitor query results
		Object[][] allConnVals = allConnQr.getData(); // all values of the top consumers of resources by connection
		
		
		// The loop below writes sqlText[i] into row i. The lookup must therefore answer with the
		// same length and order as execIds.
		sqlText = new String[allConnVals.length];
		ExecId[] execIds = new ExecId [ allConnVals.length ];
		
		int executableIdIx = allConnQr.getColIndex("EXECUTABLE_ID");
		int stmtTextIx = allConnQr.getColIndex("STMT_TEXT");
		for (int i = 0; i < allConnVals.length; i++) {
			// Every row must carry EXECUTABLE_ID as a byte[]; any other type fails this cast.
			execIds[i] = new ExecId( (byte[]) allConnVals[i][executableIdIx]);
		}
		sqlText = SqlTextCache.getSqlTexts(execIds);
		for (int i = 0; i < sqlText.length; i++) {
			if (sqlText[i] == null)
			{
				// Rows of the shared query result are edited in place, and before the max scan.
				// The statement text the helpers capture is therefore this "-" or the shortened
				// text.
				allConnVals[i][stmtTextIx] = "-"; 
			}
			else if (sqlText[i].length() > 30 ) {
				// Texts longer than 30 characters keep only their first 27. For example, a
				// 45-character statement becomes its first 27 characters.
				allConnVals[i][stmtTextIx] = sqlText[i].substring(0, 27);
			}
			else
			{
				allConnVals[i][stmtTextIx] = sqlText[i];
			}

		}


		int allConnNumCols = allConnQr.getColIds().length; // the number of columns in the result
		_maxVals = new Object[allConnNumCols];
		_totalVals = new Long[allConnNumCols];
		_maxAppHndl = new Long[allConnNumCols];
		_maxAppName = new String[allConnNumCols];
		_maxstmtText = new String[allConnNumCols];

		// Indices are looked up once and reused on every refresh, so the odAllConnection column
		// layout must stay the same between calls.
		if (_appHndlColIx == -1)
		{
			// initialize column indices for application handle, name and statement text on first use.
			_appHndlColIx = allConnQr.getColIndex("APPLICATION_HANDLE");
			_appNameColIx = allConnQr.getColIndex("APPLICATION_NAME");
			_stmtTextColIx = allConnQr.getColIndex("STMT_TEXT");
	
		}

		// Row 0 seeds the max, the total and the owning connection for each metric, which is why
		// the scan below starts at row 1.
		if(allConnVals.length > 0)
		{
			// use first row to initialize _max... variables
			for (int i = 0; i < TxtRtmonQueries.topConnectionMCD.length; i++)
			{
				// for each Metric Column Descriptor
				MetricColDesc mcd = TxtRtmonQueries.topConnectionMCD[i]; // common description for each monitor result metric
				int metricColIx = allConnQr.getColIndex(mcd.getQueryColName()); // the index of this metric in the AllConnection results
				initLongHelper(allConnVals, metricColIx);
			}
		}
		else
		{
			// With no rows, one all-null row seeds every metric with 0 and a null handle. Those
			// metrics are then skipped when synthData is built.
			Object[][] emptyAllVals = new Object[1][allConnNumCols];
			for (int i = 0; i < TxtRtmonQueries.topConnectionMCD.length; i++)
			{
				// for each Metric Column Descriptor
				MetricColDesc mcd = TxtRtmonQueries.topConnectionMCD[i]; // common description for each monitor result metric
				int metricColIx = allConnQr.getColIndex(mcd.getQueryColName()); // the index of this metric in the AllConnection results
				initLongHelper(emptyAllVals, metricColIx);			
			}
		}

		// for each remaining row of monitor data results
		for (int connIx=1; connIx<allConnVals.length; connIx++)
		{
			for (int i = 0; i < TxtRtmonQueries.topConnectionMCD.length; i++)
			{
				// for each Metric Column Descriptor
				MetricColDesc mcd = TxtRtmonQueries.topConnectionMCD[i]; // common description for each monitor result metric
				int metricColIx = allConnQr.getColIndex(mcd.getQueryColName()); // the index of this metric in the AllConnection results
				maxLongHelper(allConnVals, connIx, metricColIx);
			}
		}



		// One row per entry of topConnectionMCD. Rows for metrics without a handle stay null at
		// the end of the array.
		Object[][] synthData = new Object[TxtRtmonQueries.topConnectionMCD.length][7]; // 7 columns in Top Consumers grid
		int synthIx = 0; // use an index to handle lack of data situation
		// Only metric columns seeded by the helpers get a non-null handle, so synthIx counts found
		// metrics. The title lookup by synthIx relies on the metric columns appearing in the
		// result in the same order as topConnectionMCD.
		for (int maxIx = 0; maxIx < allConnNumCols; maxIx++) {
			if (_maxAppHndl[maxIx] != null) // if the max app handle for this column was found (can sometimes be null)
			{
				synthData[synthIx][0] = synthIx; // used as sort key for fixed order of grid view
				synthData[synthIx][1] = TxtRtmonQueries.topConnectionMCD[synthIx].getDisplayTitle(); // metric description
				if ( (_totalVals[maxIx] != null) && (_totalVals[maxIx] > 0 ) )
				{
					synthData[synthIx][2] = _maxAppHndl[maxIx]; // application handle contributing the most to the metric
					// This is a fraction of the total, not a percentage. For example, a max of 30
					// out of a total of 120 gives 0.25.
					if (_totalVals[maxIx] > 0)
					{
						// calculate percent contribution of connection with most for this metric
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
					synthData[synthIx][6] = _maxstmtText[maxIx]; // the application statement contributing the most
				}
				else // no data received for this monitor during this interval
				{
					synthData[synthIx][2] = null;
					synthData[synthIx][3] = null;
					synthData[synthIx][4] = null;
					synthData[synthIx][5] = null;
					synthData[synthIx][6] = null;
				}
				synthIx++;
			}
		}
		// Column ids come from the grid descriptors, so the positions written into synthData must
		// follow _gcd order.
		String[] synthColIds = new String[_gcd.length];
		for(int i = 0; i < _gcd.length; i++)
		{
			synthColIds[i] = _gcd[i].colName;
		}

		// set synthetic query result
		SynthQueryResult synthQr = new SynthQueryResult(synthColIds);

		synthQr.setData(synthData);
		// The derived columns of this grid read from this key.
		monData.put("synthTopConnection", synthQr);
	}

	/**
	 * A helper method used to initMax values for long type metrics
	 * @param allConnVals
	 * @param colIx
	 */
	private void initLongHelper(Object[][] allConnVals, int colIx) {
		// A null first value seeds max and total with 0. The owner fields still come from row 0,
		// so row 0 stays the owner until a later row exceeds 0.
		if(allConnVals[0][colIx] != null)
		{
			_maxVals[colIx] = allConnVals[0][colIx];
			_totalVals [colIx] = (Long) allConnVals[0][colIx];
		}
		else
		{
			_maxVals[colIx] = new Long(0);
			_totalVals [colIx] = new Long(0);
		}
		_maxAppHndl[colIx] = (Long) allConnVals[0][_appHndlColIx];
		_maxAppName[colIx] = (String) allConnVals[0][_appNameColIx];
		_maxstmtText[colIx] = (String) allConnVals[0][_stmtTextColIx];

	}

	/**
	 * Reusable helper method to calculate new max and total values
	 * @param allConnVals
	 * @param connIx
	 * @param colIx
	 */
	private void maxLongHelper(Object[][] allConnVals, int connIx, int colIx) {
		// The total counts only non-null values. The strict greater-than keeps the earlier row on
		// ties.
		if (allConnVals[connIx][colIx] != null) { // cannot assume present because of rows returned with missing metrics
			// accumulate total for each field as we go
			_totalVals[colIx] += (Long) allConnVals[connIx][colIx];
			if (((Long) allConnVals[connIx][colIx]) > ((Long) _maxVals[colIx]))
			{
				_maxVals[colIx] = allConnVals[connIx][colIx];
				_maxAppHndl[colIx] = (Long) allConnVals[connIx][_appHndlColIx];
				_maxAppName[colIx] = (String) allConnVals[connIx][_appNameColIx];
				_maxstmtText[colIx] = (String) allConnVals[connIx][_stmtTextColIx];

			}
		} //endif (allConnVals[connIx][colIx] != null)
	}
	/**
	 * Constructor
	 *
	 * @param gcd
	 * @param length
	 * @param refreshThread
	 * @param sortColumnName
	 */
	public GridTopConnection(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {
		// The title is fixed here; the gauge below shares the same refresh thread as the grid.
		super("Top Consumers - Connections", gcd, length, refreshThread, sortColumnName);

		// prohibit column re-order
		disallowColReorder();

		// set the gauge above the grid
		HistogramDescTopConsumer hd = new HistogramDescTopConsumer();
		_centerSummary = new BaseCmp[] { new GaugeGeneric("Top Consumer Connection Gauge", null, hd.getHistogramDesc(),
				refreshThread) };
	}

}
