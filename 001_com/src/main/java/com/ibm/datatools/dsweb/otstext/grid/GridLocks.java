/*
 * Renders the locks grid. renderCustom turns the raw lock columns of a result row into display
 * labels. getLockChain walks the saved snapshot to describe which agents wait on which others.
 * saveValue and getValue share one synchronized _saveValue reference, so getLockChain reads the
 * array most recently passed to saveValue. The constructor adds a center summary tile built from
 * four odLocksSummary descriptors.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileGeneric;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class GridLocks extends GridGeneric
{
	@Override
	public String viewSpecificHotKeyLegend() {
		return "l: Lock Chain";
	}
	
	/**
	 * Picks a formatter by display column name. Each branch looks up its source column by name in
	 * _queryResult rather than using valCol, and any column not listed shows "#####".
	 */
	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value, GridColDesc gcdElem, boolean showDeltas) {
		// Only TABLE and ROW locks show their object name, and every other lock type shows the
		// type itself. A null type, or a TABLE or ROW row with a null name, keeps "Unknown".
		// matches with a literal pattern needs the whole string to match, so a type such as
		// "TABLESPACE" falls back to the type.
		if( gcdElem.colName.equals("OBJECT_NAME") ) { String objectName = "Unknown";
			int valColObjectType = _queryResult.getColIndex("OBJECT_TYPE");
			if(  value[valRow][valColObjectType] != null ){
				String objectType = (String) value[valRow][valColObjectType];
				if( objectType.matches("TABLE") || (objectType.matches("ROW")) ){
					if( value[valRow][valCol] != null ){
						objectName = (String) value[valRow][valCol]; 
					}
				}else{
					objectName = objectType; // Falls back to the object type
				}
			}
				
			return new Label(objectName);
		}else if( gcdElem.colName.equals("LOCK_COUNT") ) { 
			int valColLockCount = _queryResult.getColIndex("LOCK_COUNT");
			return CmpFormatters.mkLongLabel(value[valRow][valColLockCount], gcdElem.getEffectiveColWidth());
		}else if( gcdElem.colName.equals("LOCKED_BY") ) { 
			int valColLockedBy = _queryResult.getColIndex("LOCKED_BY");
			return CmpFormatters.mkLongLabel(value[valRow][valColLockedBy], gcdElem.getEffectiveColWidth());
		}else if( gcdElem.colName.equals("IS_BLOCKER") ) { 
			// The column holds a count that shows as Yes when above zero, while null or zero shows
			// No; for example 3 becomes Yes.
			int valColIsBlocker = _queryResult.getColIndex("IS_BLOCKER");
			String is_blocker = "No";
			if( value[valRow][valColIsBlocker] != null ){
				int blockerCount = (Integer) value[valRow][valColIsBlocker];
				if( blockerCount > 0 ){
					is_blocker = "Yes";
				}else{
					is_blocker = "No";
				}
			}
			return new Label(is_blocker.toString());
		}else if( gcdElem.colName.equals("LOCK_STATUS") ) {
			// Only the codes G and C are translated, so null or any other code keeps the dash.
			String lockStatus = "-";
			int valColLockStatus = _queryResult.getColIndex("LOCK_STATUS");
			if( value[valRow][valColLockStatus] != null ){
				String lockStatusCode = (String) value[valRow][valColLockStatus];
				if( lockStatusCode.matches("G") ){
					lockStatus = "Granted";
				}
				if( lockStatusCode.matches("C") ){
					lockStatus = "Converting";
				}
			}
			return new Label(lockStatus.toString());
		}else {
			return new Label("#####");			
		}
	}
	
	/**
	 * Builds one display line per lock chain from the saved snapshot. Rows whose LOCKED_BY is null
	 * are skipped. Grouping rows into chains is left to Utility.addToLockChain, which receives the
	 * agent id and the LOCKED_BY id as decimal strings.
	 */
	public String[]  getLockChain(){
		Object [][] value = getValue();
		int numRows = value.length;
		String [] applicationId = new String[numRows];
		String [] lockedBy      = new String[numRows];
				  
		Vector<LinkedList<String> > locks = new Vector<LinkedList<String> >();
		
		for(int i=0; i<numRows; i++){
			// The id may arrive as Integer or Long, so both are widened to Long before being
			// formatted as a plain decimal string.
			Object obj = value[i][_queryResult.getColIndex("LOCKED_BY")];

			if( obj != null ) {
				Long lockedById;
				if(obj instanceof Integer )
					lockedById = ((Integer)obj).longValue();
				else
					lockedById      = (Long)obj;

				lockedBy[i] = String.format("%d", lockedById);

				obj = value[i][_queryResult.getColIndex("AGENTID")];
				if( obj != null ) {
					Long agentId;
					
					if(obj instanceof Integer )
						agentId = ((Integer)obj).longValue();
					else
						agentId = (Long)obj;
					
					applicationId[i] = String.format("%d", agentId);
					}
				Utility.addToLockChain(locks,applicationId[i],lockedBy[i]);
			}
		}		
		
		// For example, a chain list holding 7, 12 and 30 becomes "   7->12->30". If no row
		// qualifies, the returned array is empty.
		Iterator <LinkedList<String> >  itr = locks.listIterator();
	    String[] chains = new String[locks.size()];
		
		int i=0;	
		while (itr.hasNext()) {
		    LinkedList<String> list = itr.next();
			Iterator<String> itr2 = list.iterator();
			// Each chain is indented and its members joined with "->"
			chains[i] = "   ";
			boolean first = true;
			while (itr2.hasNext()) {
				String next = itr2.next();
				chains[i] += (first ? "" : "->") + next;
				first = false;
			}
			i++;	
		   }
		
	    return(chains);
	    }

	/**
	 * Keeps a shallow copy: clone duplicates only the outer array, so the row arrays are still
	 * shared with the caller.
	 */
	@Override
	public synchronized void saveValue(Object[][] value) {
		_saveValue = value.clone();
	}
	
	/**
	 * Returns the stored reference without copying. Sharing the instance lock with saveValue means
	 * a caller on another thread sees the whole assignment.
	 */
	@Override
	public synchronized Object[][] getValue() {
		return _saveValue;
	}

	/**
	 * Four summary cells, each pairing a caption and display format with the odLocksSummary column
	 * it reads.
	 */
	private TileDesc [] centerSummaryCountTD = { 
			new TileDesc(0,0,"Locks held:",    "", GridColFmt.INT, 11, "odLocksSummary", "LOCKS_HELD"), 
			new TileDesc(0,1,"Agents waiting:","", GridColFmt.INT, 15, "odLocksSummary", "LOCKS_WAIT"),
			new TileDesc(1,0,"Lock list storage %:","", GridColFmt.PERCENT, 22, "odLocksSummary", "LOCK_LIST_RATIO"),
			new TileDesc(1,1,"Applications Connected:","", GridColFmt.INT, 22, "odLocksSummary", "APPL_CONNECTED"),
	};
	
	private TileDisplayDesc centerSummaryCountTDD = new TileDisplayDesc(centerSummaryCountTD);
	
	/**
	 * Field initializers run after the super call returns, so centerSummaryCountTDD is already
	 * built when the tile is created below.
	 */
	public GridLocks(GridColDesc[] gcd, int length, RefreshThread refreshThread,String sortColumnName) { 
		super("Locking - Locks",gcd, length, refreshThread, sortColumnName); 
			TileGeneric centerTile = new TileGeneric("Locks Center Summary", null, centerSummaryCountTDD, refreshThread, false);
			_centerSummary = new BaseCmp[] {centerTile}; 
	}
}
