/*
 * Shows the lock holder and waiter grid and builds lock-chain text on demand. renderCustom turns
 * the HOLDER_IS_BLOCKED count into Yes or No. getLockChain opens its own JDBC connection, queries
 * holder and waiter pairs, chains them through Utility.addToLockChain and formats each chain as
 * one line.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.component.Label;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class GridLockBlocking extends GridGeneric {
	
	@Override
	public String viewSpecificHotKeyLegend() {
    	return ("l: Lock Chain (show waiters)");       
	}

	@Override
	protected Label renderCustom(int valRow, int valCol, Object[][] value,
			GridColDesc gcdElem, boolean showDeltas) {

    	if (gcdElem.colName.equals("HOLDER_IS_BLOCKED")) { // blocker is computed inline
			int valColIsBlocker = _queryResult.getColIndex("HOLDER_IS_BLOCKED");
			String is_blocker = "No";
			// A null count shows "No"; otherwise the value must be an Integer, and only a positive
			// count gives "Yes".
			if (value[valRow][valColIsBlocker] != null) {
				int n =  (Integer) value[valRow][valColIsBlocker];
				if (n>0) is_blocker = "Yes"; else is_blocker = "No";
			}

			return new Label(is_blocker.toString());
		}
		else return new Label("#####");
		
	}
	
	/**
	 * Build lock chain from most blocking lock holder down to lock waiters
	 * Lock waiter becomes holder of lock for other waiter    
	 */
	public String[] getLockChain() {

		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		
		Vector<LinkedList<String>> locks = new Vector<LinkedList<String>>();
		
		 // Pairs granted locks (G) with waiting or converting locks (W, C) that have the same
		 // lock_name; the grouping yields each holder and waiter handle pair once, ordered by
		 // holder.
		 String sql = 
			"with lk_waiters as ( " +    
			 "\t select l.application_handle " +
			 "\t\t , l.member " +
			 "\t\t , l.lock_status            "+
			 "\t\t , l.lock_mode              "+
			 "\t\t , l.lock_name "+
			 "\t from table(mon_get_locks(null,-2)) l " +
			 "\t where "+ 
			 "\t\tl.lock_status in ('W','C') "+ // waiter
			 "\t) , "+
			 "\tlks_held as ( "+
			 "\t\tselect l.application_handle "+
			 "\t\t\t, l.member "+
			 "\t\t\t, l.lock_status            "+
			 "\t\t\t, l.lock_mode              "+
			 "\t\t\t, l.lock_name "+
			 "\t\tfrom table(mon_get_locks(null,-2)) l "+
			 "\t\twhere l.lock_status='G' "+ // granted
			 "\t) "+
			 "select lh.application_handle as holder_application_handle "+
			 "\t, lw.application_handle as waiter_application_handle "+
			 "from lks_held lh, lk_waiters lw "+
			 "where lh.lock_name = lw.lock_name "+
			 "group by lh.application_handle, lw.application_handle "+
			 "order by lh.application_handle "		 		 
			 ;
		
		try {
			conn = Utility.getJDBC_Connection();
			if (conn != null) {
				// The statement is passed through TxtRtmonQueries.tagInternalQuery before it is
				// prepared.
				stmt = conn.prepareStatement(TxtRtmonQueries.tagInternalQuery(sql)); 
				rs = stmt.executeQuery();

				while(rs.next()) {
					String blockerId = rs.getString(1);
					String waiterId = rs.getString(2);
					// The column order is holder then waiter, but the waiter is passed before the
					// blocker.
					Utility.addToLockChain(locks, waiterId, blockerId);
				}
		
				rs.close();
			}
		} catch (Exception ex) {
			TxtMain.logOrPrintStack(ex);
		} finally {
			// Statement and connection are closed whether or not the query failed; errors while
			// closing are ignored.
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignored) {}
		}

		Iterator<LinkedList<String>> itr = locks.listIterator();        
        // One line per chain, prefixed with three spaces and joined by "->": a list of 7, 12, 40
        // gives "   7->12->40". With no connection, or a failure before the first row, the array
        // is empty.
        String[] chains = new String[locks.size()];
        int i=0;
        while (itr.hasNext()) {
            LinkedList<String> list = itr.next();
            Iterator<String> itr2 = list.iterator();
            chains[i] = "   ";
            boolean first = true;
            while(itr2.hasNext()) {
        		 String next = itr2.next();
        		 chains[i] += (first ? "" : "->")+next;
        		 first = false; 
            }
            i++;
        }
        
		return chains;
		
	}
	
	public GridLockBlocking(GridColDesc[] gcd, 
					int length, RefreshThread refreshThread,
					String sortColumnName)
	{
		super("Locking - Blockers, waiters", 
						gcd, length, refreshThread, sortColumnName);            
	}
}
