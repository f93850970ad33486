/*
 * Displays per-table-space IO metrics in a grid with a center gauge and two summary tiles. Before
 * each render, preRender sums logical reads, physical reads and writes over every row into fields
 * that the public getters return, so those getters give null until the first preRender and
 * afterwards the totals of the last rendered set. renderCustom fills derived columns by dividing
 * one column of the same row by another and formatting the result as a percentage, a plain number
 * or a byte size. The constructor wires the gauge to the normal and OD descriptor sets and gives
 * both tiles this grid along with their delta and count layouts.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileTableSpaceSummary;

public class GridTableSpace extends GridGeneric
{
	/**
	 * Each of the three totals holds a Double after a render with deltas and a Long after one
	 * without, so code reading them through the getters must accept either type.
	 */
	Object	_totalLRead;
	Object	_totalPRead;
	Object	_totalWrite;

	@Override
	protected void preRender(Object value[][], GridColDesc gColDesc[], boolean showDeltas)
	{

		// Indexes are looked up by column name on every call, so the sums follow the current
		// column layout of the result set.
		int lReadColIx = _queryResult.getColIndex("POOL_L_READS");
		int pReadColIx = _queryResult.getColIndex("POOL_P_READS");
		int wrtColIx = _queryResult.getColIndex("WRITES");

		// compute the totals of logical reads, physical reads and writes in this result set
		if (showDeltas)
		{
			// In delta mode the sums are taken as Double; in count mode, below, they are taken as
			// Long.
			_totalLRead = Utility.getSumOfAllRowsInDouble(value, lReadColIx);
			_totalPRead = Utility.getSumOfAllRowsInDouble(value, pReadColIx);
			_totalWrite = Utility.getSumOfAllRowsInDouble(value, wrtColIx);
		}
		else
		{
			_totalLRead = Utility.getSumOfAllRowsInLong(value, lReadColIx);
			_totalPRead = Utility.getSumOfAllRowsInLong(value, pReadColIx);
			_totalWrite = Utility.getSumOfAllRowsInLong(value, wrtColIx);
		}
	}

	/**
	 * Returns the logical-read total from the most recent preRender; the two getters below follow
	 * the same rule for physical reads and writes.
	 */
	public Object getTotalLRead()
	{
		return _totalLRead;
	}

	public Object getTotalPRead()
	{
		return _totalPRead;
	}

	public Object getTotalWrt()
	{
		return _totalWrite;
	}

	/**
	 * Called per cell of a custom-formatted column; the column name picks the branch, and a name
	 * with no branch falls through to a null label sized to the full column width rather than the
	 * payload width.
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object value[][], GridColDesc gcdElem, boolean showDeltas)
	{

		// Without a query result the column indexes cannot be resolved, so a one-space label is
		// returned instead.
		if (_queryResult == null)
			return (new Label(" "));

		Double ratio = null;

		if (gcdElem.colName.equals("HIT_RATIO"))
		{
			// Hit ratio is ALL_HIT_RATIO_NUMER over POOL_L_READS of this row; e.g. 900 over 1000
			// gives 0.9, passed to mkPercentageLabel with 1.0 as its second argument.
			int colIx1 = _queryResult.getColIndex("ALL_HIT_RATIO_NUMER"); // ALL_HIT_RATIO_NUMER
			int colIx2 = _queryResult.getColIndex("POOL_L_READS"); // POOL_L_READS

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);

			return (CmpFormatters.mkPercentageLabel(ratio, 1.0, gcdElem.getEffectivePayloadWidth()));

		}
		else if (gcdElem.colName.equals("ASYNC_READ_RATIO"))
		{
			// Share of physical reads that were asynchronous: ASYNC_READS over POOL_P_READS of the
			// same row, formatted as a percentage.
			int colIx1 = _queryResult.getColIndex("ASYNC_READS");
			int colIx2 = _queryResult.getColIndex("POOL_P_READS");

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);

			return (CmpFormatters.mkPercentageLabel(ratio, 1.0, gcdElem.getEffectivePayloadWidth()));

		}
		else if (gcdElem.colName.equals("AVG_PAGES_AREAD"))
		{
			// ASYNC_READS per ASYNC_READ_REQ; e.g. 320 over 10 gives 32.0, shown as a plain
			// double.
			int colIx1 = _queryResult.getColIndex("ASYNC_READS");
			int colIx2 = _queryResult.getColIndex("ASYNC_READ_REQ");

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);

			return (CmpFormatters.mkDoubleLabel(ratio, gcdElem.getEffectivePayloadWidth()));

		}
		else if (gcdElem.colName.equals("AVG_READ_REQUEST"))
		{
			// DIRECT_READS per DIRECT_READ_REQS of the same row, shown as a plain double.
			int colIx1 = _queryResult.getColIndex("DIRECT_READS");
			int colIx2 = _queryResult.getColIndex("DIRECT_READ_REQS");

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);

			return (CmpFormatters.mkDoubleLabel(ratio, gcdElem.getEffectivePayloadWidth()));
		}
		else if (gcdElem.colName.equals("AVG_READ_TIME"))
		{
			// READ_TIME_MS over TOTAL_READS; e.g. 500 over 200 gives 2.5.
			int colIx1 = _queryResult.getColIndex("READ_TIME_MS");
			int colIx2 = _queryResult.getColIndex("TOTAL_READS");

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);

			return (CmpFormatters.mkDoubleLabel(ratio, gcdElem.getEffectivePayloadWidth()));

		}
		else if (gcdElem.colName.equals("AVG_WRITE_TIME"))
		{
			// Same computation as the read case, for writes: WRITE_TIME_MS over TOTAL_WRITES.
			int colIx1 = _queryResult.getColIndex("WRITE_TIME_MS");
			int colIx2 = _queryResult.getColIndex("TOTAL_WRITES");

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);

			return (CmpFormatters.mkDoubleLabel(ratio, gcdElem.getEffectivePayloadWidth()));

		}
		else if (gcdElem.colName.equals("AVG_PREFSIZE"))
		{
			// READ_BYTES over ASYNC_READ_REQ gives bytes per request; e.g. 8388608 over 64 gives
			// 131072, which mkPromoteBytesLabel formats as a byte size.
			int colIx1 = _queryResult.getColIndex("READ_BYTES");
			int colIx2 = _queryResult.getColIndex("ASYNC_READ_REQ");

			ratio = Utility.getValueRatio(value, valRow, colIx1, colIx2);
			return (CmpFormatters.mkPromoteBytesLabel(ratio, 1.0, gcdElem.getEffectivePayloadWidth()));
		}

		else if (gcdElem.colName.equals("PREFETCH_SIZE_BYTES"))
		{
			// Unlike the ratio branches, this one formats the cell itself and needs it to be a
			// non-null Long for the cast and longValue() to succeed.
			Long val = (Long) value[valRow][valCol];
			// a negative prefetch size means it is chosen automatically
			if (val.longValue() < 0)
				return (CmpFormatters.mkRjTextLabel("AUTO", gcdElem.getEffectivePayloadWidth()));

			// Zero and positive sizes go to the byte formatter unchanged.
			return (CmpFormatters.mkPromoteBytesLabel(val, 1.0, gcdElem.getEffectivePayloadWidth()));

		}
		else
			return (CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth()));

	}

	// This is the set of values display in the center gauge.
	// note that this is a set of numerator/denominator tuples, and that both of these must appear in the
	// datastream
	private HistogramDesc centerHD[] = {
			new HistogramDesc("Data Hit%", "tableSpaceGauge", "DATA_HIT_RATIO_NUMER", "DATA_HIT_RATIO_DENOM"),
			new HistogramDesc("Idx Hit%", "tableSpaceGauge", "IDX_HIT_RATIO_NUMER", "IDX_HIT_RATIO_DENOM"),
			new HistogramDesc("Col Hit%", "tableSpaceGauge", "COL_HIT_NUMERATOR", "COL_HIT_DENOMINATOR"),
			new HistogramDesc("Temp Hit%", "tableSpaceGauge", "TEMP_HIT_RATIO_NUMER", "TEMP_HIT_RATIO_DENOM"),
			new HistogramDesc("XML Hit%", "tableSpaceGauge", "XDA_HIT_NUMERATOR", "XDA_HIT_DENOMINATOR"),
			new HistogramDesc("All Hit Ratio%", "tableSpaceGauge", "ALL_HIT_RATIO_NUMER", "POOL_L_READS"),
			new HistogramDesc("Avg Hit Ratio%", "tableSpaceGauge", "AVG_HIT_RATIO_NUMER", "AVG_HIT_RATIO_DENOM") };

	// This is the set of values display in the center gauge in OD mode.
	// note that this is a set of numerator/denominator tuples, and that both of these must appear in the
	// datastream
	private HistogramDesc odCenterHD[] = {
			new HistogramDesc("Data Hit%", "odTableSpaceGauge", "DATA_HIT_RATIO_NUMER", "DATA_HIT_RATIO_DENOM"),
			new HistogramDesc("Idx Hit%", "odTableSpaceGauge", "IDX_HIT_RATIO_NUMER", "IDX_HIT_RATIO_DENOM"),
			new HistogramDesc("Col Hit%", "odTableSpaceGauge", "COL_HIT_NUMERATOR", "COL_HIT_DENOMINATOR"),
			new HistogramDesc("Temp Hit%", "odTableSpaceGauge", "TEMP_HIT_RATIO_NUMER", "TEMP_HIT_RATIO_DENOM"),
			new HistogramDesc("XML Hit%", "odTableSpaceGauge", "XDA_HIT_NUMERATOR", "XDA_HIT_DENOMINATOR"),
			new HistogramDesc("All Hit Ratio%", "odTableSpaceGauge", "ALL_HIT_RATIO_NUMER", "POOL_L_READS"),
			new HistogramDesc("Avg Hit Ratio%", "odTableSpaceGauge", "AVG_HIT_RATIO_NUMER", "AVG_HIT_RATIO_DENOM") };

	// This is the set of values display in the top left IO Summary tile...
	private TileDesc leftSummaryDeltaTD[] = {
			new TileDesc(0, 1, "IoType:", "", GridColFmt.CUSTOM_RJ, 6, "tableSpaceGauge", "IO_TYPE"),
			new TileDesc(0, 2, "Abnormal:", "", GridColFmt.INT, 6, "tableSpaceGauge", "ABNORMAL_TOTAL"),
			new TileDesc(0, 3, "Temp space used:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6,
					"tableSpaceGauge", "TEMP_SPACE_SIZE_BYTES"),
	};

	// This is the set of values display in the top left IO Summary tile in OD mode...
	private TileDesc leftSummaryCountTD[] = {
			new TileDesc(0, 1, "IoType:", "", GridColFmt.CUSTOM_LJ, 6, "odTableSpaceGauge", "IO_TYPE"),
			new TileDesc(0, 2, "Abnormal:", "", GridColFmt.INT, 6, "odTableSpaceGauge", "ABNORMAL_TOTAL"),
			new TileDesc(0, 3, "Temp space used:", "", GridColFmt.PROMOTE_BYTES_LABEL, 6,
					"odTableSpaceGauge", "TEMP_SPACE_SIZE_BYTES"), };

	/**
	 * Field initializers run in declaration order after the superclass constructor returns and
	 * before the rest of this constructor's body, so these wrappers see the filled descriptor
	 * arrays above and exist when the tiles are built.
	 */
	private TileDisplayDesc leftSummaryDeltaTDD = new TileDisplayDesc(leftSummaryDeltaTD);
	private TileDisplayDesc leftSummaryCountTDD = new TileDisplayDesc(leftSummaryCountTD);

	// This is the set of values display in the top right IO Summary tile...
	private TileDesc rightSummaryDeltaTD[] = {
			new TileDesc(0, 1, "Logical reads/s:", "", GridColFmt.CUSTOM_RJ, 6, "tableSpaceGauge", "L_READS"),
			new TileDesc(0, 2, "Physical reads/s:", "", GridColFmt.CUSTOM_RJ, 6, "tableSpaceGauge", "P_READS"),
			new TileDesc(0, 3, "Writes/s:", "", GridColFmt.CUSTOM_RJ, 6, "tableSpaceGauge", "WRITES"), };

	/**
	 * Count-mode counterpart of the rate rows above: the same positions and columns, read from
	 * odTableSpaceGauge, with labels that drop the per-second suffix.
	 */
	private TileDesc rightSummaryCountTD[] = {
			new TileDesc(0, 1, "Logical reads:", "", GridColFmt.CUSTOM_RJ, 6, "odTableSpaceGauge", "L_READS"),
			new TileDesc(0, 2, "Physical reads:", "", GridColFmt.CUSTOM_RJ, 6, "odTableSpaceGauge", "P_READS"),
			new TileDesc(0, 3, "Writes:", "", GridColFmt.CUSTOM_RJ, 6, "odTableSpaceGauge", "WRITES"), };

	/**
	 * Delta and count layouts are passed as a pair to the right tile, just as the pair above is
	 * passed to the left tile.
	 */
	private TileDisplayDesc rightSummaryDeltaTDD = new TileDisplayDesc(rightSummaryDeltaTD);
	private TileDisplayDesc rightSummaryCountTDD = new TileDisplayDesc(rightSummaryCountTD);

	public GridTableSpace(GridColDesc gcd[], int length, RefreshThread refreshThread, String sortColumnName)
	{
		// The superclass constructor runs first with the fixed title; the summary arrays are
		// assigned only after it returns.
		super("IO - Table Spaces", gcd, length, refreshThread, sortColumnName);

		// define summary components

		_centerSummary = new BaseCmp[] { new GaugeGeneric("IO Table Space Gauge", centerHD, odCenterHD, refreshThread) };
		// Both tiles are handed this grid instance, whose public getters expose the totals
		// computed in preRender.
		_leftSummary = new BaseCmp[] { new TileTableSpaceSummary("Tablespace left Summary", leftSummaryDeltaTDD, leftSummaryCountTDD,
				refreshThread, this) };

		_rightSummary = new BaseCmp[] { new TileTableSpaceSummary("Tablespace right Summary", rightSummaryDeltaTDD,
					rightSummaryCountTDD, refreshThread, this) };

	}
}
