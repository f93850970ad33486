/*
 * Shows buffer pool rows in a grid and derives ratio, percentage and average columns from raw
 * counter columns of the same row. preRender sums four read and write columns across all rows into
 * fields that the getTotal* methods expose, and it sets or clears a BP_NAME exclusion pattern from
 * the internal-queries flag. renderCustom picks a formula by column name and builds a label for
 * one cell. Cells hold Double when showDeltas is true and Long otherwise, and every cast in the
 * class relies on that split. The constructor adds a hit-ratio gauge fed by two histogram sets and
 * a right-hand summary built from two tile sets and this grid.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.GaugeGeneric;
import com.ibm.datatools.dsweb.otstext.cmp.HistogramDesc;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileBufferpoolSummary;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;

import java.util.regex.Pattern;

public class GridBufferPool extends GridGeneric{

	/**
	 * Hold the sums from the most recent preRender: Double after a delta render, Long otherwise,
	 * and null before preRender first runs.
	 */
	Object		_totalLRead, _totalPRead, _bpWrt, _dtWrt;

	@Override
	protected void preRender(Object[][] value, GridColDesc[] gColDesc, boolean showDeltas)
	{
		// Indexes are looked up by name in _queryResult on every call, so they follow the current
		// result's column order.
		int LReadColIx = _queryResult.getColIndex("L_READS");
		int PReadColIx = _queryResult.getColIndex("P_READS");
		int BpWrtColIx = _queryResult.getColIndex("POOL_WRITES");
		int DtWrtColIx = _queryResult.getColIndex("DIRECT_WRITES");

		//
		// Compute: sum values for: L_READS, P_READS, POOL_WRITES, DIRECT_WRITES
		// Exposed through the getTotal* accessors
		if (showDeltas) {
			// Delta cells are Double, so the sums are taken as doubles; summing them as long would
			// clash with the boxed type.
			_totalLRead = Utility.getSumOfAllRowsInDouble(value, LReadColIx);
			_totalPRead = Utility.getSumOfAllRowsInDouble(value, PReadColIx);
			_bpWrt		= Utility.getSumOfAllRowsInDouble(value, BpWrtColIx);
			_dtWrt		= Utility.getSumOfAllRowsInDouble(value, DtWrtColIx);
		} else {
			// Non-delta cells are Long counts, so the sums stay integral.
			_totalLRead = Utility.getSumOfAllRowsInLong(value, LReadColIx);
			_totalPRead = Utility.getSumOfAllRowsInLong(value, PReadColIx);
			_bpWrt		= Utility.getSumOfAllRowsInLong(value, BpWrtColIx);
			_dtWrt		= Utility.getSumOfAllRowsInLong(value, DtWrtColIx);
		}

		//
		//Adjust grid filter based on showInternalQueries flag
		int bp_name_ix = getColIx("BP_NAME");
		// When internal queries are hidden, an anchored pattern is set on BP_NAME, so a name such
		// as IBMSYSTEMBP8K matches but MYIBMSYSTEMBP does not; the pattern is recompiled on every
		// call.
		if (!TxtRootWin.getShowInternalQueries()) {
			String pattern = "^IBMSYSTEMBP";
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, bp_name_ix);
		} else {
			// A null pattern with column -1 is passed, so no BP_NAME pattern is set while internal
			// queries are shown.
			setExclColFilter(null, -1);
		}
	}

	/**
	 * Returns the sum from the last preRender, whose boxed type depends on the showDeltas value
	 * used then.
	 */
	public Object getTotalLRead()
	{
		return(_totalLRead);
	}
	public Object getTotalPRead()
	{
		return(_totalPRead);
	}
	public Object getTotalBpWrt()
	{
		return(_bpWrt);
	}
	public Object getTotalDtWrt()
	{
		return(_dtWrt);
	}
	/**
	 * Picks a formula by column name and reads only the given row; numerators and denominators of
	 * averages are null-guarded, and an unrecognised column name yields a "#####" label.
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		// 1 - Determine which column is being formatted
		if (gcdElem.colName.equals("HIT_RATIO")) {
			// 2.0 ... compute hit ratio
			Double		hitRatio = null;
			// When TxtConn.greaterThanOrEqualTo(10, 1, '2') holds, the hit ratio is
			// (LBP_PAGES_FOUND - ASYNC_LBP_PAGES_FOUND) / L_READS; otherwise it falls back to the
			// read-count formula below.
			if (TxtConn.greaterThanOrEqualTo(10, 1, '2')) {
				int lbpPagesFoundIx = _queryResult.getColIndex("LBP_PAGES_FOUND");
				int lReadsIx = _queryResult.getColIndex("L_READS");
				int asyncLbpPagesFoundIx = _queryResult.getColIndex("ASYNC_LBP_PAGES_FOUND");
				if (showDeltas) {
					double lbpPagesFound = 0;
					double asyncLbpPagesFound = 0;
					double lReads = 0;

					// A null cell counts as zero, so a missing counter lowers the numerator rather
					// than failing the cast.
					if (value[valRow][lbpPagesFoundIx] != null) {
						lbpPagesFound = (double) value[valRow][lbpPagesFoundIx];
					}
					if (value[valRow][asyncLbpPagesFoundIx] != null) {
						asyncLbpPagesFound = (double) value[valRow][asyncLbpPagesFoundIx];
					}
					if (value[valRow][lReadsIx] != null) {
						lReads = (double) value[valRow][lReadsIx];
					}
					// With no logical reads hitRatio stays null instead of dividing by zero; for
					// example, found 900, async 100 and reads 1000 give 0.8.
					if (lReads > 0) {
						hitRatio = ((lbpPagesFound - asyncLbpPagesFound)/lReads);
					}
				} else {
					long lbpPagesFound = 0;
					long asyncLbpPagesFound = 0;
					long lReads = 0;

					if (value[valRow][lbpPagesFoundIx] != null) {
						lbpPagesFound = (long) value[valRow][lbpPagesFoundIx];
					}
					if (value[valRow][asyncLbpPagesFoundIx] != null) {
						asyncLbpPagesFound = (long) value[valRow][asyncLbpPagesFoundIx];
					}
					if (value[valRow][lReadsIx] != null) {
						lReads = (long) value[valRow][lReadsIx];
					}
					if (lReads > 0) {
						// The subtraction happens in long before both sides are widened, so the
						// division is done in floating point rather than truncated.
						hitRatio = ((double)(lbpPagesFound - asyncLbpPagesFound)/(double)lReads);
					}
				}
			} else {
				// Here the hit ratio is (L_READS - (P_READS + ASYNC_READS)) / L_READS; for
				// example, 1000 logical, 150 physical and 50 async reads give 0.8.
				int lReadsIx = _queryResult.getColIndex("L_READS");
				int pReadsIx = _queryResult.getColIndex("P_READS");
				int aReadsIx = _queryResult.getColIndex("ASYNC_READS");

				if (showDeltas) {
					double pReads = 0;
					double aReads = 0;
					double lReads = 0;

					if (value[valRow][pReadsIx] != null) {
						pReads = (double) value[valRow][pReadsIx];
					}
					if (value[valRow][aReadsIx] != null) {
						aReads = (double) value[valRow][aReadsIx];
					}
					if (value[valRow][lReadsIx] != null) {
						lReads = (double) value[valRow][lReadsIx];
					}
					if (lReads > 0) {
						hitRatio = (lReads - (pReads + aReads))/lReads;
					}
				} else {
					long pReads = 0;
					long aReads = 0;
					long lReads = 0;

					if (value[valRow][pReadsIx] != null) {
						pReads = (long) value[valRow][pReadsIx];
					}
					if (value[valRow][aReadsIx] != null) {
						aReads = (long) value[valRow][aReadsIx];
					}
					if (value[valRow][lReadsIx] != null) {
						lReads = (long) value[valRow][lReadsIx];
					}
					if (lReads > 0) {
						// The cast binds to the numerator only, and the long lReads is then
						// promoted, so the division is done in floating point.
						hitRatio = (double) (lReads - (pReads + aReads))/lReads;
					}
				}
			}
			// A denominator of 1.0 lets the ratio, such as 0.8, be shown as a percentage; hitRatio
			// is still null here when there were no logical reads.
			return CmpFormatters.mkPercentageLabel(hitRatio, new Double(1.0), gcdElem.getEffectiveColWidth());
		}

		// 1 - Determine which column is being formatted
		if (gcdElem.colName.equals("ASYNC_READS_PERCENT")) {
	        int asyncReadsIx 		= _queryResult.getColIndex("ASYNC_READS");
	        int preadsIx			= _queryResult.getColIndex("P_READS");

	        if (showDeltas) {
	        	// ASYNC_READS over P_READS is passed straight through, with no zero or null guard
	        	// of its own.
	        	return CmpFormatters.mkPercentageLabel(value[valRow][asyncReadsIx], (Double)value[valRow][preadsIx], gcdElem.getEffectiveColWidth());
	        } else {
	        	// The (double)(long) chain unboxes the Long cell and then widens it, which a
	        	// direct (double) cast on a Long object cannot do.
	        	return CmpFormatters.mkPercentageLabel((double)(long)value[valRow][asyncReadsIx], (double)(long)value[valRow][preadsIx], gcdElem.getEffectiveColWidth());
	        }
		} else if (gcdElem.colName.equals("ASYNC_READS_MS")) {
			// Sum(ASYNC_READ_TIME) / sum(ASYNC_READS)
			int	asyncReadTimeIx		= _queryResult.getColIndex("ASYNC_READ_TIME");
			// Gives the average async read time per async read, e.g. a time of 500 over 200 reads
			// gives 2.5; it stays null when the read count is zero or missing.
			int	asyncReadsIx		= _queryResult.getColIndex("ASYNC_READS");

			if (showDeltas) {
				Double		asyncReadMs = null;
				double asyncReads = 0;

				if (value[valRow][asyncReadsIx] != null) {
					asyncReads = (double) value[valRow][asyncReadsIx];
				}

				if (asyncReads > 0 && value[valRow][asyncReadTimeIx] != null) {
					asyncReadMs = (double) value[valRow][asyncReadTimeIx] / asyncReads;
				}
				return CmpFormatters.mkDoubleLabel(asyncReadMs, gcdElem.getEffectiveColWidth());
			} else {
				Double		asyncReadMs = null;
				long		asyncReads = 0;

				if (value[valRow][asyncReadsIx] != null) {
					asyncReads = (long) value[valRow][asyncReadsIx];
				}

				if (asyncReads > 0 && value[valRow][asyncReadTimeIx] != null) {
					// The casts apply to the time cell before the division, so 7 over 2 gives 3.5,
					// not 3.
					asyncReadMs = (double) (long) value[valRow][asyncReadTimeIx] / asyncReads;
				}
				return CmpFormatters.mkDoubleLabel(asyncReadMs, gcdElem.getEffectiveColWidth());
			}
		} else if (gcdElem.colName.equals("ASYNC_WRITES_MS")) {
			// Sum(ASYNC_WRITE_TIME) / sum(ASYNC_WRITES)
			int	asyncWriteTimeIx		= _queryResult.getColIndex("ASYNC_WRITE_TIME");
			// Works the same way as ASYNC_READS_MS, using the write time and write count columns.
			int	asyncWritesIx			= _queryResult.getColIndex("ASYNC_WRITES");

			if (showDeltas) {
				Double		asyncWriteMs = null;
				double 		asyncWrites = 0;

				if (value[valRow][asyncWritesIx] != null) {
					asyncWrites = (double) value[valRow][asyncWritesIx];
				}

				if (asyncWrites > 0 && value[valRow][asyncWriteTimeIx] != null) {
					asyncWriteMs = (double) value[valRow][asyncWriteTimeIx] / asyncWrites;
				}
				return CmpFormatters.mkDoubleLabel(asyncWriteMs, gcdElem.getEffectiveColWidth());
			} else {
				Double		asyncWriteMs = null;
				long 		asyncWrites = 0;

				if (value[valRow][asyncWritesIx] != null) {
					asyncWrites = (long) value[valRow][asyncWritesIx];
				}

				if (asyncWrites > 0 && value[valRow][asyncWriteTimeIx] != null) {
					asyncWriteMs = (double) (long) value[valRow][asyncWriteTimeIx] / asyncWrites;
				}
				return CmpFormatters.mkDoubleLabel(asyncWriteMs, gcdElem.getEffectiveColWidth());
			}
		} else if (gcdElem.colName.equals("ASYNC_WRITES_PERCENT")) {
	        int asyncWritesIx 		= _queryResult.getColIndex("ASYNC_WRITES");
	        int bpWritesIx			= _queryResult.getColIndex("POOL_WRITES");
	        int dtWritesIx			= _queryResult.getColIndex("DIRECT_WRITES");

	        if (showDeltas) {
	        	// The denominator is all writes, POOL_WRITES plus DIRECT_WRITES; e.g. async 30,
	        	// pool 80 and direct 20 give 30 of 100.
	        	return CmpFormatters.mkPercentageLabel((Double)value[valRow][asyncWritesIx], (double)value[valRow][bpWritesIx] + (double)value[valRow][dtWritesIx], gcdElem.getEffectiveColWidth());
	        } else {
	        	return CmpFormatters.mkPercentageLabel((double)(long)value[valRow][asyncWritesIx], (double)(long)value[valRow][bpWritesIx] + (double)(long)value[valRow][dtWritesIx], gcdElem.getEffectiveColWidth());
	        }
		} else if (gcdElem.colName.equals("PAGES_PER_BLOCK_IOS")) {
			// Sum(PAGES_FROM_BLOCK_IOS) / sum(BLOCK_IOS)
			int	pagesFromBlockIosIx		= _queryResult.getColIndex("PAGES_FROM_BLOCK_IOS");
			// Gives pages per block IO: the delta view shows the fractional value, while the count
			// view rounds it to a long.
			int	blockIosIx				= _queryResult.getColIndex("BLOCK_IOS");

			if (showDeltas) {
				Double			pagesPerBlockIos = null;
				double	blockIos = 0;

				if (value[valRow][blockIosIx] != null) {
					blockIos = (double) value[valRow][blockIosIx];
				}

				if (blockIos > 0 && value[valRow][pagesFromBlockIosIx] != null) {
					pagesPerBlockIos = (double) value[valRow][pagesFromBlockIosIx] / blockIos;
				}
				return CmpFormatters.mkDoubleLabel(pagesPerBlockIos, gcdElem.getEffectiveColWidth());
			} else {
				Double			pagesPerBlockIos = null;
				long	blockIos = 0;

				if (value[valRow][blockIosIx] != null) {
					blockIos = (long) value[valRow][blockIosIx];
				}

				if (blockIos > 0 && value[valRow][pagesFromBlockIosIx] != null) {
					pagesPerBlockIos = (double) (long) value[valRow][pagesFromBlockIosIx] / blockIos;
				}
				// Math.round turns, for example, 7.6 into 8; the ternary keeps the label null when
				// there were no block IOs.
				return CmpFormatters.mkLongLabel(pagesPerBlockIos != null ? Math.round(pagesPerBlockIos) : null, gcdElem.getEffectiveColWidth());
			}
		} else if (gcdElem.colName.equals("PAGES_PER_VECTORED_IOS")) {
			// Sum(PAGES_FROM_VECTORED_IOS) / sum(VECTORED_IOS)
			int	pagesFromVectoredIosIx			= _queryResult.getColIndex("PAGES_FROM_VECTORED_IOS");
			// Follows the PAGES_PER_BLOCK_IOS scheme, using the vectored IO columns, including
			// rounding on the count path.
			int	vectoredIosIx					= _queryResult.getColIndex("VECTORED_IOS");

			if (showDeltas) {
				Double			pagesPerVectoredIos = null;
				double	vectoredIos = 0;

				if (value[valRow][vectoredIosIx] != null) {
					vectoredIos = (double) value[valRow][vectoredIosIx];
				}

				if (vectoredIos > 0 && value[valRow][pagesFromVectoredIosIx] != null) {
					pagesPerVectoredIos = (double) value[valRow][pagesFromVectoredIosIx] / vectoredIos;
				}
				return CmpFormatters.mkDoubleLabel(pagesPerVectoredIos, gcdElem.getEffectiveColWidth());
			} else {
				Double			pagesPerVectoredIos = null;
				long	vectoredIos = 0;

				if (value[valRow][vectoredIosIx] != null) {
					vectoredIos = (long) value[valRow][vectoredIosIx];
				}

				if (vectoredIos > 0 && value[valRow][pagesFromVectoredIosIx] != null) {
					pagesPerVectoredIos = (double) (long) value[valRow][pagesFromVectoredIosIx] / vectoredIos;
				}
				return CmpFormatters.mkLongLabel(pagesPerVectoredIos != null ? Math.round(pagesPerVectoredIos) : null, gcdElem.getEffectiveColWidth());
			}
		} else if (gcdElem.colName.equals("UNREAD_PREFETCH_PAGE_PERCENT")) {
	        int unreadPrefetchPagesIx 		= _queryResult.getColIndex("UNREAD_PREFETCH_PAGES");
	        // The denominator is the ASYNC_READS column, even though the variable holding its
	        // index is named asyncWritesIx.
	        int asyncWritesIx			= _queryResult.getColIndex("ASYNC_READS");

	        if (showDeltas) {
	        	return CmpFormatters.mkPercentageLabel((Double)value[valRow][unreadPrefetchPagesIx], (Double)value[valRow][asyncWritesIx], gcdElem.getEffectiveColWidth());
	        } else {
	        	return CmpFormatters.mkPercentageLabel((double)(long)value[valRow][unreadPrefetchPagesIx], (double)(long)value[valRow][asyncWritesIx], gcdElem.getEffectiveColWidth());
	        }
		} else if (gcdElem.colName.equals("AVERAGE_DIRECT_READS")) {
			// Sum(DIRECT_READS) / Sum(DIRECT_READ_REQS)
			int	directReadsIx				= _queryResult.getColIndex("DIRECT_READS");
			// Gives direct reads per direct read request, null when there are no requests; the
			// count view rounds, so 10 reads over 4 requests show as 3.
			int	directReadReqsIx			= _queryResult.getColIndex("DIRECT_READ_REQS");

			if (showDeltas) {
				Double			averageDirectReads = null;
				double		directReadReqs = 0;

				if (value[valRow][directReadReqsIx] != null) {
					directReadReqs = (double) value[valRow][directReadReqsIx];
				}

				if (directReadReqs > 0 && value[valRow][directReadsIx] != null) {
					averageDirectReads = (double) value[valRow][directReadsIx] / directReadReqs;
				}
				return CmpFormatters.mkDoubleLabel(averageDirectReads, gcdElem.getEffectiveColWidth());
			} else {
				Double			averageDirectReads = null;
				long		directReadReqs = 0;

				if (value[valRow][directReadReqsIx] != null) {
					directReadReqs = (long) value[valRow][directReadReqsIx];
				}

				if (directReadReqs > 0 && value[valRow][directReadsIx] != null) {
					averageDirectReads = (double) (long) value[valRow][directReadsIx] / directReadReqs;
				}
				return CmpFormatters.mkLongLabel(averageDirectReads != null ? Math.round(averageDirectReads) : null, gcdElem.getEffectiveColWidth());
			}
		}

		// Unknown column: return a placeholder label
		return(new Label("#####"));
	}

	/**
	 * Each entry gives a label, the summary source and the numerator and denominator column names,
	 * so the gauge can form each hit ratio from two columns.
	 */
	private HistogramDesc[] centerHD =
			{
					new HistogramDesc("Data Hit%", "bpSummary", "DATA_HIT_NUMERATOR", "DATA_HIT_DENOMINATOR")
					,new HistogramDesc("Idx Hit%", "bpSummary", "IDX_HIT_NUMERATOR", "IDX_HIT_DENOMINATOR")
					,new HistogramDesc("Col Hit%", "bpSummary", "COL_HIT_NUMERATOR", "COL_HIT_DENOMINATOR")
					,new HistogramDesc("Temp Hit%", "bpSummary", "TEMP_HIT_NUMERATOR", "TEMP_HIT_DENOMINATOR")
					,new HistogramDesc("XML Hit%", "bpSummary", "XDA_HIT_NUMERATOR", "XDA_HIT_DENOMINATOR")
					,new HistogramDesc("All Hit Ratio%", "bpSummary", "ALL_HIT_RATIO_NUMERATOR", "ALL_HIT_RATIO_DENOMINATOR")
			};

	/**
	 * Matches centerHD entry for entry but reads odBpSummary; both arrays go to the same gauge.
	 */
	private HistogramDesc[] odCenterHD =
			{
					new HistogramDesc("Data Hit%", "odBpSummary", "DATA_HIT_NUMERATOR", "DATA_HIT_DENOMINATOR")
					,new HistogramDesc("Idx Hit%", "odBpSummary", "IDX_HIT_NUMERATOR", "IDX_HIT_DENOMINATOR")
					,new HistogramDesc("Col Hit%", "odBpSummary", "COL_HIT_NUMERATOR", "COL_HIT_DENOMINATOR")
					,new HistogramDesc("Temp Hit%", "odBpSummary", "TEMP_HIT_NUMERATOR", "TEMP_HIT_DENOMINATOR")
					,new HistogramDesc("XML Hit%", "odBpSummary", "XDA_HIT_NUMERATOR", "XDA_HIT_DENOMINATOR")
					,new HistogramDesc("All Hit Ratio%", "odBpSummary", "ALL_HIT_RATIO_NUMERATOR", "ALL_HIT_RATIO_DENOMINATOR")
			};

	/**
	 * Right summary tiles showing per-second delta values from bpSummary.
	 */
	private TileDesc[] rightSummaryDeltaTD			=
	{ new TileDesc(0, 1, "Logical reads/s:"				,""							,GridColFmt.CUSTOM_RJ	,16	,"bpSummary", "L_READS")
			,new TileDesc(0, 2, "Physical reads/s:"			,""							,GridColFmt.CUSTOM_RJ	,17	,"bpSummary", "P_READS")
			,new TileDesc(0, 3, "Bp Writes/s:"				,""							,GridColFmt.CUSTOM_RJ	,9	,"bpSummary", "POOL_WRITES")
			,new TileDesc(0, 4, "Direct Writes/s:"		    ,""							,GridColFmt.CUSTOM_RJ	,9	,"bpSummary", "DIRECT_WRITES")
			,new TileDesc(0, 5, "IO Type:"		    		,""							,GridColFmt.CUSTOM_RJ	,8	,"bpSummary", "IO_TYPE")
	};

	/**
	 * Right summary tiles showing total counts from odBpSummary.
	 */
	private TileDesc[] rightSummaryCountTD			=
	{ new TileDesc(0, 1, "Logical reads:"				,""							,GridColFmt.CUSTOM_RJ	,14	,"odBpSummary", "L_READS")
			,new TileDesc(0, 2, "Physical reads:"			,""							,GridColFmt.CUSTOM_RJ	,15	,"odBpSummary", "P_READS")
			,new TileDesc(0, 3, "Bp Writes:"				,""							,GridColFmt.CUSTOM_RJ	,9	,"odBpSummary", "POOL_WRITES")
			,new TileDesc(0, 4, "Direct Writes:"		    ,""							,GridColFmt.CUSTOM_RJ	,9	,"odBpSummary", "DIRECT_WRITES")
			,new TileDesc(0, 5, "IO Type:"		    		,""							,GridColFmt.CUSTOM_RJ	,8	,"odBpSummary", "IO_TYPE")
	};

	/**
	 * Field initialisers run after super(...) returns, so these wrappers exist before the
	 * constructor body uses them but are not visible during the superclass constructor.
	 */
	private TileDisplayDesc rightSummaryDeltaTDD	= new TileDisplayDesc(rightSummaryDeltaTD);
	private TileDisplayDesc rightSummaryCountTDD	= new TileDisplayDesc(rightSummaryCountTD);


	/**
	 * Calls the superclass with a fixed title, then replaces the center and right summary slots
	 * with one-element arrays.
	 */
	public GridBufferPool(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) {

		super("IO - Bufferpools", gcd, length, refreshThread, sortColumnName);

		// Both histogram sets are handed to the gauge: the bpSummary one and the odBpSummary one.
		GaugeGeneric centerGauge = new GaugeGeneric("Bufferpool Gauge", centerHD, odCenterHD, refreshThread);
		_centerSummary = new BaseCmp[1];
		_centerSummary[0] = centerGauge;

		_rightSummary = new BaseCmp[1];
		// Passes this grid to the summary along with the delta and count tile sets.
		_rightSummary[0] = new TileBufferpoolSummary( "Bufferpool right Summary", rightSummaryDeltaTDD, rightSummaryCountTDD, refreshThread, this );
	}

}
