/*
 * Runs one monitoring thread for a single DB2 LUW database connection. run() loops through
 * monitoring cycles. Each cycle opens a background connection and runs the active monitor queries
 * through doMonBackground and doMonHelper, which convert rows with rsToMonQueryResult. The cycle
 * may then persist data to the repository, accumulate automatic baselines from the engine's mem
 * cache and run the event monitor steps. It then notifies subscribers and sleeps for the rest of
 * the cycle. doMonForeground and doMonPrammed open their own connections and reuse the same
 * conversion. Other exceptions in the loop cause a restart after RETRY_MS. shutdown() sets the
 * volatile flag and interrupts the thread so the loop ends in doShutdown.
 */
package com.ibm.datatools.rtmon.engine;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * <code>RtmonThreadLuw</code> represents a monitoring thread/connection to
 * a LUW database instance.<p>
 * 
 */
public class RtmonThreadLuw extends RtmonThreadAbstract {

   /**
    * _className
    * _class is used in trace and logging
    */
   private final static String _class = "RtmonThreadLuw::";

   /**
    * RETRY_MS represents time in milliseconds to wait in
    * run() method before a retry after an error.
    */
   static final long RETRY_MS = 300000;   // 5 minutes

   /**
    * Holds the values summed for the current baseline interval only. collectAutoBaselines persists
    * it and clears it when the interval number changes.
    */
   private BaselineDataDbconn _baselineData;
   /**
    * A value of -1 means no interval has been seen since the thread started, so the first interval
    * change persists nothing.
    */
   private int                _baselineInt = -1;
   /**
    * Start timestamp of the interval held in _baselineData. It is passed to persistBaselines
    * together with _baselineInt.
    */
   private long               _baselineTimestampMs = -1;
   private final String       _dbconnId;    // facilitate nice trace/logging messages
   /**
    * When false, run() waits a random part of the monitoring cycle before the first cycle. This
    * delay is not repeated on a retry.
    */
   private boolean            _immediateStartup;
   /**
    * The constructor sets these offsets and run() refreshes them at the start of each cycle.
    * rsToMonQueryResult uses _jvmTzOffsetMs for DATE and TIMESTAMP columns, persistMonData also
    * receives it, and the raw offset is used for TIME columns.
    */
   private long               _jvmTzOffsetMs;
   private long               _jvmTzRawOffsetMs;
   private IRtmonLog          _log;
   private MonConnLuwAbstract _monDbconn;
   private RtmonEngine        _rtmonEngine;
   /**
    * Volatile because shutdown() writes the flag from another thread while run() reads it on every
    * loop check.
    */
   private volatile boolean   _shutdown = false;
   /**
    * Maps an SQLCODE, as a decimal string, to message text that is appended to RtmonException
    * messages in the SQL error handlers.
    */
   private final PropertiesReader _sqlMessageProps;

   /*
    * Constructor
    */

   RtmonThreadLuw(
         RtmonEngine rtmonEngine
       , MonConnLuwAbstract monDbconn 
       , boolean immediateStartup
   ) {
      super();
      _rtmonEngine = rtmonEngine;
      _log = _rtmonEngine.getLogger();
      // Each thread has its own BaselineDataDbconn, so the accumulated baseline sums belong only
      // to this connection.
      _baselineData = new BaselineDataDbconn(_log);
      _monDbconn = monDbconn;
      _immediateStartup = immediateStartup;
      _dbconnId = monDbconn.getConnId();
      // These are initial values that are used until the first cycle of run() reads them again
      // from the engine.
      _jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();
      _jvmTzRawOffsetMs = _rtmonEngine.getJvmTzRawOffsetMs();
      _sqlMessageProps = PropertiesReader.getInstance();
   }



   /**
    * collectAutoBaseline performs baseline collection for
    * one baseline and one dbconn for mon data.
    * 
    * @param baseline Baseline
    * @param queryResult QueryResult
    */
   private void collectAutoBaseline(
         Baseline baseline
       , QueryResult queryResult
   ) throws RtmonException {

      final String      _method = "collectAutoBaseline: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId);

      Object[][] data = queryResult.getData();
      Object subsetId = null;

      // Zero rows do nothing. More than one row is accepted only for subsetting baselines. For
      // example, a non-subsetting baseline with 2 rows throws, while a non-subsetting baseline
      // with 1 row loops once.
      if (data.length > 1 && !baseline.getSubsetting()) throw new RtmonException(
            _class
          + _method
          + _dbconnId
          + " queryId '"
          + baseline._queryId
          + "' had > 1 result row"
      );
      else for (int row=0; row<data.length; row++) {
         // _colIdx was resolved by collectAutoBaselines before this call, so it is already a valid
         // index. Null cells are skipped without error.
         Object value = data[row][baseline._colIdx];
         if (value != null) {
            if (!(value instanceof java.lang.Number)) throw new RtmonException(
                  _class
                + _method
                + _dbconnId
                + " queryId '"
                + baseline._queryId
                + "' colId '"
                + baseline._colId
                + "' is non-numeric"
            );
            else {
               // Every numeric type is reduced to a double before accumulation, so integer
               // counters and decimals share one sum.
               double mo1 = ((Number)value).doubleValue();
               // negative values are discarded
               if (mo1 >= 0) {
                  // The subset column index is only non-negative after collectAutoBaselines
                  // resolved it. Otherwise subsetId stays null and the value is accumulated
                  // without a subset.
                  if (baseline._subsetColIdx >= 0) {
                     subsetId = data[row][baseline._subsetColIdx];
                     if (subsetId != null && !(subsetId instanceof String)) throw new RtmonException(
                           _class
                         + _method
                         + _dbconnId
                         + " queryId '"
                         + baseline._queryId
                         + "' subsetColId '"
                         + baseline._subsetColId
                         + "' is non-String"
                     );
                  }
                  // The cast cannot fail here because a non-null value that is not a String was
                  // rejected above. A null subsetId is passed through as is.
                  _baselineData.accumulateBaseline(baseline, (String)subsetId, mo1);
               }
            }
         }
      }

   }


   /**
    * collectAutoBaselines collects the baselines for mon data.
    * When the baseline interval changes, the accumulated baseline
    * data is persisted and cleared, to ensure that different baseline
    * intervals are not mixed up.
    * 
    * @throws InterruptedException
    * @throws RtmonException
    * @throws SQLException
    */
   private void collectAutoBaselines (
          RepoDbconnAbstract repoDbconn
   ) throws InterruptedException, RtmonException, SQLException {

      final String      _method = "collectAutoBaselines: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId);

      // collect all of the data from the most recent background monitoring:
      int                    baselineIntNew = -1;
      long                   timestampMsNew = -1;
      // Used only to log how long the baseline collection took.
      long                   monStartMs = System.currentTimeMillis();

      // Reads the latest cached results for this database, as stored by background monitoring,
      // rather than querying the database again.
      String[] queryIds = _rtmonEngine.getBaselineQueryIds();
      HashMap<String, QueryResult> monData = _rtmonEngine.
            getMonDataSingleDb(_dbconnId, queryIds);

      for (String queryId : queryIds) {
         QueryResult queryResult = monData.get(queryId);
         // Query ids with no cached result are skipped entirely, so they neither set the interval
         // nor accumulate anything.
         if (queryResult != null) {
            // The timestamp and interval number come from the first query id that has a result.
            // All later queries in this pass are then counted in that same interval.
            if (timestampMsNew < 0) {
               timestampMsNew = Baseline.getBaselineTimestamp(
                     queryResult.getTimestamp()
                   , _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest
               );
               baselineIntNew = Baseline.
                     getBaselineInt(
                           timestampMsNew
                         , _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest);
            }
            Baseline[] baselines =
                  _rtmonEngine.getBaselines(queryId);
            for (Baseline baseline : baselines) {
               // Column positions are resolved by name only once and then cached on the Baseline
               // object. A missing column throws, and the exception aborts the whole collection
               // pass.
               if (baseline._colIdx < 0) {
                  // first time set colIdx from colId:
                  baseline._colIdx = queryResult.getExtendedColIndex(baseline._colId);
                  if (baseline._colIdx < 0) throw new RtmonException(
                        _class
                      + _method
                      + _dbconnId
                      + " queryId '"
                      + queryId
                      + "' has no column '"
                      + baseline._colId
                      + "'"
                  );
               }
               // The persisted integer id of the column is looked up or created through the MT_COL
               // persist map. A value of zero or less means it has not been fetched yet.
               if (baseline._colInt <= 0) {  // need MT_COL
                  baseline._colInt = repoDbconn._rtmonPersist._rtmonPersistMap.
                      setGetInt(RtmonPersistMapType.MT_COL, baseline._colId);
               }
               if (baseline._subsetColId != null) {
                  if (baseline._subsetColIdx < 0) {
                     // first time set subsetColIdx from subsetColId:
                     baseline._subsetColIdx = queryResult.getExtendedColIndex(baseline._subsetColId);
                     if (baseline._subsetColIdx < 0) throw new RtmonException(
                           _class
                         + _method
                         + _dbconnId
                         + " queryId '"
                         + queryId
                         + "' has no column '"
                         + baseline._subsetColId
                         + "'"
                     );
                  }
                  if (baseline._subsetColInt <= 0) {  // need MT_COL
                     baseline._subsetColInt = repoDbconn._rtmonPersist._rtmonPersistMap.
                         setGetInt(RtmonPersistMapType.MT_COL, baseline._subsetColId);
                  }
               }
               // Only the first baseline of a pass can see a changed interval, because
               // _baselineInt is updated here. The old sums are persisted and cleared before any
               // new value is accumulated, so two intervals never mix.
               if (baselineIntNew != _baselineInt) {
                  // we entered a new baseline interval
                  if (_baselineInt >= 0) {
                     // persist the previous baseline interval and clear the data:
                     repoDbconn.persistBaselines(_dbconnId, _baselineData, _baselineTimestampMs, _baselineInt);
                     _baselineData.clearBaselineData();
                  }
                  _baselineInt = baselineIntNew;
                  _baselineTimestampMs = timestampMsNew;
               }
               collectAutoBaseline(baseline, queryResult);
            }
         }
      }
      long monStopMs = System.currentTimeMillis();
      // This duration covers both the cache read and the accumulation, including any
      // persistBaselines call.
      long monTotalMs = monStopMs - monStartMs;
      _log.logInfo(
            _class
          + _method
          + _dbconnId
          + " automatic baseline collection took "
          + monTotalMs
          + " msec"
      );

   }


   /**
    * doMonHelper executes the given monitored queries on connMon.
    * The connMon passed in may be used to execute multiple queries
    * and should be closed by the caller of doMonHelper(). The MonType
    * passed in determines whether any data collected is saved in
    * the RtMon mem cache and whether it is returned in the MonDataDbconn.
    * 
    * @param monType MonType
    * @param connMon Connection
    * @param queryIds String[]
    * @return MonDataDbconn
    * @throws RtmonException
    * @throws SQLException
    */
   private MonDataDbconn doMonHelper(
         MonType monType
       , Connection connMon
       , String[] queryIds
   ) throws RtmonException, SQLException {

      final String _method = "doMonHelper: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId);

      // The DB2 version, together with the getDb2NoEnvGetDb2 flag, selects the version-specific
      // query text. A null text means the query is disabled for this database.
      Db2Vers db2Vers = _monDbconn.getDb2Vers();
      MonDataDbconn monDataDbconn = null;
      ResultSetMetaData  rsMetaData = null;
      String sqlErrorMessage = null;
      // For BACKGROUND the method returns null, because results go only to the mem cache. run()
      // persists only when needPersist is set, and in that case the type is BACKGROUND_PLUS, so
      // the object is not null.
      if (monType != MonType.BACKGROUND)
         monDataDbconn =
            new MonDataDbconn(_dbconnId);

      for (int ii=0; ii<queryIds.length; ii++) {
         String queryId = queryIds[ii];
         MonQueryLuw monQuery = _rtmonEngine.luwGetQuery(queryId);
         // Unknown query ids and queries already flagged with an error are skipped silently.
         if (monQuery != null && !monQuery.getError()) {
            String queryText = monQuery.getQueryText(db2Vers, _monDbconn.getDb2NoEnvGetDb2());
            MonQueryResult monQueryResult;
            if (queryText != null) { // query is not disabled for current db version

               // record the timestamp immediately prior to executing the query
               long timestamp = System.currentTimeMillis();

               ResultSet rs;
               Statement stmt;
               // Statement creation and execution share one handler. It logs the SQL text and
               // rethrows the failure as RtmonException, which ends the whole batch rather than
               // only this query.
               try {
                  stmt = connMon.createStatement();
                  rs = stmt.executeQuery(queryText);
               }
               catch (SQLException exc) {
                  String errorMsg = _class + _method
                     + "SQLException occurred for dbconnId '"
                     + _dbconnId
                     + "' executing queryId '"
                     + queryId
                     + "'. SQL text: "
                     + queryText;
                  _log.logError(errorMsg, exc);

                  // For DB2 driver exceptions, the message is built from the SQLCODE, the SQLERRMC
                  // tokens and the text from _sqlMessageProps, for example "SQL Error code: <code>
                  // <tokens> <text>". A missing text entry becomes an empty string.
                  if (exc instanceof DB2Diagnosable) {
                     DB2Diagnosable diagnosable = (DB2Diagnosable)exc;
                     DB2Sqlca sqlca = diagnosable.getSqlca();
                     if (sqlca != null) {
                        int sqlCode = sqlca.getSqlCode();
                        errorMsg = _sqlMessageProps.getStringProperty(String.valueOf(sqlCode));
                        sqlErrorMessage =
                              "SQL Error code: "
                            + String.valueOf(sqlCode)
                            + " "
                            + sqlca.getSqlErrmc()
                            + " "
                            + (errorMsg!=null ? errorMsg : "");
                     }
                  }

                  // exception is handled by the caller
                  if (sqlErrorMessage != null)
                     throw new RtmonException(sqlErrorMessage, exc);
                  else
                     throw new RtmonException(
                           "SQLException occurred for dbconnId '"
                         + _dbconnId
                         + "' executing queryId '"
                         + queryId
                         , exc);
               }

               rsMetaData = rs.getMetaData();
               int jdbcColCount = rsMetaData.getColumnCount();
               int monQueryColCount = monQuery.getNumCols();
               // A column count that differs from the query's column roles is recorded on the
               // query through setErrorNumCols. The query is then skipped for this call without
               // converting any rows.
               if (jdbcColCount != monQueryColCount) {
                  monQuery.setErrorNumCols(jdbcColCount);
                  // continue: skip this queryId and continue for loop
                  continue;
               }

               monQueryResult = rsToMonQueryResult(
                     rs
                   , monQuery
                   , timestamp
               );
               // The ResultSet and Statement are closed only after conversion, because
               // rsToMonQueryResult reads from the open cursor.
               rs.close();
               stmt.close();

               // run the AIX SSH command and process the output
               if (queryId.equalsIgnoreCase("throughputSystem")
                   && _monDbconn instanceof MonConnLuwWti ) {
                  boolean aixSsh = _monDbconn._rtmonConfig._aixSshUsage;
                  if (aixSsh) {
                     MonConnAIXSSHHelper monConnAixSSHHelper =
                           new MonConnAIXSSHHelper(
                                 (MonConnLuwWti)_monDbconn
                               , _rtmonEngine
                               , _dbconnId
                              );
                     monConnAixSSHHelper.doSSHConn(connMon, monQueryResult);
                  }
               }
            }
            else monQueryResult = null;

            // The result is null either for a disabled query or when the query returned no rows,
            // since rsToMonQueryResult yields null for zero rows. Neither case is cached or
            // returned.
            if (monQueryResult != null) {

               // Background cycles refresh the engine's mem cache. REFRESH and DEMAND results are
               // returned to the caller only and do not replace cached data.
               if (monType == MonType.BACKGROUND
                     || monType == MonType.BACKGROUND_PLUS) {
                  _rtmonEngine.saveMonData(
                        _dbconnId
                      , queryId
                      , monQueryResult);
               }

               // for MonType.BACKGROUND put nothing in MonDataDbconn:
               if (monType != MonType.BACKGROUND) {
                  monDataDbconn.addMonQueryResult(
                      monQueryResult
                    , -1
                  );
               }
            }
         }
      }
      return monDataDbconn;

   }


   /**
    * doMonBackground performs background monitoring for a single
    * DB connection. The needPersist flag enables the persist-only
    * query groups for this monitoring cycle.<p>
    * 
    * @param connMon Connection
    * @param needPersist boolean
    * @return MonDataDbconn monDataDbconn;
    * @throws RtmonException
    * @throws SQLException
    */
   @Override
   MonDataDbconn doMonBackground (
         Connection connMon
       , boolean needPersist
   ) throws RtmonException, SQLException {

      final String          _method = "doMonBackground: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId + " needPersist:" + needPersist);

      MonType monType = MonType.BACKGROUND;
      long monStartMs = System.currentTimeMillis();

      // set the query groups for this monitoring cycle:
      if (_monDbconn.getMultinode(connMon)) {
         _rtmonEngine.enableQueryGroup(_dbconnId, "rtmonPerMember");
         if (needPersist) _rtmonEngine.enableQueryGroup(_dbconnId, "rtmonDpfPersistOnly");
      }
      else {
         _rtmonEngine.disableQueryGroup(_dbconnId, "rtmonPerMember");
         _rtmonEngine.disableQueryGroup(_dbconnId, "rtmonDpfPersistOnly");
      }

      // BACKGROUND_PLUS makes doMonHelper return the collected data as well as cache it, so that
      // run() can pass it to persistMonData.
      if (needPersist) {
         _rtmonEngine.enableQueryGroup(_dbconnId, "rtmonPersistOnly");
         monType = MonType.BACKGROUND_PLUS;
      }

      // build the active queryIds array to monitor
      String[] queryIds = _monDbconn.getActiveMonQueryIds();
      if (_log.logTraceIsActive()) {
         String logQueryIds = "";
         for (String queryId : queryIds) {
            logQueryIds = logQueryIds + queryId + ", ";
         }
         _log.logTrace(_class + _method + _dbconnId + " queryIds:" + logQueryIds);
      }

      // monitor the active queries
      MonDataDbconn monDataDbconn = doMonHelper(monType, connMon, queryIds);

      // The persist-only groups are switched off after the run, so the next cycle that does not
      // persist skips those queries. The rtmonPerMember group keeps its state until the next
      // multinode check.
      _rtmonEngine.disableQueryGroup(_dbconnId, "rtmonPersistOnly");
      _rtmonEngine.disableQueryGroup(_dbconnId, "rtmonDpfPersistOnly");

      // update consumed time and log it
      long monStopMs = System.currentTimeMillis();
      long monTotalMs = monStopMs - monStartMs;
      _log.logInfo(
            _class
          + _method
          + _dbconnId
          + " background monitoring took "
          + monTotalMs
          + " msec"
      );

      return monDataDbconn;
   }


   /**
    *
    * doMonForeground performs refresh or on-demand monitoring of the
    * given queries on a new foreground connection.<p>
    * 
    * @param monType MonType
    * @param queryIds String[]
    * @return MonDataDbconn
    * @throws RtmonException
    * @throws SQLException
    */
   @Override
   MonDataDbconn doMonForeground (
         MonType monType
       , String[] queryIds
   ) throws RtmonException, SQLException {

      final String _method = "doMonForeground: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId);

      Connection connMon;

      // Only REFRESH and DEMAND are accepted here. Background types go through doMonBackground on
      // the thread's own connection.
      if (monType != MonType.REFRESH
            && monType != MonType.DEMAND) throw new RtmonException(
                  _class
                + _method
                + "monType \""
                + monType
                + "\" not supported");

      try {
         // Opens a separate foreground connection, so on-demand work does not share the connection
         // used by the background loop in run().
         connMon = _monDbconn.getConnMon("DSMRtMonFg");
      }
      catch (Exception exc) {
         String errMsg = exc.getMessage();
         // A message starting with "DB BLACKOUT: " marks a scheduled blackout and is logged only
         // as info. Any other failure is recorded in the metadata as ERR_MON_FG.
         if (errMsg!=null
               && errMsg.startsWith("DB BLACKOUT: ")) {
            _log.logInfo(
                  _class
                + _method
                + _dbconnId
                + " scheduled DB blackout");
            _monDbconn._metadata.setDbBlackout();
         }
         else {
            _log.logError(
                  _class
                + _method
                + _dbconnId
                + " caught exception:"
                , exc);
            _monDbconn._metadata.setExceptionInfo(exc, MonConnErrorType.ERR_MON_FG);
         }
         // A failed connection gives an empty result instead of an exception, so callers see no
         // data while the error stays in the metadata.
         return new MonDataDbconn(_dbconnId);
      }

      MonDataDbconn monDataDbconn;
      // The finally block closes the connection even when doMonHelper throws.
      try {
         monDataDbconn = doMonHelper(monType, connMon, queryIds);
      }
      finally {
         connMon.close();
      }
      return monDataDbconn;

   }


   /**
    *
    * doMonPrammed executes an on-demand query with the given
    * parameters and returns its result.
    * 
    * @return MonQueryResult
    */
   @Override
   MonQueryResult doMonPrammed (
         String queryId
       , Object[] prams
   ) throws RtmonException, SQLException {

      final String _method = "doMonPrammed: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId);

      Connection connMon;
      Db2Vers db2Vers = _monDbconn.getDb2Vers();
      int pramsLength = 0;
      ResultSetMetaData  rsMetaData = null;
      String sqlErrorMessage = null;

      // Only demand queries that are MonQueryLuw instances are handled. Anything else, including
      // an unknown id, reaches the exception thrown at the end.
      MonQueryAbstract monQueryAb = _rtmonEngine.getDemandQuery(queryId);
      if (monQueryAb != null
            && monQueryAb instanceof MonQueryLuw) {
         MonQueryLuw monQuery = (MonQueryLuw)monQueryAb;
         String queryText = monQuery.getQueryText(db2Vers, _monDbconn.getDb2NoEnvGetDb2());
         // Returns null before opening any connection when the query has no text for this DB2
         // version.
         if (queryText == null) return null; // query is disabled for current db version
         try {
            connMon = _monDbconn.getConnMon("DSMRtMonPram");
         }

         catch (Exception exc) {
            String errMsg = exc.getMessage();
            if (errMsg!=null
                  && errMsg.startsWith("DB BLACKOUT: ")) {
               _log.logInfo(
                  _class
                + _method
                + _dbconnId
                + " scheduled DB blackout");
               _monDbconn._metadata.setDbBlackout();
            }
            else {
               _log.logError(
                     _class
                   + _method
                   + _dbconnId
                   + " caught exception:"
                   , exc);
               _monDbconn._metadata.setExceptionInfo(exc, MonConnErrorType.ERR_MON_FG);
            }
            // As in doMonForeground, a connection failure is recorded in the metadata and reported
            // to the caller only as a null result.
            return null;
         }

         try {

            PreparedStatement stmt = connMon.prepareStatement(queryText);
            ParameterMetaData pramMetaData = stmt.getParameterMetaData();

            // validate the column count and the parameter count before executing
            rsMetaData = stmt.getMetaData();
            int jdbcColCount = rsMetaData.getColumnCount();
            int monQueryColCount = monQuery.getNumCols();
            if (jdbcColCount != monQueryColCount) {
               monQuery.setErrorNumCols(jdbcColCount);
               throw new RtmonException(_class + _method
                     + "queryId \"" + queryId
                     + "\" returns "
                     + jdbcColCount
                     + " columns != "
                     + monQueryColCount
                     + " ColRoles");
            }

            // A null prams array counts as zero parameters. For example, a query with 2 markers
            // and null prams fails with "needs 2 parameters != 0".
            if (prams != null) pramsLength = prams.length;
            int jdbcPramCount = pramMetaData.getParameterCount();

            if (jdbcPramCount != pramsLength) throw new RtmonException(_class + _method
                  + "queryId \"" + queryId
                  + "\" needs "
                  + jdbcPramCount
                  + " parameters != "
                  + pramsLength
                  + " prams.length");

            // JDBC parameter positions start at 1, so prams[0] binds to marker 1.
            for (int ii=0; ii<pramsLength; ii++)
               stmt.setObject(ii+1, prams[ii]);

            long timestamp = System.currentTimeMillis();
            ResultSet rs;
            // This inner handler rethrows as RtmonException, so the outer SQLException catch does
            // not handle the same failure a second time.
            try {
               rs = stmt.executeQuery();
            }
            catch (SQLException exc) {
               String errorMsg = _class + _method
                  + "SQLException occurred for dbconnId '"
                  + _dbconnId
                  + "' executing queryId '"
                  + queryId
                  + "'. SQL text: "
                  + queryText;
               _log.logError(errorMsg, exc);

               if (exc instanceof DB2Diagnosable) {
                  DB2Diagnosable diagnosable = (DB2Diagnosable)exc;
                  DB2Sqlca sqlca = diagnosable.getSqlca();
                  if (sqlca != null) {
                     int sqlCode = sqlca.getSqlCode();
                     errorMsg = _sqlMessageProps.getStringProperty(String.valueOf(sqlCode));
                     sqlErrorMessage =
                           "SQL Error code: "
                         + String.valueOf(sqlCode)
                         + " "
                         + sqlca.getSqlErrmc()
                         + " "
                         + (errorMsg!=null ? errorMsg : "");
                  }
               }

               // exception is handled by the caller
               if (sqlErrorMessage != null)
                  throw new RtmonException(sqlErrorMessage, exc);
               else
                  throw new RtmonException(
                        "SQLException occurred for dbconnId '"
                      + _dbconnId
                      + "' executing queryId '"
                      + queryId
                      , exc);
            }
            MonQueryResult monQueryResult = rsToMonQueryResult(
                  rs
                , monQuery
                , timestamp
            );

            rs.close();
            stmt.close();
            return monQueryResult;
         }

         catch (SQLException exc) {
            // This handler covers SQLExceptions raised outside executeQuery, such as from
            // prepareStatement, the metadata calls, setObject, row conversion and the close calls.
            String errorMsg = _class + _method
                  + "SQLException occurred for dbconnId '"
                  + _dbconnId
                  + "' executing queryId '"
                  + queryId
                  + "'. SQL text: "
                  + queryText;
               _log.logError(errorMsg, exc);

               if (exc instanceof DB2Diagnosable) {
                  DB2Diagnosable diagnosable = (DB2Diagnosable)exc;
                  DB2Sqlca sqlca = diagnosable.getSqlca();
                  if (sqlca != null) {
                     int sqlCode = sqlca.getSqlCode();
                     errorMsg = _sqlMessageProps.getStringProperty(String.valueOf(sqlCode));
                     sqlErrorMessage =
                           "SQL Error code: "
                         + String.valueOf(sqlCode)
                         + " "
                         + sqlca.getSqlErrmc()
                         + " "
                         + (errorMsg!=null ? errorMsg : "");
                  }
               }

               // exception is handled by the caller
               if (sqlErrorMessage != null)
                  throw new RtmonException(sqlErrorMessage, exc);
               else
                  throw new RtmonException(
                        "SQLException occurred for dbconnId '"
                      + _dbconnId
                      + "' executing queryId '"
                      + queryId
                      , exc);
         }

         finally {
            // Runs on every path after the connection was obtained, including the RtmonExceptions
            // thrown above.
            connMon.close();
         }
      }

      else throw new RtmonException(
            _class
          + _method
          + "on-demand queryId \""
          + queryId
          + "\" not defined");

   }


   /** 
    * doShutdown method
    */
   private void doShutdown() {

      final String _method = "doShutdown: ";

      _log.logInfo(
            _class
          + _method
          + _dbconnId
          + " shutting down"
      );

      // each shutdown call is wrapped in its own try block so that
      // a failure of one does not prevent the others.

      try {
         // The three event monitor shutdowns run in the same order as the doMonEvmon calls in
         // run().
         _monDbconn.shutdownEvmonLocking();
      }
      catch (Exception exc) {
         _log.logError(
               _class
             + _method
             + _dbconnId
             + " caught exception:"
             , exc
         );
      }

      try {
         _monDbconn.shutdownEvmonThresh();
      }
      catch (Exception exc) {
         _log.logError(
               _class
             + _method
             + _dbconnId
             + " caught exception:"
             , exc
         );
      }

      try {
         _monDbconn.shutdownEvmonActivities();
      }
      catch (Exception exc) {
         _log.logError(
               _class
             + _method
             + _dbconnId
             + " caught exception:"
             , exc
         );
      }
   }


   /**
    * rsToMonQueryResult converts the ResultSet into a MonQueryResult
    * and returns the MonQueryResult
    * @param rs ResultSet
    * @param monQuery MonQueryLuw
    * @param timestampMs timestamp for mon data
    * @return MonQueryResult
    */
   private MonQueryResult rsToMonQueryResult(
         ResultSet rs
       , MonQueryLuw monQuery
       , long timestampMs
   ) throws RtmonException, SQLException {

      String queryId = monQuery.getQueryId();
      final String _method = "rsToMonQueryResult: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method + _dbconnId + " " + queryId);

      // Perform time zone adjustment for all returned DATE, TIME, TIMESTAMP
      // values to correct the time zone setting of this JVM to the DB
      // server time zone setting.

      long db2TzOffsetMs = _monDbconn.getDb2TzOffsetMs();
      boolean monGetBufferpool = false;
      ArrayList<Object[]> monGetBufferpoolRows = null;

      MonQueryResult monQueryResult = null;
      ResultSetMetaData  rsMetaData = rs.getMetaData();

      boolean setColIds = false;
      // Millisecond values are shifted by the JVM offset minus the DB2 offset. For example, a JVM
      // offset of 3,600,000 and a DB2 offset of 0 add 3,600,000 ms to every DATE and TIMESTAMP.
      long tzCorrectionMs = _jvmTzOffsetMs - db2TzOffsetMs;
      // TIME values use the JVM raw offset instead of the full one, with the same DB2 offset
      // subtracted.
      long tzRawCorrectionMs = _jvmTzRawOffsetMs - db2TzOffsetMs;
      // For monGetBufferpool, the rows of the previous cycle are read from the mem cache before
      // doMonHelper saves the new result. The metric calculation can therefore compare old and new
      // values. The prior rows are null when nothing is cached yet.
      if ("monGetBufferpool".equals(queryId)) {
         monGetBufferpool = true;
         MonDataDbconn monDataDbconn =
               _rtmonEngine.getMemCacheEntry(_dbconnId);
         if (monDataDbconn != null) {
            MonQueryResult monGetBufferpoolQueryResult =
                  monDataDbconn.getMonQueryResult("monGetBufferpool");
            if (monGetBufferpoolQueryResult != null)
               // get the prior buffer pool rows for monGetBufferpoolCalcs:
               monGetBufferpoolRows =
                  monGetBufferpoolQueryResult.getRows();
         }
      }

      int jdbcColCount = rsMetaData.getColumnCount();
      String[] colIds = monQuery.getColIds();
      // When the query has no column ids yet, they are taken from the JDBC column names while
      // reading the first row. With zero rows they stay unset.
      if (colIds == null) {
         setColIds = true;
         colIds = new String[jdbcColCount];
      }
      // A maxRows of 0 means no limit. For example, with maxRows 100 the loop stops after 100
      // rows, and rs.next() is not called again because the row check comes first.
      long maxRows = monQuery.getMaxRows();
      long rowNum = 0;
      while ((maxRows == 0 || rowNum < maxRows) && rs.next()) {
         // The result object is created lazily on the first row, so a query returning no rows
         // makes this method return null.
         if (rowNum == 0) monQueryResult = new MonQueryResult(monQuery, timestampMs);
         rowNum++;
         Object[] resultRow =
               new Object[jdbcColCount];
         for (int col = 1; col <= jdbcColCount; col++) {
            if (setColIds) colIds[col-1] = rsMetaData.getColumnName(col);
            int colType = rsMetaData.getColumnType(col);
            switch (colType) {
               // DATE, TIME and TIMESTAMP are converted to time zone
               // corrected milliseconds, CLOB to String
               case Types.DATE:
                  // DATE values are stored as corrected epoch milliseconds in a Long rather than
                  // as java.sql.Date objects.
                  Date date = rs.getDate(col);
                  if (date != null)
                     resultRow[col-1] = tzCorrectionMs
                     +  new Long(date.getTime());
                  break;
               case Types.TIME:
                  Time time = rs.getTime(col);
                  if (time != null) {
                     // The corrected TIME is wrapped into the range 0 to ONE_DAY_MS. For example,
                     // 1,800,000 with a correction of -3,600,000 gives -1,800,000, which becomes
                     // ONE_DAY_MS - 1,800,000.
                     Long tempResult = tzRawCorrectionMs
                        + new Long(time.getTime());
                     // keep the corrected time within a single day:
                     if (tempResult < 0) tempResult = tempResult + RtmonConfig.ONE_DAY_MS;
                     else if (tempResult >= RtmonConfig.ONE_DAY_MS) tempResult = tempResult - RtmonConfig.ONE_DAY_MS;
                     resultRow[col-1] = tempResult;
                  }
                  break;
               case Types.TIMESTAMP:
                  Timestamp timestamp = rs.getTimestamp(col);
                  if (timestamp != null)
                     resultRow[col-1] = tzCorrectionMs
                     +  new Long(timestamp.getTime());
                  break;
               // CLOB columns are read as a String, so no LOB locator stays in the result after
               // the ResultSet is closed.
               case Types.CLOB:
                  resultRow[col-1] = rs.getString(col);
                  break;
               default:
                  resultRow[col-1] = rs.getObject(col);
            }
         }

         // The ids are set again after every row, always with the same names collected from the
         // first row.
         if (setColIds) monQuery.setColIds(colIds);
         // The metric calculation gets each new row before it is added, together with the rows of
         // the previous cycle.
         if (monGetBufferpool)
            _rtmonEngine._rtmonMetrics.
            monGetBufferpoolCalc(
                  _dbconnId
                , monQuery
                , monGetBufferpoolRows
                , resultRow
            );
         monQueryResult.addResultRow(resultRow);
      }
      return monQueryResult;
   }




   //  ========================================================================
   // |
   // | Runnable methods
   //  ========================================================================


   /**
    * run
    */
   @Override
   public void run() {

      final String _method = "run: ";

      if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);

      long persistConsumedTimeMs = 0;
      long persistNextMs = 0;
      // Seeding with the hash of _dbconnId gives each connection its own repeatable sequence of
      // startup delay and persist offset, which spreads threads across the cycles.
      Random rand = new Random(_dbconnId.hashCode());
      RepoDbconnAbstract repoDbconn = null;
      boolean retry = false;
      Connection connMon;

      while (!_shutdown) {
         try {
            if (!retry) {
               _log.logInfo(_class + _method + _dbconnId + " starting");

               if (!_immediateStartup) {
                  // delay for a random time to spread the threads
                  // over the full monitoring cycle:
                  long monCycleTimeMs = _monDbconn.getMonCycleTimeMs();
                  // Random.nextInt needs a positive bound, so the cycle times must be greater than
                  // 0 and fit in an int.
                  long startupDelayMs = rand.nextInt((int)monCycleTimeMs);
                  if (startupDelayMs > 0) Thread.sleep(startupDelayMs);
               }

               // random persistNext within persist cycle:
               long repoPersistCycleTimeMs = _monDbconn.getRepoPersistCycleTimeMs();
               // randomly distribute threads over full persistence cycle:
               long persistOffsetMs = rand.nextInt((int)repoPersistCycleTimeMs);
               long nowMs = System.currentTimeMillis();
               // Aligns to the start of the current persist cycle and adds a random offset. For
               // example, a cycle of 3,600,000 with now at 10,000,000 gives 7,200,000. With an
               // offset of 500,000 that becomes 7,700,000, which is in the past, so the loop below
               // moves it to 11,300,000.
               persistNextMs =
                     ((nowMs - (nowMs % repoPersistCycleTimeMs))
                           + persistOffsetMs);
               // persistNext must be future wall clock time:
               while (nowMs > persistNextMs) persistNextMs += repoPersistCycleTimeMs;
            }
            else {
               // After a failure the thread waits RETRY_MS and restarts without a startup delay.
               // It keeps the existing persistNextMs.
               _log.logInfo(
                     _class
                   + _method
                   + _dbconnId
                   + " sleeping "
                   + RETRY_MS / 1000
                   + " sec before restart");
               Thread.sleep(RETRY_MS);
               _log.logInfo(_class + _method + _dbconnId + " restarting");
            }

            // this next level while() loop is the main monitoring loop:
            while (!_shutdown) {
               long monStartMs = System.currentTimeMillis();
               boolean needBaselines = false;
               boolean needPersist = false;
               // Persisting and baselines both need persistence enabled and a repository
               // connection. A due persist time alone is not enough.
               boolean repoPersistEnabled = _monDbconn.getRepoPersistEnabled();
               if (repoPersistEnabled) {
                  repoDbconn =
                        _rtmonEngine.getRepoDbconn();
                  if (repoDbconn != null) {
                     if (monStartMs >= persistNextMs) needPersist = true;
                     // Baselines are collected in every cycle while enabled, whether or not a
                     // persist is due.
                     if (_rtmonEngine.getAutoBaselinesEnabled())
                        needBaselines = true;
                  }
               }

               // get a connection to the monitored DB:
               connMon = _monDbconn.getConnMon("DSMRtMonBg");
               try {  // nested try block to ensure proper closure of connMon

                  // refresh the JVM time zone offsets once per cycle
                  _jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();
                  _jvmTzRawOffsetMs = _rtmonEngine.getJvmTzRawOffsetMs();

                  MonDataDbconn monDataDbconn = null;
                  try {
                     monDataDbconn = doMonBackground(
                           connMon
                         , needPersist);
                  }
                  catch (Exception exc) {
                     // Background query failures are reported through handleChildException and do
                     // not end the cycle. monDataDbconn then stays null for the persist step.
                     _monDbconn.handleChildException(
                           exc
                         , _class
                         , "doMonBackground: "
                         , MonConnErrorType.ERR_MON_BG);
                  }

                  // persist the data if needed:
                  if (needPersist) {
                     long persistStartMs = System.currentTimeMillis();
                     try {
                        repoDbconn.persistMonData(monDataDbconn, _jvmTzOffsetMs);
                     }
                     catch (Exception exc) {
                        _monDbconn.handleChildException(
                              exc
                            , _class
                            , "persistMonData: "
                            , MonConnErrorType.ERR_PERSIST);
                     }

                     long repoPersistCycleTimeMs = _monDbconn.getRepoPersistCycleTimeMs();
                     // persistNext must be future wall clock time:
                     while (monStartMs >= persistNextMs) persistNextMs += repoPersistCycleTimeMs;

                     // update consumed time and log it:
                     long persistStopMs = System.currentTimeMillis();
                     persistConsumedTimeMs = persistStopMs - persistStartMs;
                     _log.logInfo(
                           _class
                         + _method
                         + _dbconnId
                         + " persisting bg mon data took "
                         + persistConsumedTimeMs
                         + " msec"
                     );
                  }
                  else persistConsumedTimeMs = 0;

                  // perform the automatic baseline collection from the
                  // newly refreshed mem cache, if needed:
                  monDataDbconn = null;

                  try {
                     if (needBaselines)
                        collectAutoBaselines(repoDbconn);
                  }
                  catch (Exception exc) {
                     _monDbconn.handleChildException(
                           exc
                         , _class
                         , "collectAutoBaselines: "
                         , MonConnErrorType.ERR_BASELINE_AUTO);
                  }

                  // Event monitors are skipped on an HADR standby. Otherwise their exceptions
                  // leave the cycle through the outer catch, after the finally block below has
                  // closed the connection.
                  if (!_monDbconn.getHadrStandby()) {
                     // Event Monitor processing on the same connection;
                     // exceptions here end the mon cycle
                     _monDbconn.doMonEvmonLocking(connMon);
                     _monDbconn.doMonEvmonThresh(connMon);
                     _monDbconn.doMonEvmonActivities(connMon);
                  }
               }
               finally {
                  connMon.close();
               }

               // update consumed time and log it:
               long monStopMs = System.currentTimeMillis();
               // The measured time includes persisting, baseline collection and event monitor
               // work, so the sleep below shortens by all of them.
               long monConsumedTimeMs = monStopMs - monStartMs;
               _log.logInfo(
                     _class
                   + _method
                   + _dbconnId
                   + " ##### Entire mon cycle took "
                   + monConsumedTimeMs
                   + " msec #####"
               );

               try {
                  // notify clients interested in fresh data
                  _rtmonEngine.notifyMonSubscribers(_dbconnId);
               }
               catch (Exception exc) {
                  _monDbconn.handleChildException(
                        exc
                      , _class
                      , "notifyMonSubscribers: "
                      , MonConnErrorType.ERR_NOTIFY);
               }
               // sleep for the rest of the mon cycle after monitoring
               // and any persist activity:
               long monCycleTimeMs = _monDbconn.getMonCycleTimeMs();
               // The whole cycle time already includes the persist time. Example: with a 60,000 ms
               // cycle that took 15,000 ms, 5,000 of them persisting, the thread sleeps 45,000 ms.
               // A zero or negative result means the next cycle starts at once.
               long monSleepTimeMs = monCycleTimeMs
                     - monConsumedTimeMs;
               if (monSleepTimeMs > 0) Thread.sleep(monSleepTimeMs);
            }
         }
         catch (InterruptedException exc) {
            // shutdown() interrupts the thread during a sleep. This ends both loops so that
            // doShutdown runs.
            _shutdown = true;
         }
         catch (Exception exc) {
            try {
               // restart the monitoring after RETRY_MS:
               retry = true;

               String errMsg = exc.getMessage();
               if (errMsg!=null
                     && errMsg.startsWith("DB BLACKOUT: ")) {
                  _log.logInfo(
                        _class
                      + _method
                      + _dbconnId
                      + " scheduled DB blackout");
                  _monDbconn._metadata.setDbBlackout();
               }
               else {
                  _log.logError(
                        _class
                      + _method
                      + _dbconnId
                      + " caught exception:"
                      , exc);
                  _monDbconn._metadata.setExceptionInfo(exc, MonConnErrorType.ERR_MON_BG);
               }
            }
            catch (Exception exc_x) { }
         }
      }
      // This is reached only once _shutdown is true, either from shutdown() or from an interrupt.
      doShutdown();

   }


   /**
    * shutdown()
    */
   public void shutdown() {

      final String _method = "shutdown: ";

      if (_log.logTraceIsActive())
         _log.logTrace(_class + _method);

      // The flag is set before the interrupt, so the loop sees it whether it wakes from a sleep or
      // reaches its next loop check.
      _shutdown = true;
      // Interrupting ends a pending Thread.sleep in run() with InterruptedException instead of
      // waiting for the rest of a cycle or of RETRY_MS.
      interrupt();

   }
}
