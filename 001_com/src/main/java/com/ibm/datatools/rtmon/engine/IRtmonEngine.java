/*
 * Declares the engine's full public contract: logging, repository and monitored-connection setup,
 * per-connection settings, id lookups, demand, baseline, repository and cache queries, change
 * subscription, starting and stopping monitoring, event-monitor settings and JSON conversion. Most
 * query operations come in pairs. One form takes a String[] of connection selectors and returns a
 * HashMap keyed by String whose values are the map type that the matching SingleDb form returns
 * for one id string. The JSON methods accept those same map shapes, so results can be passed
 * straight through. The throws clauses differ by group, which tells callers which operations must
 * handle SQLException and InterruptedException.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

//********************************************************************************************************************************************************
public interface IRtmonEngine
//********************************************************************************************************************************************************
{

	// ********************************************************************************************************************************************************
	// Methods
	// ********************************************************************************************************************************************************

	// Miscellaneous
	public void setLogger(IRtmonLog log);
	public IRtmonLog getLogger();
	public void setLogLevel(int level);
	public long getJvmTzOffsetMs();
	public long getJvmTzRawOffsetMs();

	// Core configuration management methods
	public void removeRepoDatabase() throws InterruptedException, RtmonException, SQLException;
	/**
	 * addRepoDatabase takes either three strings or one Object config; removeRepoDatabase above
	 * takes no id. All three may throw InterruptedException and SQLException as well as
	 * RtmonException.
	 */
	public void addRepoDatabase(String dbconnId,String driver,String url) throws InterruptedException, RtmonException, SQLException;
	public void addRepoDatabase(Object config) throws InterruptedException, RtmonException, SQLException;

	public void removeMonDatabaseAll() throws InterruptedException, RtmonException, SQLException;
	public void removeMonDatabase(String dbconnId) throws InterruptedException, RtmonException, SQLException;
	/**
	 * Unlike the remove methods, this addMonDatabase and its overload taking an Object config
	 * further down declare only RtmonException, as do enableQueryGroup and disableQueryGroup.
	 */
	public void addMonDatabase(String dbconnIdString,String driver,String url,String password) throws RtmonException;
	public void enableQueryGroup(String dbconnId,String qgroupId) throws RtmonException;
	public void disableQueryGroup(String dbconnId,String qgroupId) throws RtmonException;
	/**
	 * setBlackout takes the connection as a dbconnIdString and, unlike the query-group toggles,
	 * may also throw InterruptedException and SQLException.
	 */
	public void setBlackout(String dbconnIdString,boolean blackout) throws InterruptedException, RtmonException, SQLException;
	/**
	 * These two getters take no connection id and declare no exception.
	 */
	public boolean getAutoBaselinesEnabled();
	public boolean getRtmonAutoBaselineTest();
	
	// Connection-specific configuration management methods
	public void setRepoRetentionMs(String dbconnId,long retentionMs) throws RtmonException;
	/**
	 * Every setter in this group except setQueryMaxRows has an All form without the connection id
	 * argument; only the two persist-enabled setters declare InterruptedException and
	 * SQLException.
	 */
	public void setRepoRetentionMsAll(long retentionMs) throws RtmonException;
	public void setRepoPruningBlackoutMs(String dbconnId,long blackoutMs) throws RtmonException;
	public void setRepoPruningBlackoutMsAll(long blackoutMs) throws RtmonException;
	public void setRepoPersistEnabled(String dbconnIdString,boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setRepoPersistEnabledAll(boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setRepoPersistCycleTimeMs(String dbconnId,long cycleTimeMs) throws RtmonException;
	public void setRepoPersistCycleTimeMsAll(long cycleTimeMs) throws RtmonException;
	public void setMonCacheWidthMs(String dbconnId,long cacheWidthMs) throws RtmonException;
	public void setMonCacheWidthMsAll(long cacheWidthMs) throws RtmonException;
	public void setMonCycleTimeMs(String dbconnId,long cycleTimeMs) throws RtmonException;
	public void setMonCycleTimeMsAll(long cycleTimeMs) throws RtmonException;
	/**
	 * setQueryMaxRows takes a long and has no All counterpart in this interface.
	 */
	public void setQueryMaxRows(String dbconnId,long queryMaxRows) throws RtmonException;
	public void setNormalizeSql(String dbconnId,boolean normalizeSql) throws RtmonException;
	public void setNormalizeSqlAll(boolean normalizeSql) throws RtmonException;

	// Monitored database introspection
	public String getDbconnIdFromDbconnInt(int dfltDbconnInt) throws InterruptedException, RtmonException, SQLException;
	/**
	 * These four methods form two pairs of lookups in opposite directions, String from int and int
	 * from String, one pair for connection ids and one for statement types.
	 */
	public int getDbconnIntFromDbconnId(String dbconnIdString) throws InterruptedException, RtmonException, SQLException;
	public String getStmtTypeIdFromStmtTypeInt(int dfltStmtTypeInt) throws InterruptedException, RtmonException, SQLException;
	public int getStmtTypeIntFromStmtTypeId(String stmtTypeIdString) throws InterruptedException, RtmonException, SQLException;
	/**
	 * getSqlTextSingleDb takes an array of ExecId and returns String[], while the single-id form
	 * below returns one String; ExecId equality and order compare the bytes as unsigned values.
	 */
	public String[] getSqlTextSingleDb(String dbconnIdString,ExecId[] execIds,int dfltMaxLen) throws RtmonException, SQLException;
	public String getSqlTextSingleDbAndExecId(String dbconnIdString,ExecId execId,int dfltMaxLen) throws RtmonException, SQLException;
	/**
	 * getEvmonLockingActive returns a boolean for one connection and declares only RtmonException.
	 */
	public boolean getEvmonLockingActive(String dbconnIdString) throws RtmonException;
	
	// Demand query and data methods
	public void addDemandQuery(String queryId,ColRole[] colRoles, String sql) throws RtmonException;
	/**
	 * The three addDemandQuery overloads take the SQL as one String, as a String[], or as a
	 * String[] together with a teardownSql array; addMonQuery and addMonGroupQuery repeat the same
	 * three shapes.
	 */
	public void addDemandQuery(String queryId,ColRole[] colRoles, String[] sql) throws RtmonException;
	public void addDemandQuery(String queryId,ColRole[] colRoles, String[] sql,String[] teardownSql) throws RtmonException;
	/**
	 * removeDemandQuery takes only the query id and declares no exception.
	 */
	public void removeDemandQuery(String queryId);
	/**
	 * getDemandData returns a map whose values have the HashMap<String,QueryResult> type that
	 * getDemandDataSingleDb returns; the Delta forms add a long deltaMs argument.
	 */
	public HashMap<String,HashMap<String,QueryResult>> getDemandData(String[] dbconnIdStringGlob,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,QueryResult> getDemandDataSingleDb(String dbconnIdString,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,HashMap<String,QueryResult>> getDemandDelta(String[] dbconnIdStringGlob,String[] queryIdGlob,long deltaMs) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,QueryResult> getDemandDeltaSingleDb(String dbconnIdString,String[] queryIdGlob,long deltaMs) throws InterruptedException, RtmonException, SQLException;
	/**
	 * The two Prammed methods take a single queryIdGlob String instead of an array, plus an
	 * Object[] param, and do not declare InterruptedException.
	 */
	public HashMap<String,QueryResult> getDemandDataPrammedSingleDbAndQuery(String dbconnIdString,String queryIdGlob,Object[] param) throws RtmonException, SQLException;
	public HashMap<String,QueryResult> getDemandDeltaPrammedSingleDbAndQuery(String dbconnIdString,String queryIdGlob,long deltaMs,Object[] param) throws RtmonException, SQLException;

	// Performance baseline methods
	
	public void addBaselineMetric(String queryId,String metricName,String description) throws RtmonException;
	public String[] getBaselineQueryIds();
	/**
	 * getAutoBaseline and getUserBaseline follow the multi-connection pattern with BaselineResult
	 * as the value type; getUserBaseline selects by baselineNameGlob instead of queryIdGlob.
	 */
	public HashMap<String,HashMap<String,BaselineResult>> getAutoBaseline(String[] dbconnIdStringGlob,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,BaselineResult> getAutoBaselineSingleDb(String dbconnIdString,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,HashMap<String,BaselineResult>> getUserBaseline(String[] dbconnIdStringGlob,String[] baselineNameGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,BaselineResult> getUserBaselineSingleDb(String dbconnIdString,String[] baselineNameGlob) throws InterruptedException, RtmonException, SQLException;
	public ArrayList<UserBaselineDirEntry> getUserBaselineDirSingleDb(String dbconnIdString) throws InterruptedException, RtmonException, SQLException;
	/**
	 * createUserBaseline returns a boolean and takes start and end times as long values plus a
	 * description; deleteUserBaseline below takes only the baseline name, with no connection id.
	 */
	public boolean createUserBaseline(String dbconnIdString,String baselineName,long baselineStartTimeMs,long baselineEndTimeMs,String baselineDescription) throws InterruptedException, RtmonException, SQLException;
	public void deleteUserBaseline(String baselineName) throws InterruptedException, RtmonException, SQLException;

	// Repository aggregate query methods
	public HashMap<String,AggResult> getHistAggSingleDbFiltered(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob,MonFilter[][] monFilterGlobs) throws InterruptedException, RtmonException, SQLException;
	/**
	 * The repository queries come in eight forms: aggregate or series, one or many connections,
	 * with or without a MonFilter[][] argument. The aggregate forms also take an AggOp[]; all take
	 * start and end times as long values and may throw InterruptedException and SQLException.
	 */
	public HashMap<String,HashMap<String,AggResult>> getHistAggFiltered(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob,MonFilter[][] monFilterGlobs) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,AggResult> getHistAggSingleDb(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,HashMap<String,AggResult>> getHistAgg(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,SeriesResult> getHistSeriesSingleDbFiltered(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs,MonFilter[][] monFilterGlobs) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,HashMap<String,SeriesResult>> getHistSeriesFiltered(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs,MonFilter[][] monFilterGlobs) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,SeriesResult> getHistSeriesSingleDb(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,HashMap<String,SeriesResult>> getHistSeries(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs) throws InterruptedException, RtmonException, SQLException;

	// Monitor cache aggregate query methods
	public HashMap<String,AggResult> getMonAggSingleDbFiltered(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob,MonFilter[][] monFilterGlobs) throws RtmonException;
	/**
	 * The monitor-cache methods mirror the repository ones argument for argument, but declare only
	 * RtmonException.
	 */
	public HashMap<String,HashMap<String,AggResult>> getMonAggFiltered(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob,MonFilter[][] monFilterGlobs) throws RtmonException;
	public HashMap<String,AggResult> getMonAggSingleDb(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob) throws RtmonException;
	public HashMap<String,HashMap<String,AggResult>> getMonAgg(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs,AggOp[] aggOpGlob) throws RtmonException;
	public HashMap<String,SeriesResult> getMonSeriesSingleDbFiltered(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs,MonFilter[][] monFilterGlobs) throws RtmonException;
	public HashMap<String,HashMap<String,SeriesResult>> getMonSeriesFiltered(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs,MonFilter[][] monFilterGlobs) throws RtmonException;
	public HashMap<String,SeriesResult> getMonSeriesSingleDb(String dbconnIdString,String[] queryIdGlob,long startTimeMs,long endTimeMs) throws RtmonException;
	public HashMap<String,HashMap<String,SeriesResult>> getMonSeries(String[] dbconnIdStringGlob,String[] queryIdGlob,long startTimeMs,long endTimeMs) throws RtmonException;
	
	// Monitor cache event-driven query methods
	public HashMap<String,QueryResult> getMonDataSingleDb(String dbconnIdString,String[] queryIdGlob) throws RtmonException;
	/**
	 * getMonDataSingleDb declares only RtmonException, while getMonData and both Refresh forms may
	 * also throw InterruptedException and SQLException.
	 */
	public HashMap<String,HashMap<String,QueryResult>> getMonData(String[] dbconnIdStringGlob,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,HashMap<String,QueryResult>> getMonDataRefresh(String[] dbconnIdStringGlob,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;
	public HashMap<String,QueryResult> getMonDataRefreshSingleDb(String dbconnIdString,String[] queryIdGlob) throws InterruptedException, RtmonException, SQLException;

	// Event-driven monitor query distribution methods
	public void subscribeMonNotify(String dbconnIdString,IRtmonNotify toNotify) throws RtmonException;
	/**
	 * subscribe and unsubscribe take the same argument pair, a connection string and an
	 * IRtmonNotify, and declare only RtmonException.
	 */
	public void unsubscribeMonNotify(String dbconnIdString,IRtmonNotify toUnnotify) throws RtmonException;

	// Monitored database, group query and watchdog configuration methods
	public void addMonDatabase(String dbconnIdString,Object config) throws RtmonException;
	/**
	 * The group-query overloads take a qgroupId under one connection, as enableQueryGroup and
	 * disableQueryGroup also do; removeMonGroupQuery declares no exception.
	 */
	public void addMonGroupQuery(String dbconnIdString,String qgroupId,ColRole[] colRoles, String sql) throws RtmonException;
	public void addMonGroupQuery(String dbconnIdString,String qgroupId,ColRole[] colRoles, String[] sql) throws RtmonException;
	public void addMonGroupQuery(String dbconnIdString,String qgroupId,ColRole[] colRoles, String[] sql, String[] teardownSql) throws RtmonException;
	public void removeMonGroupQuery(String dbconnIdString,String qgroupId);
	public void setEvmonLockingUseWatchdog(String dbconnIdString,boolean enabled) throws RtmonException;
	/**
	 * The watchdog switches for locking and threshold event monitors, like the activities ones
	 * further down, each have an All form and declare only RtmonException.
	 */
	public void setEvmonLockingUseWatchdogAll(boolean enabled) throws RtmonException;
	public void setEvmonThreshUseWatchdog(String dbconnIdString,boolean enabled) throws RtmonException;
	public void setEvmonThreshUseWatchdogAll(boolean enabled) throws RtmonException;
	
	// Monitor cache query-driven monitor query distribution methods
	public void addMonQuery(String queryId,ColRole[] colRoles, String sql) throws RtmonException;
	public void addMonQuery(String queryId,ColRole[] colRoles, String[] sql) throws RtmonException;
	public void addMonQuery(String queryId,ColRole[] colRoles, String[] sql, String[] teardownSql) throws RtmonException;
	/**
	 * removeMonQuery, like removeDemandQuery, takes only the query id and declares no exception.
	 */
	public void removeMonQuery(String queryId);

	// Jmon methods
	public void jmonAddDemandQuery(String queryId,JmonType type,String[] namesGlob, JmonMetric[] metricsGlob,String sql) throws RtmonException;
	/**
	 * jmonAddDemandQuery and jmonAddMonQuery share one signature: a JmonType, a String[]
	 * namesGlob, a JmonMetric[] metricsGlob and one SQL string. Every jmon method declares only
	 * RtmonException.
	 */
	public void jmonAddMonConn(String dbconnIdString,JmonType type,String jmxUrlString) throws RtmonException;
	public void jmonAddMonQuery(String queryId,JmonType type,String[] namesGlob, JmonMetric[] metricsGlob,String sql) throws RtmonException;
	/**
	 * The jmon cache-width and cycle-time setters follow the same single and All pattern as
	 * setMonCacheWidthMs and setMonCycleTimeMs.
	 */
	public void jmonSetMonCacheWidthMs(String dbconnIdString,long cacheWidthMs) throws RtmonException;
	public void jmonSetMonCacheWidthMsAll(long cacheWidthMs) throws RtmonException;
	public void jmonSetMonCycleTimeMs(String dbconnIdString,long cycleTimeMs) throws RtmonException;
	public void jmonSetMonCycleTimeMsAll(long cycleTimeMs) throws RtmonException;
	public void jmonStartMonitoring(String dbconnIdString) throws RtmonException;
	public void jmonStartMonitoringImmediate(String dbconnIdString) throws RtmonException;
	public void jmonStopMonitoring(String dbconnIdString) throws RtmonException;
	public void jmonStartMonitoringAll() throws RtmonException;
	public void jmonStopMonitoringAll() throws RtmonException;
	
	// Monitoring
	public void startMonitoring(String dbconnIdString) throws RtmonException;
	/**
	 * startMonitoring, startMonitoringImmediate and startMonitoringAll declare only
	 * RtmonException, while both stop forms may also throw InterruptedException and SQLException.
	 */
	public void startMonitoringImmediate(String dbconnIdString) throws RtmonException;
	public void stopMonitoring(String dbconnIdString) throws InterruptedException, RtmonException, SQLException;
	public void startMonitoringAll() throws RtmonException;
	public void stopMonitoringAll() throws InterruptedException, RtmonException, SQLException;

	// Monitored-database and monitoring-related utility methods
	public ArrayList<String> getDbconnIds();
	/**
	 * getDbconnIds, getBaselines and getDbconnIdsMonitoringOn declare no exception; getConfig is
	 * the only method in this group that may throw RtmonException.
	 */
	public Baseline[] getBaselines(String dbconnIdString);
	public RtmonConfig getConfig(String dbconnIdString) throws RtmonException;
	public ArrayList<String> getDbconnIdsMonitoringOn();

	// Event monitor reconfiguration
	public void setEvmonActivitiesEnabledAll(boolean enabled) throws InterruptedException, RtmonException, SQLException;
	/**
	 * In this group, the Enabled setters, setEvmonLockingMonLwThresh and setEvmonTableSpaceName
	 * may throw InterruptedException and SQLException. The max-events, retention, watchdog,
	 * max-reads and capture-in-progress setters declare only RtmonException, and each All form
	 * comes before its single-connection form.
	 */
	public void setEvmonActivitiesEnabled(String dbconnId,boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonActivitiesMaxEventsAll(long maxEvents) throws RtmonException;
	public void setEvmonActivitiesMaxEvents(String dbconnId,long maxEvents) throws RtmonException;
	public void setEvmonActivitiesRetentionMsAll(long retentionMs) throws RtmonException;
	public void setEvmonActivitiesRetentionMs(String dbconnId,long retentionMs) throws RtmonException;
	public void setEvmonActivitiesUseWatchdogAll(boolean enabled) throws RtmonException;
	public void setEvmonActivitiesUseWatchdog(String dbconnId,boolean enabled) throws RtmonException;
	public void setEvmonActivitiesMaxReadsAll(long maxReads) throws RtmonException;
	public void setEvmonActivitiesMaxReads(String dbconnId,long maxReads) throws RtmonException;
	public void setEvmonActivitiesCaptureInProgressAll(boolean captureInProgress) throws RtmonException;
	public void setEvmonActivitiesCaptureInProgress(String dbconnId,boolean captureInProgress) throws RtmonException;
	public void setEvmonLockingEnabledAll(boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonLockingEnabled(String dbconnId,boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonLockingMaxEventsAll(long maxEvents) throws RtmonException;
	public void setEvmonLockingMaxEvents(String dbconnId,long maxEvents) throws RtmonException;
	public void setEvmonLockingRetentionMsAll(long retentionMs) throws RtmonException;
	public void setEvmonLockingRetentionMs(String dbconnId,long retentionMs) throws RtmonException;
	public void setEvmonLockingMonLwThreshAll(long thresh) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonLockingMonLwThresh(String dbconnId,long thresh) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonThreshEnabledAll(boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonThreshEnabled(String dbconnId,boolean enabled) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonThreshMaxEventsAll(long maxEvents) throws RtmonException;
	public void setEvmonThreshMaxEvents(String dbconnId,long maxEvents) throws RtmonException;
	public void setEvmonThreshRetentionMsAll(long retentionMs) throws RtmonException;
	public void setEvmonThreshRetentionMs(String dbconnId,long retentionMs) throws RtmonException;
	public void setEvmonTableSpaceNameAll(String tableSpaceName) throws InterruptedException, RtmonException, SQLException;
	public void setEvmonTableSpaceName(String dbconnId,String tableSpaceName) throws InterruptedException, RtmonException, SQLException;

	// JSON conversion utility methods
	public StringBuilder monDbconnMetadataToJson(MonConnMetadata metadata);
	/**
	 * queryResultToJson converts one QueryResult, the value type in the data maps returned by the
	 * demand and monitor data queries.
	 */
	public StringBuilder queryResultToJson(QueryResult resultRows);
	/**
	 * monDataToJson takes the same nested map type that getDemandData, getDemandDelta, getMonData
	 * and getMonDataRefresh return.
	 */
	public String monDataToJson(HashMap<String,HashMap<String,QueryResult>> dataResults);
	/**
	 * monDataToJsonSingleDb returns a String, while the other single-connection converters,
	 * monAggToJsonSingleDb and monSeriesToJsonSingleDb, return StringBuilder like the two
	 * converters above.
	 */
	public String monDataToJsonSingleDb(HashMap<String,QueryResult> dataResult);
	/**
	 * monAggToJson accepts the maps from getHistAgg, getMonAgg and their Filtered forms, since all
	 * of them share the AggResult value type.
	 */
	public String monAggToJson(HashMap<String,HashMap<String,AggResult>> aggResults);
	public StringBuilder monAggToJsonSingleDb(HashMap<String,AggResult> aggResult);
	/**
	 * monSeriesToJson likewise accepts the SeriesResult maps from the repository and monitor-cache
	 * series queries.
	 */
	public String monSeriesToJson(HashMap<String,HashMap<String,SeriesResult>> seriesResults);
	public StringBuilder monSeriesToJsonSingleDb(HashMap<String,SeriesResult> seriesResults);
	
// ********************************************************************************************************************************************************
}
// ********************************************************************************************************************************************************
