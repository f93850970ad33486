/*
 * Grid for table space utilization whose only custom-rendered column is the prefetch size, shown
 * as AUTO when negative and as a byte size otherwise; every other custom column gets a null label.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;

public class GridTableSpaceUtil extends GridGeneric {

	@Override
	protected Label renderCustom(int valRow, int valCol, Object value[][], GridColDesc gcdElem, boolean showDeltas) {

		// A single-space label stands in for every cell until a query result exists.
		if (_queryResult == null)
			return (new Label(" "));

		if (gcdElem.colName.equals("PREFETCH_SIZE_BYTES")) {
			// The cell must be a non-null Long for the cast and longValue() to succeed.
			Long val = (Long) value[valRow][valCol];
			// a negative prefetch size means it is chosen automatically
			if (val.longValue() < 0)
				return (CmpFormatters.mkRjTextLabel("AUTO", gcdElem.getEffectivePayloadWidth()));

			return (CmpFormatters.mkPromoteBytesLabel(val, 1.0, gcdElem
					.getEffectivePayloadWidth()));

		} else
			return (CmpFormatters.mkNullLabel(gcdElem.getEffectiveColWidth()));

	}

	public GridTableSpaceUtil(GridColDesc gcd[], int length, RefreshThread refreshThread, String sortColumnName) {
		super("Storage - Table Space Utilization", gcd, length, refreshThread, sortColumnName);
	}
}
