package com.ibm.datatools.rtmon.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Monitoring thread for a single Jmon monitoring connection 
 * managed by the RtmonEngine.
 */
public class RtmonThreadJmon
extends RtmonThreadAbstract
{
   // retry interval (in milliseconds)
   static final long RETRY_MS = 300000; // sec * millisec
   
   private static final String _class = "RtmonThreadJmon::";

   // true if immediate startup
   private final boolean _immediateStartup;
   
   // RtmonEngine logger
   private final IRtmonLog _log;
   
   // main engine class
   private final RtmonEngine _rtmonEngine;
   
   // jmon connection
   private final MonConnJmon _jmonConn;

   // jmon type
   private final JmonType _jmonType;

   // jmon connection identifier
   private final String _jconnId;
   
   // true if shutting down;
   private volatile boolean _shutdown = false;

   /**
    * Constructor.
    * @param rtmonEngine - main engine class
    * @param jmonConn - jmon connection
    * @param jmonType - jmon type
    * @param immediateStartup - true if immediate startup
    */
   RtmonThreadJmon(RtmonEngine rtmonEngine, MonConnJmon jmonConn, JmonType jmonType, boolean immediateStartup) 
   {
      _rtmonEngine = rtmonEngine;
      _log = _rtmonEngine.getLogger();
      _jmonConn = jmonConn;
      _jmonType = jmonType;
      _jconnId = _jmonConn.getConnId();
      _immediateStartup = immediateStartup;
   }
   
   /**
    * Perform monitoring 
    * @param monType - type of monitoring
    * @param connMon - database monitoring connection - not used for Jmon
    * @param queryIds - query identifiers
    * @return - monitoring data, or null if none
    * @throws RtmonException 
    */
   private MonDataDbconn doMonHelper(MonType monType, Connection connMon, String[] queryIds) 
   throws RtmonException
   {
      final String _method = "doMonHelper: ";

      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId);
      }
      
      String jconnUrl = _jmonConn.getJconnUrl();
      MonDataDbconn monDataDbconn = null;
      // don't construct monDataDbconn result if background monitoring
      if (monType != MonType.BACKGROUND) {
         monDataDbconn = new MonDataDbconn(_jconnId);
      }
      
      // iterate through the query identifiers, executing each query
      for (String queryId : queryIds) {
         
         // get query definition
         MonQueryJmon jmonQuery  = _rtmonEngine.jmonGetQuery(queryId, _jmonType);
         // Query ids with no definition for this Jmon type are skipped without error.
         if (jmonQuery != null) {
            MonQueryResult monQueryResult = null;
            
            // query definition found - do the query
            String restUrlSuffix = jmonQuery.getRestUrlSuffix(); // e.g., /ws/v1/cluster/metrics
            if (restUrlSuffix != null) { // defensive
               
               // construct full REST call URL
               String restUrl = jconnUrl + restUrlSuffix;             
               if (_log.logTraceIsActive()) {
                  _log.logTrace(_class + _method +  _jconnId + " calling REST API " + restUrl);
               }
               
               // execute the REST API call
               long timestampMs = System.currentTimeMillis();
               // The result is null if the call or parse failed. jsonToMonQueryResult is still
               // called with it.
               JSONObject jsonResult = getJmonMetrics(restUrl);
               if (_log.logTraceIsActive()) {
                  traceJsonObject(_jconnId + " " + queryId + "Jmon metrics from " + restUrl, jsonResult);
               }
               
               // convert jsonResult to a MonQueryResult
               try {
                  // A JSONException aborts the remaining query ids in this call.
                  monQueryResult = jsonToMonQueryResult(jsonResult, jmonQuery, timestampMs);
               }
               catch (JSONException exc) {
                  throw new RtmonException(_class + _method + _jconnId + " caught JSONException:", exc);
               }            
            }
            
            // A null result, meaning no rows or no match for the parse path, is neither persisted
            // nor returned.
            if (monQueryResult != null) {
               // BACKGROUND_PLUS both persists the result and returns it to the caller.
               if (monType == MonType.BACKGROUND || monType == MonType.BACKGROUND_PLUS) {
                  // persist to internal repository
                  _rtmonEngine.saveMonData(_jconnId, queryId, monQueryResult);                  
               }
               
               // add to monitoring data
               if (monType != MonType.BACKGROUND) {
                  // monDataDbconn is non-null here because it is built for every type except
                  // BACKGROUND.
                  monDataDbconn.addMonQueryResult(monQueryResult, -1);
               }
            }
         }
      }
      
      return monDataDbconn;
   }

   /**
    * Perform background monitoring.
    * @param connMon - database monitoring connection - not used for Jmon
    * @param returnResults - if true return monitor data 
    * @returns - monitoring data, or null
    * @throws RtmonException - see message
    */
   @Override 
   MonDataDbconn doMonBackground(Connection connMon, boolean returnResults) 
   throws RtmonException
   {
      final String _method = "doMonBackground: ";

      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId);
      }

      MonType monType = MonType.BACKGROUND;
      // get background query ids for this Jmon monitoring connection    
      String[] queryIds = _jmonConn.getActiveMonQueryIds(_jmonType);

      long monStartMs = System.currentTimeMillis();

      if (returnResults) {
         // This makes doMonHelper build a result object in addition to persisting.
         monType = MonType.BACKGROUND_PLUS;   // non-null MonQueryResult
      }
      
      // execute each background query for this monitoring connection
      MonDataDbconn monDataDbconn = doMonHelper(monType, null, queryIds);
      
      long monStopMs = System.currentTimeMillis();
      long monTotalMs = monStopMs - monStartMs;
      _log.logInfo(_class + _method + _jconnId + " background monitoring took " + monTotalMs + " msec");
    
      return monDataDbconn;
   }

   /**
    * Perform foreground (REFRESH or DEMAND) monitoring at the users request.
    * @param monType - type of monitoring (MonType.REFRESH or MonType.DEMAND)
    * @param queryIds - array of query IDs to be executed in this request
    * @returns - monitoring data
    * @throws RtmonException - see message  
    * @throws SQLException - database error
    */
   @Override
   MonDataDbconn doMonForeground(MonType monType, String[] queryIds)  
   throws RtmonException, SQLException
   {
      final String _method = "doMonForeground: ";

      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId);
      }
      
      // Background types are rejected here because doMonHelper would persist their results.
      if (!(monType == MonType.REFRESH || monType == MonType.DEMAND)) {
         throw new RtmonException(_class + _method + "monType \"" + monType + "\" not supported");       
      }
      
      return doMonHelper(monType, null, queryIds);
   }

   /**
    * Run an on-demand query.
    * @param queryId - query ID of on-demand query to be run
    * @return - query result data
    */
   @Override
   MonQueryResult doMonPrammed(String queryId, Object[] prams) 
   throws RtmonException, SQLException
   {
      final String _method = "doMonPrammed: ";
      
      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId);
      }
      
      String jconnUrl = _jmonConn.getJconnUrl();
      
      // get query based on the queryId
      MonQueryAbstract monQueryAbstract = _rtmonEngine.getDemandQuery(queryId);
      // Only queries of type MonQueryJmon can be run by this thread.
      if (monQueryAbstract == null || !(monQueryAbstract instanceof MonQueryJmon)) {
         throw new RtmonException(_class + _method + "on-demand queryId \"" + queryId + "\" not defined");
      }

      MonQueryJmon jmonQuery = (MonQueryJmon) monQueryAbstract;
      
      // inject parameters into REST API URL
      // e.g. restUrlSuffix = "/application/^" where ^ is parameter marker,
      // and prams[0] contains the appId value
      String restUrlSuffix = jmonQuery.getRestUrlSuffix();
      // A missing suffix yields a null result rather than an exception.
      if (restUrlSuffix == null) { // defensive
         return null;
      }
      int pramIdx = 0;
      int pramMarkerIdx = 0;
      int parseIdx = 0;
      StringBuilder restUrlSuffixBld = new StringBuilder("");
      // Each '^' in the suffix is replaced by the next element of prams, in order. For example,
      // "/application/^/attempts" with prams {"app_1"} gives "/application/app_1/attempts". Values
      // are appended as they are, without URL encoding. Fewer prams than markers throws
      // ArrayIndexOutOfBoundsException, and extra prams are ignored.
      while ((pramMarkerIdx = restUrlSuffix.indexOf('^', parseIdx)) != -1) {
         restUrlSuffixBld.append(restUrlSuffix.substring(parseIdx, pramMarkerIdx));
         restUrlSuffixBld.append(prams[pramIdx]);
         ++pramIdx;
         parseIdx = pramMarkerIdx + 1;
      }
      // This copies any text after the last marker.
      if (parseIdx < restUrlSuffix.length()) {
         restUrlSuffixBld.append(restUrlSuffix.substring(parseIdx));
      }
      
      // construct full REST call URL
      String restUrl = jconnUrl + restUrlSuffixBld.toString();             
      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method +  _jconnId + " calling REST API " + restUrl);
      }
      
      // execute the REST API call
      long timestampMs = System.currentTimeMillis();
      JSONObject jsonResult = getJmonMetrics(restUrl);
      if (_log.logTraceIsActive()) {
         traceJsonObject(_jconnId + " " + queryId + "Jmon metrics from " + restUrl, jsonResult);
      }
      
      // convert jsonResult to a MonQueryResult      
      try {
         return jsonToMonQueryResult(jsonResult, jmonQuery, timestampMs);
      }
      catch (JSONException exc) {
         throw new RtmonException(_class + _method + _jconnId + " caught JSONException:", exc);
      }
  
   }
   
   /**
    * Get the JSON representation of the Jmon metrics.
    * @param metricsUrl - URL for metrics
    * @return - JSONMetrics object
    */
   private JSONObject getJmonMetrics(String metricsUrl)
   {
      final String _method = "getJmonMetrics: ";
      
      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + metricsUrl);
      }

      BufferedReader bufferedReader = null;
      InputStream inputStream = null;
      InputStreamReader inputStreamReader = null;
      JSONObject jsonResult = null;
      StringBuilder metrics = new StringBuilder();

      try {
         // This method never throws. Any connection, read or parse failure is logged and null is
         // returned.
         URL url = new URL(metricsUrl);
         URLConnection urlConn = url.openConnection();
         // A stalled endpoint is given at most one monitoring cycle to connect and to respond.
         int timeoutMs = (int) _jmonConn.getMonCycleTimeMs();
         urlConn.setConnectTimeout(timeoutMs);
         urlConn.setReadTimeout(timeoutMs);
         inputStream = urlConn.getInputStream();
         // No charset is given, so the platform default charset decodes the response.
         inputStreamReader = new InputStreamReader(inputStream);
         bufferedReader = new BufferedReader(inputStreamReader);
         String line = null;

         // read in the data
         while ((line = bufferedReader.readLine()) != null) {
            // readLine strips line terminators, so '\n' is added back to keep the lines separate.
            metrics.append(line + "\n");
         }
         
         // parse JSON data into JSONObject
         try {
            jsonResult = new JSONObject(metrics.toString());
         }
         catch (JSONException exc) {
            _log.logError(_class+_method +
                "Jmon URL did not return a JSON string: " + metricsUrl );
         }
      }
      catch (Exception exc) {
         String errMsg = null;
         if (exc instanceof IOException) {
            String excMsg = exc.getMessage();
            // A response with this message prefix gets a more specific log message. All other
            // exceptions get the generic one.
            if (excMsg != null && excMsg.startsWith("Invalid Http response")) {
               errMsg = _class + _method + _jconnId +
                        " caught IOException (likely due to VLAN/firewall blocking)";
            }
         }
         
         if (errMsg == null) {
            errMsg = _class + _method + _jconnId +
                        " caught exception: ";
         }
            
         _log.logError(errMsg, exc);
      }
      finally {

         // Close failures are ignored. Each layer is closed separately in case a wrapper was never
         // built.
         if (bufferedReader != null)  {
            try {
               bufferedReader.close();
            } catch (Exception e) {}
         }
         if (inputStreamReader != null)  {
            try {
               inputStreamReader.close();
            }
            catch (Exception e) {}
         }
         if (inputStream != null)  {
            try {
               inputStream.close();
            }
            catch (Exception e) {}
         }
      }

      return jsonResult;
   }
   
   /**
    * Get the array of JSON objects wrapped by JSONArray.
    * @param jsonResult - JSONObject returned from REST API
    * @param jmonQuery - jmon query object
    * @return - array of JSONObject objects, one for each row in the result set
    * @throws JSONException
    */
   private JSONArray getJsonRows(JSONObject jsonResult, MonQueryJmon jmonQuery) 
   throws JSONException
   {
      final String _method = "getJsonRows: ";
    
      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId + " " + jmonQuery.getQueryId());
      }
      
      // search for metrics
      JSONArray metricsArray  = null;
      String[] parsePath = jmonQuery.getParsePath();
      
      // if parsePath is null then references to jsonResult
      // otherwise traverse the parsePath down to the final path element
      // the final path element is either a JSONArray or a JSONObject,
      // accordingly put the resulting data into a JSONArray
      if (parsePath != null) {
         JSONObject jsonSubtree = jsonResult;
         // walk through elements of parsePath
         for (int entry=0; entry<parsePath.length-1; ++entry) {
            if (jsonSubtree != null) {
               jsonSubtree = jsonSubtree.optJSONObject(parsePath[entry]);
            }           
         }
         if (jsonSubtree != null) {
            // last element of parsePath should be a JSONObject or JSONArray
            JSONObject metricsObject = jsonSubtree.optJSONObject(parsePath[parsePath.length-1]);
            if (metricsObject != null) {
               // single object - wrap it into an array
               metricsArray = new JSONArray();
               metricsArray.put(metricsObject);
               return metricsArray;
            }
            else {
               // array of objects
               metricsArray = jsonSubtree.optJSONArray(parsePath[parsePath.length-1]);               
            }
         }
         return metricsArray;
      }
      else {
         // whole result is a single row
         metricsArray = new JSONArray();
         metricsArray.put(jsonResult);
         return metricsArray;
      }
   }

   /**
    * Convert the JSON representation of the Jmon metrics to MonQueryResult.
    * @param jsonResult - parsed JSON object from REST API call
    * @param jmonQuery - jmon query object
    * @param timestampMs - query timestamp
    * @return - MonQueryResult object
    * @throws JSONException
    * @throws RtmonException - rtmon exception - see message
    */
   private MonQueryResult jsonToMonQueryResult(JSONObject jsonResult, MonQueryJmon jmonQuery, long timestampMs)
   throws JSONException, RtmonException
   {
      final String queryId = jmonQuery.getQueryId();
      final String _method = "jsonToMonQueryResult: ";

      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId + " " + queryId);
      }

      // local vars
      JmonMetric[] jmonMetrics = jmonQuery.getJmonMetrics();
      JmonType jmonType = jmonQuery.getJmonType();
      int numCols = jmonQuery.getNumCols();
      MonQueryResult monQueryResult = null;
      Object[] resultRow;
      int rowNum = 0;
      JSONObject sparkValueObject = null; // Spark optimization

      // needed for timestamp parse (e.g. Oozie)
      SimpleDateFormat timestampParser = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

      // A maxRows of 0 means no row limit.
      long maxRows = jmonQuery.getMaxRows();
      
      // search for metrics and put accordingly into JSONArray
      JSONArray jsonRows = getJsonRows(jsonResult, jmonQuery);
      
      if (jsonRows != null) {
         int numRows = jsonRows.length();
         
         // extract the data from the JSONObject into Object[]
         while ((maxRows == 0 || rowNum < maxRows) && rowNum < numRows) {
            JSONObject jsonRow = jsonRows.getJSONObject(rowNum);
            // The result is created only when there is at least one row, so an empty or missing
            // row array returns null.
            if (rowNum == 0) {
               monQueryResult = new MonQueryResult(jmonQuery, timestampMs);
            }
            ++rowNum;
            
            // get metrics for each column in turn
            resultRow = new Object[numCols];
            for (int col=0; col<numCols; ++col) {
               
               // Spark columns have a different structure
               if (jmonType == JmonType.SPARK) {
                  // In Spark results each column is an object whose "value" member holds the data.
                  sparkValueObject = jsonRow.optJSONObject(jmonMetrics[col]._colId);
               }
               
               // check type of column to determine how to extract data from JSONObject
               ColType colType = jmonMetrics[col]._colType;
               switch (colType) {
               case STRING:
                  if (jmonType != JmonType.SPARK) {
                     // A missing key gives null rather than an empty string.
                     resultRow[col] = jsonRow.optString(jmonMetrics[col]._colId, null);
                  }
                  else {
                     // spark special processing
                     if (sparkValueObject != null) {
                        resultRow[col] = sparkValueObject.optString("value", null);
                     }
                     else {
                        resultRow[col] = null;
                     }
                  }
                  break;
               case LONG:
                  if (jmonType != JmonType.SPARK) {
                     try {
                        // A missing or non-numeric value becomes null instead of failing the row.
                        resultRow[col] = jsonRow.getLong(jmonMetrics[col]._colId);
                     } 
                     catch (JSONException exc) {
                        resultRow[col] = null;
                     }
                  }
                  else {
                     // spark special processing
                     if (sparkValueObject != null) {
                        try {
                           resultRow[col] = sparkValueObject.getLong("value");
                        } 
                        catch (JSONException exc) {
                           resultRow[col] = null;
                        }
                     }
                     else {
                        resultRow[col] = null;
                     }
                  }
                  break;
               case DOUBLE:
                  if (jmonType != JmonType.SPARK) {
                     try {
                        resultRow[col] = jsonRow.getDouble(jmonMetrics[col]._colId);
                     } 
                     catch (JSONException exc) {
                        resultRow[col] = null;
                     }
                  }
                  else {
                     // spark special processing
                     if (sparkValueObject != null) {
                        try {
                           resultRow[col] = sparkValueObject.getDouble("value");
                        } 
                        catch (JSONException exc) {
                           resultRow[col] = null;
                        }
                     }
                     else {
                        resultRow[col] = null;
                     }
                  }
                  break;
               case TIMESTAMP_OOZIE:
                  String timestampString = null;
                  if (jmonType != JmonType.SPARK) {
                     timestampString = jsonRow.optString(jmonMetrics[col]._colId, null);
                  }
                  else {
                     // spark special processing
                     if (sparkValueObject != null) {
                        timestampString = sparkValueObject.optString("value", null);
                     }
                  }
                  if (timestampString != null) {
                     // parse the timestamp string into a Date
                     resultRow[col] = timestampParser.parse(timestampString, new ParsePosition(0));
                  }
                  else {
                     resultRow[col] = null;
                  }
                  break;
               default:
                  // An unknown column type aborts the conversion of the whole query.
                  throw new RtmonException(_class + _method + queryId + " col " + 
                                           jmonMetrics[col]._colId + " has unknown ColType " + colType);                   
               }
            } // for col
            monQueryResult.addResultRow(resultRow);
         } // while rows
      } // if jsonRows not null

      return monQueryResult;
   }
   
   /**
    * Run a monitoring thread for as single monitoring connection.
    */
   @Override
   public void run()
   {
      final String _method = "run: ";
      
      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method + _jconnId);
      }

      long persistConsumedTimeMs = 0; // amount of time taken for repository persistence
      long persistNextMs = 0; // time of next required repository persistence event
      
      // Seeding with the connection id's hash gives each connection a repeatable startup and
      // persistence offset that differs from other connections.
      Random rand = new Random(_jconnId.hashCode());
      boolean retry = false;
      
      // monitoring loop runs until shut down
      while (!_shutdown) {            
         try {
            // wait for initial startup delay to avoid clumping
            if (!retry) {
               _log.logInfo(_class + _method + _jconnId + " starting");
               if (!_immediateStartup) {
                  // wait until a random time between 0 and the monitoring cycle time has elapsed
                  long monCycleTimeMs = _jmonConn.getMonCycleTimeMs();
                  // The delay falls in [0, cycle). The cycle must be positive and fit in an int,
                  // otherwise nextInt throws and the outer catch switches to retry mode.
                  long startupDelayMs = (long) rand.nextInt((int) monCycleTimeMs);
                  if (startupDelayMs > 0) {
                     Thread.sleep(startupDelayMs);
                  }
               }
               
               // assign next repository persistence time
               long repoPersistCycleTimeMs = _jmonConn.getRepoPersistCycleTimeMs();
               long persistOffsetMs = rand.nextInt((int) repoPersistCycleTimeMs);
               long startingTimeMs = System.currentTimeMillis();
               // This aligns the first persistence to a cycle boundary plus a random offset. With
               // a cycle of 600000, a start of 1000000 and an offset of 100000, the boundary is
               // 600000 and the result is 700000. The loop below then advances it to 1300000.
               persistNextMs = (startingTimeMs - (startingTimeMs % repoPersistCycleTimeMs)) + persistOffsetMs;
               // This keeps the first persistence time from falling before the thread started.
               while (startingTimeMs > persistNextMs) {
                  persistNextMs += repoPersistCycleTimeMs;
               }
            }
            else {
               _log.logInfo(_class + _method + _jconnId + " sleeping " + RETRY_MS/1000 + " sec before restart");
               Thread.sleep(RETRY_MS);
               _log.logInfo(_class + _method + _jconnId + " restarting");
            }
         
            while (!_shutdown) {
               long monStartMs = System.currentTimeMillis();
               boolean needPersist = true;
               MonDataDbconn monDataDbconn = null;
               try {
                  // Metadata is reset before each cycle so state from the previous cycle does not
                  // carry over.
                  _jmonConn._metadata.reset();
                  monDataDbconn = doMonBackground(null, needPersist);
               }
               catch (Exception exc) {
                  // A failing cycle does not stop the loop. The exception is handed to the
                  // connection and the next cycle runs on schedule.
                  _jmonConn.handleChildException(exc, _class, "doMonBackground: ", MonConnErrorType.ERR_MON_BG);
               }
               
               long monStopMs = System.currentTimeMillis();
               long monConsumedTimeMs = monStopMs - monStartMs;
               _log.logInfo(_class+_method + _jconnId +
                            " @@@@@ Entire mon cycle took " + monConsumedTimeMs + " msec @@@@@");
               
               // sleep until next monitoring cycle
               long monCycleTimeMs = _jmonConn.getMonCycleTimeMs();
               // The cycle time is counted from the start of the cycle. If a cycle overruns, the
               // next one starts immediately with no sleep.
               long monSleepTimeMs = monCycleTimeMs - monConsumedTimeMs - persistConsumedTimeMs;
               if (monSleepTimeMs > 0) {
                  Thread.sleep(monSleepTimeMs);
               }
            }
         }
         catch (InterruptedException exc) {
            // An interrupt, as sent by shutdown(), ends the thread even in the middle of a sleep.
            _shutdown = true;
         }
         catch (Exception exc) {
            try {
               // Any other failure sets retry. The next pass skips the random startup delay and
               // instead waits RETRY_MS, which is 300000 ms (5 minutes), before restarting.
               retry = true;
               _log.logError(_class + _method + _jconnId + " caught exception:", exc);
               _jmonConn._metadata.setExceptionInfo(exc, MonConnErrorType.ERR_MON_BG);
            }
            catch (Exception e) {}
         }       
      } // while not shutdown
      
      _log.logInfo(_class + _method + _jconnId + " shutting down");
   }
   
   /**
    * Shut down this monitoring thread.
    */
   void shutdown() {
      final String _method = "shutdown: ";
      
      if (_log.logTraceIsActive()) {
         _log.logTrace(_class + _method);
      }
      
      // The flag is set before the interrupt, so the loop stops even when the interrupt lands
      // outside a sleep and is not seen as InterruptedException.
      _shutdown = true;
      interrupt();
   }
   
   /**
    * Trace routine to display JSONObject using JSON formatting.
    * Suitable in methods where logTraceIsActive() checked at method level.
    * @param msg - message to prefix display
    * @param jsonResult - JSON object to display
    */
   private void traceJsonObject(String msg, JSONObject jsonResult) {
      // The check is repeated so this method can also be called where the caller has not checked
      // it.
      if (_log.logTraceIsActive()) {
         final String _method = "traceJsonObject: ";
         _log.logTrace(_class + _method);
         try {
            _log.logTrace(_class + _method + msg);
            if (jsonResult != null) {
               // The JSON is indented by 4 spaces per level.
               _log.logTrace(_class + _method +
                             _jconnId + "\n" + jsonResult.toString(4));
            }
         }
         catch (JSONException exc) {
            _log.logError(_class + _method + _jconnId + " caught exception:", exc);
         }
      }
   }
}
