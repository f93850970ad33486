package com.ibm.datatools.rtmon.engine;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The engine of a real time monitoring system.
 * It is implemented using other lower level classes. This class
 * implements {@link IRtmonEngine}.
 * 
 */
public class RtmonEngine implements IRtmonEngine
{
	/**
	 * Key under which each per-connection result map carries the connection metadata, so it shares
	 * the key space with query ids and must not equal any query id.
	 */
	public static String DBCONN_METADATA_ID = "rtmonDbconn";
	
	/**
	 * A load factor of 2 lets the table grow only after size exceeds twice the bucket count, so 16
	 * buckets hold 32 entries before a resize.
	 */
	private final HashMap<String, ArrayList<Baseline>> _baselines = new HashMap<String, ArrayList<Baseline>>(16, 2f);
	private final HashMap<String, MonConnLuwAbstract> _monDbconns = new HashMap<String, MonConnLuwAbstract>(16, 2f);   
	private final HashMap<String, MonConnJmon> _jmonConns = new HashMap<String, MonConnJmon>(16, 2f);
	/**
	 * Used by every method without a null check, so it must be set before any public call.
	 */
	IRtmonLog _log; 
	/**
	 * Null means there is no repository; the auto-baseline getters then return null instead of
	 * throwing.
	 */
	private RepoDbconnAbstract _repoDbconn = null;
	
	

	
	/**
	 * Reduces each query's time series to one value per cell for each requested AggOp, over the
	 * window startMs to stopMs. Queries with no entry in monSeries are skipped without error.
	 */
	private HashMap<String, AggResult> getAggHelperSingleDb(String dbconnId, String[] queryIds, long startMs, long stopMs, AggOp[] aggOps, HashMap<String, SeriesResult> monSeries){
		String _method = "getAggHelperSingleDb: ";

		if (_log.logTraceIsActive()){
			_log.logTrace("RtmonEngine::getAggHelperSingleDb: "+dbconnId);
		}

		// A value of -1 on either bound becomes 0 before it reaches aggregate.
		if (startMs == -1) {
			startMs = 0;
		}
		if (stopMs == -1) {
			stopMs = 0;
		}
		
		HashMap<String, AggResult> monAgg = null;
		MonConnAbstract monConn = this.getMonConn(dbconnId);
		
		// queryIds must not be null; its length only sizes the map.
		monAgg = new HashMap<String, AggResult>(queryIds.length, 2f);

		for (String queryId : queryIds){
			SeriesResult seriesResult = monSeries.get(queryId);
			if (seriesResult != null){
				MonQueryAbstract monQuery = this.getMonQuery(queryId);
				ColRole[] colRoles = monQuery.getExtendedColRoles();
				Object[][][] seriesData = seriesResult.getData();
				int cardTime = seriesData.length;
				// Shape is taken from the first time step and first row, so each series needs at
				// least one timestamp and one row, and every step must have the same shape.
				int cardRow  = seriesData[0].length;
				int cardCol  = seriesData[0][0].length;
				long[] timestampsMs = seriesResult.getTimestamps();
				AggResult aggResult = new AggResult(timestampsMs, monQuery);
				// One buffer is refilled for each non-ROW_ID cell and passed to aggregate every
				// time, so its contents change after each call returns.
				Object[] aggInputs = new Object[cardTime];
				// Indexed by AggOp ordinal. Only the slots for requested ops are allocated; the
				// rest stay null and are never read.
				Object[][][] data = new Object[AggOp.values().length][][];

				// allocate and connect arrays.  Must do it here so inner loop will not have if (data[][] == null) test
				for (AggOp aggOp : aggOps){
					data[aggOp.ordinal()] = new Object[cardRow][cardCol];
					aggResult.setData(aggOp, data[aggOp.ordinal()]);
				}

				for (int row = 0; row < cardRow; ++row){
					for (int col = 0; col < cardCol; ++col){
						// colRoles must have at least cardCol entries. ROW_ID columns identify the
						// row, so they are copied from the first time step into every op's table
						// rather than aggregated.
						if (colRoles[col] == ColRole.ROW_ID) {
							for (AggOp aggOp : aggOps){
								data[aggOp.ordinal()][row][col] = seriesData[0][row][col];
							}
						} else {
							for (int time = 0; time < cardTime; ++time){
								aggInputs[time] = seriesData[time][row][col];
							}
							for (AggOp aggOp : aggOps){
								data[aggOp.ordinal()][row][col] = this.aggregate(aggOp, aggInputs, timestampsMs, startMs, stopMs);
							}
						}
					}
				}
								
				monAgg.put(queryId, aggResult);
			}
		}
		
		// Metadata is added only when the connection id is known, so a missing DBCONN_METADATA_ID
		// entry means the connection was not found.
		if (monConn != null){
			AggResult aggResult = new AggResult(null, null);
			aggResult.setDbconnMetadata(monConn.getMetadata());
			monAgg.put(DBCONN_METADATA_ID, aggResult);
		}
		
        return monAgg;
 	}
    
    
    /**
     * Retrieve monitoring data  
     * 
	 * @param monType        monitoring type (background/refresh/demand/demand delta)
     * @param dbconnIds      array of connection identifiers whose data should be returned. If null, retrieve data for all monitored databases.
     * @param queryIds       array of query identifiers whose data should be returned.
     * @param deltaMs        delta time in milliseconds for monType = DEMAND_DELTA
     * @return               a HashMap of HashMaps. The key of the outer HashMap is the dbconnId.  The key of the inner HashMap is the queryId.
     * @throws               RtmonException if a Rtmon engine related error occurs
    */
	private HashMap<String, HashMap<String, QueryResult>> getAnyDataHelper(MonType monType, String[] dbconnIds, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException{
		String _method = "getAnyDataHelper: ";

		if (_log.logTraceIsActive()){
			_log.logTrace("RtmonEngine::getAnyDataHelper: ");
		}

		HashMap<String, HashMap<String, QueryResult>> monData = null;

		// if dbconnIds null, derive array of all dbconnIds
		if (dbconnIds == null) {
			ArrayList<String> dbconnIdsList = this.getDbconnIds();
			dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
		}

		// loop through connections, get monitoring data from each
		monData = new HashMap<String, HashMap<String, QueryResult>>(dbconnIds.length, 2f);
		// A repeated dbconnId overwrites the earlier entry. A monType other than the four handled
		// adds no entry for that id.
		for (String dbconnId : dbconnIds){
			if (monType == MonType.BACKGROUND){
				monData.put(dbconnId, this.getMonDataSingleDb(dbconnId, queryIds));
			} else if (monType == MonType.REFRESH){
				monData.put(dbconnId, this.getMonDataRefreshSingleDb(dbconnId, queryIds));
			} else if (monType == MonType.DEMAND) {
				monData.put(dbconnId, this.getDemandDataSingleDb(dbconnId, queryIds));
			} else if (monType == MonType.DEMAND_DELTA) {
				monData.put(dbconnId, this.getDemandDeltaSingleDb(dbconnId, queryIds, deltaMs));
			}
		}


		return monData;
	}
 


    
    /**
     * Retrieve the automatic baselines.
     * @param   dbconnIds - array of identifiers of databases for which we want automatic baselines.  If null,
     *                     all databases are used.
     * @param   queryIds   - array of identifiers of query for which we want baselines.  Must not be null.
     * @return  a HashMap of HashMaps keyed by dbconnId and queryId, or null if there is no repository
     * @throws  InterruptedException if the thread is interrupted
     * @throws  RtmonException if a Rtmon engine related error occurs
     * @throws  SQLException if a database related error occurs
     */
    @Override
    public HashMap<String, HashMap<String, BaselineResult>> getAutoBaseline(String[] dbconnIds, String[] queryIds) 
    		throws InterruptedException, RtmonException, SQLException
    {
        String _method = "getAutoBaseline: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getAutoBaseline: ");
        }

        
        // get a ref to the repository
        RepoDbconnAbstract repoDbconn = this._repoDbconn;
        // Returns before any validation, so without a repository even bad ids or a null queryIds
        // give null.
        if (repoDbconn == null){
        	return null;
        }
        
        // if dbconnIds specified, validate them.
        // if they are not specified, get them all.
        if (dbconnIds != null){
            // Ids are validated before queryIds is checked, so an unknown dbconnId is reported
            // first.
            for (String dbconnId : dbconnIds){
                this.validateDbconnId(dbconnId);
            }
        } else {
        	ArrayList<String> dbconnIdsList = this.getDbconnIds();
        	dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
        }

        if (queryIds == null) {
        	throw new RtmonException("RtmonEngine::getAutoBaseline:  queryIds null");
        }



        RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();
        return rtmonPersist.getAutoBaselines(dbconnIds, queryIds);
    }
    
    
 
    
    /**
     * Retrieve the automatic baselines for the
     * database identified by the dbconnId.
     * @param   dbconnId - identifier of database for which we want baseline
     * @param   queryIds  - array of identifiers of query for which we want baselines.  Must not be null.
	 * @return  a HashMap of baseline results keyed by queryId, or null if there is no repository
     * @throws  InterruptedException if the thread is interrupted
     * @throws  RtmonException if a Rtmon engine related error occurs
     * @throws  SQLException if a database related error occurs
    */
    @Override
    public HashMap<String, BaselineResult> getAutoBaselineSingleDb(String dbconnId, String[] queryIds) throws InterruptedException, RtmonException, SQLException{
        String _method = "getAutoBaselineSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getAutoBaselineSingleDb: ");
        }

        // Going through getAutoBaseline means the single id is validated as well.
        HashMap<String, HashMap<String, BaselineResult>> baselineData = this.getAutoBaseline(new String[] {dbconnId}, queryIds);

        if (baselineData != null){
        	return baselineData.get(dbconnId);
        } else {
        	return null;
        }
    }	
    
    

    /**
     * @return true if autobaselines are enabled
    */
    @Override
    public boolean getAutoBaselinesEnabled(){

    	// use the existence of a baseline to determine if they are enabled
    	if (this._baselines.size() > 0){
    		// Reads the size without taking the _baselines lock.
    		return true;
    	} else {
    		return false;
    	}
    }
    
    
 
    
    /**
     * @return an array of query identifiers which have baselines
    */
    @Override
    public String[] getBaselineQueryIds(){
        String _method = "getBaselineQueryIds: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getBaselineQueryIds: ");
        }

        Set<String> queryIds;
        synchronized (this._baselines){
        	// keySet is a live view of the map, so it is copied to an array while the lock is
        	// still held.
        	queryIds = this._baselines.keySet();

        	return queryIds.toArray(new String[queryIds.size()]);
        }
    }
    
    
     
    
    /**
     * @return the array of baselines that are defined for a query id
    */
    @Override
    public Baseline[] getBaselines(String queryId){
        String _method = "getBaselines: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getBaselines: "+queryId);
        }

        ArrayList<Baseline> baselines;
        synchronized (this._baselines){
        	// The map lock is released before the list lock is taken, so the two locks are never
        	// held together.
        	baselines = this._baselines.get(queryId);
        }
        // Each baseline list is guarded by its own monitor; code that changes a list must
        // synchronize on that list.
        synchronized (baselines){
        	return baselines.toArray(new Baseline[baselines.size()]);
        }
    }
    
     
    
    /**
     * @return the monitoring connection config options
     * @param   dbconnId          - identifier of a database whose monitoring data we want
     * @throws  RtmonException    if a Rtmon engine related error occurs
    */
    @Override
    public RtmonConfig getConfig(String dbconnId) throws RtmonException{
        String _method = "getConfig: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getConfig: "+dbconnId);
        }

        MonConnLuwAbstract monDbconn = this.validateAndGetDbconn(dbconnId);
        return monDbconn.getConfig();
    }
    
     
    
	
	/**
	 * @return a {@link MonConnAbstract} object or null if not found
	 * @param   connId  - connection identifier
	*/
	public MonConnAbstract getMonConn (String connId){
		// LUW connections are searched first, so an id present in both maps resolves to the LUW
		// connection. Each map is locked on its own.
		MonConnAbstract monConn = null;

        synchronized (this._monDbconns){
    		monConn = this._monDbconns.get(connId);
        }
        if (monConn == null){
        	synchronized (this._jmonConns){
        		monConn = this._jmonConns.get(connId);
        	}	
        }
		return monConn;
	}
    
    
    
	/**
	 * @param   dbconnInt     - database integer identifier
     * @see 	getDbconnIntFromDbconnId
     * @return  dbconnId
     * @throws  SQLException if a database related error occurs 
    */
     @Override
     public String getDbconnIdFromDbconnInt(int dbconnInt) throws InterruptedException, RtmonException, SQLException{
     	// Inverse of getDbconnIntFromDbconnId; both go through the MT_DBCONN mapping.
     	return this.getMapIdFromMapInt(RtmonPersistMapType.MT_DBCONN, dbconnInt);
     }
		
    
    
	/**
	 * @return dbconnInt
	 * @param   dbconnId      - database identifier
     * @throws  InterruptedException if the thread is interrupted
     * @throws  RtmonException if a Rtmon engine related error occurs
     * @throws  SQLException if a database related error occurs
	 * @see 	getDbconnIdFromDbconnInt
    */
     @Override
     public int getDbconnIntFromDbconnId(String dbconnId) throws InterruptedException, RtmonException, SQLException{
     	return this.getMapIntFromMapId(RtmonPersistMapType.MT_DBCONN, dbconnId);
     }
    
    
    
    /**
     * @return the array list of unique identifiers for the monitored databases
     */
    @Override
    public ArrayList<String> getDbconnIds(){
        String _method = "getDbconnIds: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDbconnIds: ");
        }

        // A copy made under the lock, so callers may change or iterate it without holding
        // _monDbconns.
        ArrayList<String> dbconnIds = new ArrayList<String>();
        synchronized (this._monDbconns){
            for (String dbconnId : this._monDbconns.keySet()){
            	dbconnIds.add(dbconnId);
            }
            return dbconnIds;
        }
    }

    
    
    
    
    /**
     * @return the array list of unique identifiers for the databases whose monitoring is on
     */
    @Override
    public ArrayList<String> getDbconnIdsMonitoringOn(){
        String _method = "getDbconnIdsMonitoringOn: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDbconnIdsMonitoringOn: ");
        }

        ArrayList<String> dbconnIds = new ArrayList<String>();
        synchronized (this._monDbconns){
        	for (MonConnLuwAbstract monDbconn : this._monDbconns.values()){
            	if (monDbconn.getMonitoringOn()){
            		dbconnIds.add(monDbconn.getConnId());
            	}
            }
            return dbconnIds;
        }
    }


    

    /**
     * Retrieve on-demand monitoring data in the foreground
     * 
     * @param dbconnIds      array of connection identifiers whose data should be returned. If null, retrieve data for all monitored databases.
     * @param queryIds       array of query identifiers whose data should be returned. Must not be null.
     * @return               a HashMap of HashMaps. The key of the outer HashMap is the dbconnId.  The key of the inner HashMap is the queryId. The inner hashmap will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, HashMap<String, QueryResult>> getDemandData(String[] dbconnIds, String[] queryIds) throws InterruptedException, RtmonException, SQLException {
         String _method = "getDemandData: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandData: ");
         }

         // -1 is ignored for DEMAND; only DEMAND_DELTA uses deltaMs.
         return getAnyDataHelper(MonType.DEMAND, dbconnIds, queryIds, -1);
    }
 
    
    

	
    /**
     * Retrieve on-demand monitoring data from one database and query using parameters.
     * 
     * @param dbconnId          identifier of database that agent should query
     * @param queryId           identifier of query whose data should be returned.
     * @param prams             array of parameter value objects.  Should be null if the query has no parameters.
     * @return                  a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws RtmonException if a Rtmon engine related error occurs
     * @throws SQLException if a database related error occurs 
     */    
    @Override
    public HashMap<String, QueryResult> getDemandDataPrammedSingleDbAndQuery(String dbconnId, String queryId, Object[] prams) throws RtmonException, SQLException {
         String _method = "getDemandDataPrammedSingleDbAndQuery: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandDataPrammedSingleDbAndQuery: "+dbconnId);
         }

         // -1 makes the helper take a single sample with no prior.
         return getDemandPrammedHelper(dbconnId, queryId, -1, prams);
    }
 

    

    /**
     * Retrieve on-demand monitoring data from one database and a list of queries.
     * 
     * @param dbconnId      identifier of dbconn for which we want to get on-demand monitoring
     * @param queryIds      array of query identifiers whose data should be returned. Must not be null.
     * @return              a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata. 
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, QueryResult> getDemandDataSingleDb(String dbconnId, String[] queryIds) throws InterruptedException, RtmonException, SQLException{
        String _method = "getDemandDataSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDemandDataSingleDb: "+dbconnId);
        }

        return this.getDemandHelperSingleDb(dbconnId, queryIds, -1);
    }
 
    
    
    /**
     * Retrieve on-demand delta monitoring data in the foreground
     * 
     * @param dbconnIds      array of connection identifiers whose data should be returned. If null, retrieve data for all monitored databases.
     * @param queryIds       array of query identifiers whose data should be returned. Must not be null.
     * @param deltaMs        delta time in milliseconds
     * @return               a HashMap of HashMaps. The key of the outer HashMap is the dbconnId.  The key of the inner HashMap is the queryId.
     * @throws               InterruptedException if the thread is interrupted
     * @throws               RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, HashMap<String, QueryResult>> getDemandDelta(String[] dbconnIds, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException {
         String _method = "getDemandDelta: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandDelta: ");
         }

         return getAnyDataHelper(MonType.DEMAND_DELTA, dbconnIds, queryIds, deltaMs);
    }
 
    
     
    
    /**
     * Retrieve on-demand delta monitoring data using parameters
     * 
     * @param dbconnId          identifier of database that agent should query
     * @param queryId           identifier of query whose data should be returned.
     * @param deltaMs           size of delta in milliseconds.  Must be greater than 0.
     * @param prams             array of parameter value objects.  Should be null if the query has no parameters.
     * @return                  a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws RtmonException if a Rtmon engine related error occurs
     * @throws SQLException if a database related error occurs 
     */    
    @Override
    public HashMap<String, QueryResult> getDemandDeltaPrammedSingleDbAndQuery(String dbconnId, String queryId, long deltaMs, Object[] prams) throws RtmonException, SQLException{
         String _method = "getDemandDeltaPrammedSingleDbAndQuery: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandDeltaPrammedSingleDbAndQuery: "+dbconnId);
         }
         // Rejected here, although the helper would treat 0 or less as a plain non-delta request.
         if (deltaMs <= 0){
        	 throw new RtmonException("RtmonEngine::getDemandDeltaPrammedSingleDbAndQuery: deltaMs <= 0");
         }

         return getDemandPrammedHelper(dbconnId, queryId, deltaMs, prams);
    }

    
	
    /**
     * Retrieve the on-demand delta monitoring data in the foreground
     * 
     * @param dbconnId      identifier of dbconn for which we want to get on-demand monitoring
     * @param queryIds      array of query identifiers whose data should be returned. Must not be null.
     * @param deltaMs        delta time in milliseconds
     * @return              a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata. 
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, QueryResult> getDemandDeltaSingleDb(String dbconnId, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException{
        String _method = "getDemandDeltaSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDemandDeltaSingleDb: "+dbconnId);
        }
        
        // Rejected here, although the helper would treat 0 or less as a plain on-demand request.
        if (deltaMs <= 0){
        	throw new RtmonException("RtmonEngine::getDemandDeltaSingleDb: deltaMs <= 0");
        }

        return this.getDemandHelperSingleDb(dbconnId, queryIds, deltaMs);
    }

	

    /**
     * Helper function which retrieves on-demand monitoring data.  If
     * deltaMs > 0, it will be a delta retrieval
     * 
     * @param dbconnId      identifier of dbconn for which we want to get on-demand monitoring
     * @param queryIds      array of query identifiers whose data should be returned. Must not be null.
     * @param deltaMs       delta time in milliseconds. If not greater than 0, perform on-demand retrieval.
     * @return              a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata. 
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    private HashMap<String, QueryResult> getDemandHelperSingleDb(String dbconnId, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException{
        // Returns an empty map, with no metadata entry, when the connection id is unknown. When
        // the connection has no monitoring thread it logs a warning and returns only the metadata
        // entry.
        String _method = "getDemandHelperSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDemandHelperSingleDb: "+dbconnId);
        }

        MonConnAbstract monDbconn;
        MonDataDbconn monDataDemand = null;
        MonDataDbconn monDataDemandPrior = null;

        if (queryIds == null) {
        	throw new RtmonException("RtmonEngine::getDemandHelperSingleDb: queryIds null");
        }

        monDbconn = getMonConn(dbconnId);
    	if (monDbconn == null){
    		_log.logWarning("RtmonEngine::getDemandHelperSingleDb: connId '"+dbconnId+"' not defined");
    	}
		
        // handle demand monitoring
        HashMap<String, QueryResult> monData = new HashMap<String, QueryResult>(queryIds.length, 2f);
        if (monDbconn != null){
            RtmonThreadAbstract rtmonThread = monDbconn.getThread();
            if (rtmonThread != null){

            	// handle special on-demand processing for queries that do deltas
            	if (deltaMs > 0){
            		
            		// collect ids of queries that do deltas
            		ArrayList<String> deltaQueryIdsList = new ArrayList<String>();
            		for (String queryId : queryIds){
            			MonQueryAbstract monQuery = getDemandQuery(queryId);
            			if (monQuery == null){
            	    		throw new RtmonException("RtmonEngine::getDemandHelperSingleDb: on-demand queryId '"+queryId+"' not defined");
            			}
            			if (monQuery.hasDelta()){
            				deltaQueryIdsList.add(queryId);
            			}
            		}
            		
            		// if there are any queries to do a delta, do one.
            		// the idea is to do any queries that do delta's at the same time
            		if (deltaQueryIdsList.size() > 0){
            			String[] deltaQueryIds = deltaQueryIdsList.toArray(new String[deltaQueryIdsList.size()]);
                		monDataDemandPrior = rtmonThread.doMonForeground(MonType.DEMAND, deltaQueryIds);
            			// Holds the caller's thread for deltaMs; with 5000, the two samples are
            			// about 5 s apart. An interrupt shortens the wait and processing continues
            			// with the second sample.
            			try {Thread.sleep((long)(deltaMs));} catch (InterruptedException _e){};
            		}
            		
            	}                		
            	// do the real demand processing for all the query id's
            	monDataDemand = rtmonThread.doMonForeground(MonType.DEMAND, queryIds);

            	// loop through query id's.
    			for (String queryId : queryIds){
    				MonQueryAbstract monQuery = getDemandQuery(queryId);
        			if (monQuery == null){
        	    		throw new RtmonException("RtmonEngine::getDemandHelperSingleDb: on-demand queryId '"+queryId+"' not defined");
        			}
        			// Called after sampling, so the first query with a stored error aborts the
        			// whole call and discards the results gathered so far.
        			monQuery.throwErrorIfAny();

    				MonQueryResult monQueryResultDemand = monDataDemand.getMonQueryResult(queryId);
                	MonQueryResult monQueryResultDemandPrior;
                	// No prior sample exists when deltaMs is 0 or less, or when no requested query
                	// has deltas. The result is then built from the single sample.
                	if (monDataDemandPrior != null){
                		monQueryResultDemandPrior = monDataDemandPrior.getMonQueryResult(queryId);
                	} else {
                		monQueryResultDemandPrior = null;
                	}
                	QueryResult queryResult = this.monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResultDemand, monQueryResultDemandPrior);
                	// Null results are left out, so a requested query id may be absent from the
                	// map.
                	if (queryResult != null){
                		monData.put(queryId, queryResult);
                	}
    			}
		            
            } else {
            	_log.logWarning("RtmonEngine::getDemandHelperSingleDb: dbconnId '"+dbconnId+"' monitoring not enabled");
            }
        
	        // put metadata for this connection in output
        	QueryResult  queryResult = new QueryResult(0, null);
	        queryResult.setDbconnMetadata(monDbconn.getMetadata());
	        monData.put(DBCONN_METADATA_ID, queryResult);
        }
        
        return monData;
    }

	

    /**
     * Helper function which retrieves on-demand monitoring data using parameters
     * 
     * @param dbconnId          identifier of database that agent should query
     * @param queryId           identifier of query whose data should be returned.
     * @param deltaMs           delta milliseconds.  If not greater than 0, retrieve nondelta.
     * @param prams             array of parameter value objects.  Should be null if the query has no parameters.
     * @return                  a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws RtmonException if a Rtmon engine related error occurs
     * @throws SQLException if a database related error occurs 
     */    
    private HashMap<String, QueryResult> getDemandPrammedHelper(String dbconnId, String queryId, long deltaMs, Object[] prams) throws RtmonException, SQLException {
         String _method = "getDemandPrammedHelper: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandPrammedHelper: "+dbconnId);
         }

         MonConnAbstract monDbconn;
         boolean doDelta = false;
         MonQueryResult monQueryResult;
         MonQueryResult monQueryResultPrior = null;
         QueryResult    queryResult = null;
         
         if (queryId == null) {
         	throw new RtmonException("RtmonEngine::getDemandPrammedHelper: queryId null");
         }

         monDbconn = getMonConn(dbconnId);
     	if (monDbconn == null){
     		_log.logWarning("RtmonEngine::getDemandPrammedHelper: connId '"+dbconnId+"' not defined"+" (queryId '"+queryId+"')");
     	}
     	
        // Capacity 2 fits the one query result plus the metadata entry.
        HashMap<String, QueryResult> monData = new HashMap<String, QueryResult>(2, 2f);

	    // The query must exist even when the connection is unknown; otherwise this throws.
	    MonQueryAbstract monQuery = this.getDemandQuery(queryId);
		if (monQuery == null){
    		throw new RtmonException("RtmonEngine::getDemandPrammedHelper: on-demand queryId '"+queryId+"' not defined");
		}
		
		// if this monitoring has delta's and a deltaMs was specified, then prepare to do 2 iterations
		if (deltaMs > 0){
			if (monQuery.hasDelta()){
				doDelta = true;
			}
		}
		
        if (monDbconn != null){
            RtmonThreadAbstract rtmonThread = monDbconn.getThread();
            if (rtmonThread != null){            	
            	if (doDelta){
	            	// The same parameters are used for both samples, so the two readings are
	            	// comparable.
	            	monQueryResultPrior = rtmonThread.doMonPrammed(queryId, prams);
			        // An interrupt shortens the wait and processing continues.
			        try {Thread.sleep((long)(deltaMs));} catch (InterruptedException _e){};
            	}
		        monQueryResult = rtmonThread.doMonPrammed(queryId, prams);
		        queryResult = this.monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResult, monQueryResultPrior);
		        monData.put(queryId, queryResult);
			} else {
				_log.logWarning("RtmonEngine::getDemandPrammedHelper: dbconnId '"+dbconnId+"' monitoring not enabled");
			}
	        
        	// put metadata for this connection in output
        	queryResult = new QueryResult(0, null);
	        queryResult.setDbconnMetadata(monDbconn.getMetadata());
	        monData.put(DBCONN_METADATA_ID, queryResult);
        }
        
		return monData;
	}


	
	
}
