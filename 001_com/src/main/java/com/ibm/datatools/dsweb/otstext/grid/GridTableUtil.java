package com.ibm.datatools.dsweb.otstext.grid;

import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;

import java.util.regex.Pattern;

public class GridTableUtil extends GridGeneric
{

	@Override
	protected void preRender(Object value[][], GridColDesc gColDesc[], boolean showDeltas)
	{
		// The filter is set again on every render, so a change to the internal-query setting
		// applies at the next refresh.
		int tabNameIx = getColIx("TABNAME");
		
		// if showInternalQueries is NOT enabled, then filter out the tables
		// whose name starts with SYSIBM.
		if (!TxtRootWin.getShowInternalQueries())
		{
			// Regex pattern matcher 
			String pattern = "^SYSIBM";
			// The pattern is anchored, so only names beginning with SYSIBM are excluded.
			Pattern p = Pattern.compile(pattern);
			setExclColFilter(p, tabNameIx); // colIx, TABNAME
			
		}
		// otherwise, don't do any filtering.
		else
		{
			// A null pattern with index -1 clears any exclusion set earlier.
			setExclColFilter(null, -1);
		}
		
	}

	public GridTableUtil(GridColDesc gcd[], int length, RefreshThread refreshThread, String sortColumnName)
	{
		super("Storage - Table Utilization", gcd, length, refreshThread, sortColumnName);

	}
}
