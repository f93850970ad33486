package com.ibm.datatools.dsweb.otstext.cmp;

import com.ibm.datatools.rtmon.engine.QueryResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;

/** Refresh thread that repairs negative deltas of the connection grid by connection age */
public class RefreshThreadConnection extends RefreshThread {
	
	/** Query ID is not really needed at this level of abstraction */
	@Override
	protected void procNegativeDeltaValue(String queryId, QueryResult queryResult) {
		// Negative delta values of the connection grid are spread over the connection age
		
		if ( !queryId.equals("connectionGrid")) {
			// Grids other than connectionGrid keep the activation-time based repair.
			super.procNegativeDeltaValue(queryId, queryResult);
			return;
		}
		Object[][] data = queryResult.getData();
		if (data.length <= 0) return;
		String colRols[] = queryResult.getColRoleAbbrs();
		Long queryTime = queryResult.getTimestamp();
		
		// Each row supplies its own connection start time, so the repaired rate reflects that
		// connection's age rather than the database's.
		int startTimeCol = queryResult.getColIndex("CONNECTION_START_TIME");

		for ( int valRow = 0; valRow < data.length; valRow ++ ) {
			Long connStartTime = (Long)data[valRow][startTimeCol];
			for ( int valCol = 0; valCol < data[valRow].length; valCol++ ) {
				if ( colRols[valCol].equals("D")) {
					Object value = data[valRow][valCol];
					if ( value instanceof Double ){
						if ( ((Double) value) < 0 ) {
							long deltaTimeMs = queryTime - connStartTime; // We could artificially show huge delta 
																						// if the operation is a reset as opposed to a refresh
							if ( deltaTimeMs <= 0 ) {
								// First time refresh, delta makes no sense, start from zero
								deltaTimeMs = _dbQueryRefreshTime - connStartTime;  // The time of first refresh minus time of connection
								deltaTimeMs = deltaTimeMs <= 0 ? 1 : deltaTimeMs; // Corner case
							}
							// Same per-hour conversion as the base class, e.g. -60 over 600,000 ms
							// of connection age gives 360 per hour.
							data[valRow][valCol] = - ( (Double) value ) * 3.6E06 / deltaTimeMs; // need per hour for display
						} else if ( ((Double) value) == -0.0) {
							data[valRow][valCol] = 0.0;
						}
					}
				}
			}
		}
	}
	


	public RefreshThreadConnection(RtmonEngine rtEngine, 
			String threadName, 
			String[] alwaysQueryIDs, 
			String[] deltaQueryIDs, 
			String[] countQueryIDs) {
		super(rtEngine, threadName, alwaysQueryIDs, deltaQueryIDs, countQueryIDs);
	}

}
