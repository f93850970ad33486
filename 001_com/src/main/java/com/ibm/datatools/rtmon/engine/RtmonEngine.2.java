package com.ibm.datatools.rtmon.engine;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

public class RtmonEngine implements IRtmonEngine {

    private static final int SQL_ELLIPSIS_SIZE = "...".length();
    /**
     * This is 5 characters: one of head, the three-dot ellipsis, and one of tail.
     */
    private static final int SQL_SIZE_MIN   = 1 + SQL_ELLIPSIS_SIZE + 1;  // at least 1 lhs, 1 rhs

    /**
     * Load factor 2 lets the table hold up to 32 entries before growing from 16 buckets.
     * configEvmons synchronizes on this map while iterating it.
     */
    private final HashMap<String, MonConnLuwAbstract> _monDbconns =
        new HashMap<String, MonConnLuwAbstract>(16, 2f);
    IRtmonLog _log;
    
  //------------------------------------------------------------------------------
    private Object aggregateNum(Object[] aggInputs) {
      long num = 0;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                // Any non-numeric input switches the whole result to the last non-null value as
                // text.
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
            }
        }
      }
      // This returns the count of non-negative values as a Double, not their sum, and null when
      // none were counted.
      return (num > 0) ? new Double(num) : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateMax(Object[] aggInputs) {
      long num = 0;
      double max = Double.NEGATIVE_INFINITY;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                if (val > max) {
                    max = val;
                }
            }
        }
      }
      // The result is null rather than -Infinity when no non-negative value was counted.
      return (num > 0) ? max : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateMin(Object[] aggInputs) {
      long num = 0;
      double min = Double.POSITIVE_INFINITY;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                if (val < min) {
                    min = val;
                }
            }
        }
      }
      // The result is null rather than +Infinity when no non-negative value was counted.
      return (num > 0) ? min : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateNonNumeric(Object[] aggInputs) {
        // The scan runs from the end, so the latest non-null entry wins. The result is null when
        // all entries are null.
        for (int item = aggInputs.length - 1; item >= 0; item--) {
            if (null != aggInputs[item])
                return aggInputs[item].toString();
        }
        return null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateSsd(Object[] aggInputs) {
      double num = 0;
      double sqr = 0.0;
      double sum = 0.0;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                sum += val;
                sqr += (val * val);
            }
        }
      }
      // calcSsd returns 0.0 when only one value was counted.
      return (num > 0) ? calcSsd(num, sum, sqr) : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateSum(Object[] aggInputs) {
      long num = 0;
      double sum = 0.0;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                sum += val;
            }
        }
      }
      return (num > 0) ? sum : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateTrend(Object[] aggInputs, long[] timestampsMs,
      long startMs, long stopMs) {
      long        numNew = 0;
      long        numOld = 0;
      double      sumNew = 0.0;
      double      sumOld = 0.0;
      long        leftMs, rightMs;
      
      // A startMs or stopMs of 0 means the first or last timestamp is used as the bound, so
      // timestampsMs must then be non-empty. timestampsMs is indexed in parallel with aggInputs.
      if (startMs != 0)
          leftMs = startMs;
      else
          leftMs = timestampsMs[0];
      if (stopMs != 0)
          rightMs = stopMs;
      else
          rightMs = timestampsMs[timestampsMs.length-1];
      // Values at or before the midpoint form the older half, and later ones up to rightMs form
      // the newer half. Example: a window of 1000..3000 gives a center of 2000, so a sample at
      // 2000 counts as old and one at 2001 as new.
      long centerMs = (leftMs + rightMs) / 2;
      
      for (int idx = 0; idx < aggInputs.length; idx++) {
          Object aggInput = aggInputs[idx];
          if (null == aggInput) {
            // aggInput is null, ignore it
            continue;
          } else if (!(aggInput instanceof Number)) {
            return aggregateNonNumeric(aggInputs);
          }
          double val = ((Number)aggInput).doubleValue();
          if (val < 0) {
            // negative value is not applicable, skip it
          } else if (timestampsMs[idx] <= centerMs) {
            if (timestampsMs[idx] < leftMs) {
              // outside of window, skip it
            } else {
              numOld++;
              sumOld += val;
            }
          } else if (timestampsMs[idx] <= rightMs) {
            numNew++;
            sumNew += val;
          } else {
            // outside of window, skip it
          }
      }
      // A trend needs at least one sample in each half, otherwise there is nothing to compare.
      if (0 < numOld && 0 < numNew)
          return calcTrend(sumOld/numOld, sumNew/numNew);
      else
          return null;
    }

  //------------------------------------------------------------------------------
    private Double calcDelta(Object valueObj, Object valueObjPrior, long deltaTimeMs,
        String queryId, int col) throws RtmonException {
        final String _method = "calcDelta: ";
        double delta;
        if (valueObj == null)
            return null;
        else if (!(valueObj instanceof Number))
            throw new RtmonException("RtmonEngine::calcDelta: queryId " + queryId +
                " column " + (col+1) + " is non-numeric");
        
        else if (valueObjPrior == null) {
            // no prior value, return a negative delta
            delta = -1.0 * Math.abs(((Number)valueObj).doubleValue()) + 0.0;
            return delta;
        }

        if (deltaTimeMs <= 0)
          deltaTimeMs = 1;  // no time elapsed, -- assume at least 1 msec has elapsed
        // Rate per hour is the change scaled by 3,600,000 ms over the elapsed ms. Example: value
        // 500, prior 200 and 60,000 ms give 300 * 3,600,000 / 60,000 = 18,000.
        delta = (((Number)valueObj).doubleValue() - ((Number)valueObjPrior).doubleValue()) *
          (60.0 * 60.0 * 1000.0) / deltaTimeMs;

        if (delta >= 0.0)
          return delta;

        // value decreased, return a negative delta
        delta = -1.0 * Math.abs(((Number)valueObj).doubleValue()) + 0.0;
        return delta;
    }
        
  //------------------------------------------------------------------------------
    /**
     * Sample standard deviation from count, sum and sum of squares:
     * 
     * SSD = sqrt((SUM(Xi*Xi) - SUM(Xi)^2 / N) / (N-1))
     *     = sqrt((N*SUM(Xi*Xi) - SUM(Xi)*SUM(Xi)) / (N*(N-1)))
     * Returns 0.0 when fewer than 2 values were counted.
     */
    public static double calcSsd(double num, double sum, double sqr) {
        // Example: values 2 and 4 give num 2, sum 6 and sqr 20, so (40 - 36) / 2 = 2, whose square
        // root is about 1.414.
        return (num >= 2)
          ? Math.sqrt((num*sqr - sum*sum) / (num*(num-1.0)))
          : 0.0;
    }

  //------------------------------------------------------------------------------
    private double calcTrend(double dataOld, double dataNew) {
      double NOISE = 10.0;  // values below this are treated as noise
      // When both averages are below 10 in magnitude, the result is 0.0. A change under 10% of the
      // old average also gives 0.0. Example: old 100 and new 105 give diff 5 < 10, so 0.0. New 120
      // gives 1.0. Old 0 and new 15 give 1.0, because the threshold is then 0.
      if (Math.abs(dataOld) >= NOISE || Math.abs(dataNew) >= NOISE) {
        double diff = dataNew - dataOld;
        if (Math.abs(diff) < Math.abs(0.1 * dataOld)) {
          // within 10% change
        } else if (diff > 0) {
          return 1.0;
        } else {
          return -1.0;
        }
      }
      return 0.0;
    }
    
  //------------------------------------------------------------------------------
    /**
     * Shorten the sqlText to at most sqlSize characters, replacing the middle portion
     * of the text with '...' and keeping its head and tail.
     */
    private String chopSql(String sqlTextRaw, int sqlSize) {
      final String _method = "chopSql: ";
      if (_log.logTraceIsActive()) {
        _log.logTrace("RtmonEngine::" + _method);
      }

      // sqlTextRaw must not be null; its length is read before any check.
      int sqlTextRawSize = sqlTextRaw.length();
      if (sqlSize <= 0) {
        return sqlTextRaw;  // shorten is disabled, so just return the sqlTextRaw
      }
      // Raising sqlSize to the minimum guarantees at least one character on each side of the
      // ellipsis.
      if (sqlSize < SQL_SIZE_MIN) {
        sqlSize = SQL_SIZE_MIN;
      }
      if (sqlTextRawSize <= sqlSize) {
        return sqlTextRaw;  // sqlText already fits, so just return the original sqlText
      }

      // param gives total size, so need to compute sizes for each section
      int keptSize = sqlSize - SQL_ELLIPSIS_SIZE;  // size of lhs and rhs of filtered text string, total
      // Example: sqlSize 10 and a 20-character text give keptSize 7, rhs 3 and lhs 4. That yields
      // 4 head chars + "..." + 3 tail chars = 10.
      int rhsSize = keptSize / 2;  // lhs gets the (little) bigger half
      int lhsSize = keptSize - rhsSize;

      return sqlTextRaw.substring(0, lhsSize) + "..." + sqlTextRaw.substring(sqlTextRawSize-rhsSize);
    }
    
  //------------------------------------------------------------------------------
    public void configEvmons() throws InterruptedException, RtmonException, SQLException {
        final String _method = "configEvmons: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        // Holding the map lock keeps the set of connections fixed while each one is configured in
        // the order locking, thresholds, activities. An exception stops configuration of the
        // remaining connections.
        synchronized(_monDbconns) {
            for (MonConnLuwAbstract monDbconn: _monDbconns.values()) {
                monDbconn.configEvmonLocking();
                monDbconn.configEvmonThresh();
                monDbconn.configEvmonActivities();
            }
        }
    }

  //------------------------------------------------------------------------------
    /**
     * Apply the filters and create a new MonDataDbconn object (if filters != null).
     * Queries without filters share their queue with the given object.
     * If filters is null, then the existing object is returned.
     * @return the filtered MonDataDbconn
     * @throws RtmonException
     */
    private MonDataDbconn copyFiltered(String dbconnId, String[] queryIds,
        MonFilter[][] filters, MonDataDbconn monDataDbconn) throws RtmonException {
        final String _method = "copyFiltered: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        // filters is indexed in parallel with queryIds. A null entry for a query shares its queue
        // with the input instead of cloning it.
        if (filters == null) {
            return monDataDbconn;
        } else {
            MonDataDbconn result = new MonDataDbconn(dbconnId);
            for (int qid = 0; qid < queryIds.length; qid++) {
                String queryId = queryIds[qid];
                MonFilter[] queryIdFilters = filters[qid];
                ArrayDeque<MonQueryResult> queryIdMemQ;
                if (queryIdFilters == null)
                    queryIdMemQ = monDataDbconn.getMonQueryQueue(queryId);
                else {
                    queryIdMemQ = monDataDbconn.getMonQueryQueueClone(queryId);
                    if (queryIdMemQ != null) {
                        // The query of the first entry drives the filter column lookup for every
                        // entry. A non-null queue here must hold at least one entry, because
                        // peekFirst() returns null on an empty deque.
                        MonQueryAbstract monQueryAbstract = queryIdMemQ.peekFirst().getMonQuery();
                        setFilterColumnIndexes(monQueryAbstract, queryIdFilters);
                        // Each pass removes the head and appends a rebuilt result at the tail. So
                        // size() stays constant, the loop rotates every entry exactly once, and
                        // the clone keeps its original order with only the filtered rows.
                        for (int entry = 0; entry < queryIdMemQ.size(); entry++) {
                            MonQueryResult mqrOld = queryIdMemQ.remove();
                            MonQueryResult mqrNew = new MonQueryResult(monQueryAbstract, mqrOld.getTimestamp());
                            ArrayList<Object[]> rowsOld = mqrOld.getRowsUnsorted();
                            for (Object[] row: rowsOld) {
                                if (rowPassesFilters(queryIdFilters, row)) {
                                    mqrNew.addResultRow(row);
                                }
                            }
                            queryIdMemQ.add(mqrNew);
                        }
                    }
                }
                // Queries with no queue are left out of the result.
                if (queryIdMemQ != null) {
                    result.addMonQueryResultArrayDeque(queryId, queryIdMemQ);
                }
            }
            return result;
        }
    }
        
  //------------------------------------------------------------------------------
    @Override
    public boolean createUserBaseline(String ubaseId, String dbconnId, long startMs, long stopMs,
        String ownerId) throws InterruptedException, RtmonException, SQLException {
        final String _method = "createUserBaseline: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + dbconnId + " " + ubaseId);
        }
        AggOp aggOps[] = {
            AggOp.AVG,
            AggOp.MAX,
            AggOp.MIN,
            AggOp.NUM,
            AggOp.SSD,
        };
        ArrayList<UserBaselineRow> userBaselineData = new ArrayList<UserBaselineRow>(64);

        // The repo connection is checked before the arguments, so a missing repo is reported even
        // for invalid input.
        RepoDbconnAbstract repoDbconn = getRepoDbconn();
        if (repoDbconn == null) {
            throw new RtmonException("RtmonEngine::" + _method + "no repo DB; cannot create user baseline '" +
                ubaseId + "'");
        }
        RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();

        validateDbconnId(dbconnId);
        validateIdNontrivial(ubaseId, "ubaseId");
        // Both bounds must be positive, and stopMs must be strictly after startMs.
        if (startMs <= 0) {
            throw new RtmonException("RtmonEngine::" + _method + ubaseId +
                " startMs " + startMs + " <= 0");
        }
        if (stopMs <= 0) {
            throw new RtmonException("RtmonEngine::" + _method + ubaseId +
                " stopMs " + stopMs + " <= 0");
        }
        if (stopMs <= startMs) {
            throw new RtmonException("RtmonEngine::" + _method + ubaseId +
                " stopMs " + stopMs + " <= startMs " + startMs);
        }
        // if already exists, then throw exception (delete must be done explicitly)
        int ubaseInt = getMapIntFromMapId(RtmonPersistMapType.MT_UBASE, ubaseId);
        // A positive mapping int means the id is already in use, so the caller must delete it
        // first.
        if (ubaseInt > 0) {
            throw new RtmonException("RtmonEngine::" + _method + "ubaseId '" + ubaseId +
                "' already exists");
        }
        // This creates the mapping; a result of 0 means none could be made.
        ubaseInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_UBASE, ubaseId);
        if (ubaseInt == 0) {
            throw new RtmonException("RtmonEngine::" + _method + "could not create ubaseInt for ubaseId '" +
                ubaseId + "'");
        }
        
        String[] queryIds = getBaselineQueryIds();
        HashMap<String, AggResult> aggResults = getHistAggSingleDb(dbconnId, queryIds,
            startMs, stopMs, aggOps);
        for (String queryId: queryIds) {
            AggResult aggResult = aggResults.get(queryId);
            if (aggResult == null)
                continue; // no matching data for queryId and timestamps

            Object[][][] aggData3D = aggResult.getData3D();
            for (String colId: aggResult.getExtendedColIds()) {
              // null means the metric is not baselined. "" means one value per metric, stored with
              // subset 0 from row 0. Any other string names the column whose value identifies each
              // subset row.
              String metricStatus = metricIsBaselined(queryId, colId);
              if (metricStatus != null) {
                int queryInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_QUERY, queryId);
                int colIdx = aggResult.getExtendedColIndex(colId);
                int colInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_COL, colId);
                if (!"".equals(metricStatus)) {
                  int subsetIdx = aggResult.getExtendedColIndex(metricStatus);
                  // Data3D is indexed by aggregate op ordinal, then row, then column. The first
                  // op's layer supplies the row count.
                  for (int subsetRow = 0; subsetRow < aggData3D[aggOps[0].ordinal()].length; subsetRow++) {
                    int subsetInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_SUBSET,
                        (String)aggData3D[aggOps[0].ordinal()][subsetRow][subsetIdx]);
                    UserBaselineRow userBaselineRow = userBaselineExtractRowFromAgg(ubaseInt, queryInt, colInt,
                        subsetInt, aggData3D, subsetRow, colIdx);
                    userBaselineData.add(userBaselineRow);
                  }
                } else {
                  UserBaselineRow userBaselineRow = userBaselineExtractRowFromAgg(ubaseInt, queryInt, colInt,
                      0, aggData3D, 0, colIdx);
                  userBaselineData.add(userBaselineRow);
                }
              }
            }
        }
        
        if (userBaselineData.size() > 0) {
            int dbconnInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_DBCONN, dbconnId);
            rtmonPersist.persistUserBaseline(ubaseInt, dbconnInt, startMs, stopMs, ownerId,
                userBaselineData);
            return true;
        } else {
            // With no baselined data nothing is persisted. The mapping created above is removed so
            // the same ubaseId can be used again.
            rtmonPersist._rtmonPersistMap.deleteString(RtmonPersistMapType.MT_UBASE, ubaseId);
            return false;
        }
    }

  //------------------------------------------------------------------------------
    private StringBuilder data1DToJson(Object[] data) {
        final String _method = "data1DToJson: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        StringBuilder json = new StringBuilder();
        // A null array still yields an empty JSON array.
        if (data == null)
            return json.append("[]");
        json.append('[');
        for (int col = 0; col < data.length; col++) {
            if (col != 0)
                json.append(',');
            if (data[col] != null) {
                // Numbers are written unquoted via toString(). Everything else is quoted and
                // escaped by stringToJson.
                if (data[col] instanceof Number)
                    json.append(data[col].toString());
                else
                    json.append('\"').append(stringToJson(data[col].toString())).append('\"');
            } else
                json.append("null");  // null representation in JSON
        }
        json.append(']');
        return json;
    }

  //------------------------------------------------------------------------------
    private StringBuilder data2DToJson(Object[][] data) {
        final String _method = "data2DToJson: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        StringBuilder json = new StringBuilder();
        if (data == null)
            return json.append("[]");
        json.append('[');
        for (int row = 0; row < data.length; row++) {
            if (row != 0)
                json.append(',');
            // The newline after each row is JSON whitespace and only affects layout. A null row
            // becomes [].
            json.append(data1DToJson(data[row])).append('\n');
        }
        json.append(']');
        return json;
    }

  //------------------------------------------------------------------------------
    @Override
    public void deleteUserBaseline(String ubaseId) throws InterruptedException, RtmonException, SQLException {
        final String _method = "deleteUserBaseline: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + ubaseId);
        }
        RepoDbconnAbstract repoDbconn = getRepoDbconn();
        if (repoDbconn == null) {
            throw new RtmonException("RtmonEngine::" + _method + "no repo DB; cannot delete user baseline '" +
                ubaseId + "'");
        }
        RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();
        rtmonPersist.deleteUserBaseline(ubaseId);
    }

  //------------------------------------------------------------------------------
    @Override
    public void disableQueryGroup(String dbconnId, String groupId) throws RtmonException {
        final String _method = "disableQueryGroup: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + dbconnId + " " + groupId);
        }
        // Both the connection and the group id are validated before the group state changes.
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
        validateGroupIdExists(groupId);
        monDbconn.disableQueryGroup(groupId);
    }

  //------------------------------------------------------------------------------
    @Override
    public void enableQueryGroup(String dbconnId, String groupId) throws RtmonException {
        final String _method = "enableQueryGroup: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + dbconnId + " " + groupId);
        }
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
        validateGroupIdExists(groupId);
        monDbconn.enableQueryGroup(groupId);
    }

  //------------------------------------------------------------------------------
    // Find the prior row with the same ROW_ID key as rowCurr, searching after lastMatch[0].
    // On a match, lastMatch[0] is set to the matching prior row.
    private Object[] findJoinRow(Object[] rowCurr, ArrayList<Object[]> monRowsPrior, int row,
        int[] lastMatch, ArrayList<Integer> rowIdIdxs, String queryId) throws RtmonException {
        final String _method = "findJoinRow: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + queryId);
        }
        if (monRowsPrior == null || monRowsPrior.size() == 0)
            return null;
        // Without ROW_ID columns, rows cannot be paired, so only a single prior row is accepted.
        if (rowIdIdxs.size() == 0) {
            // no rowIds key col(s), so assume only a single input row should be returned
            if (monRowsPrior.size() == 1)
                return monRowsPrior.get(0);
            throw new RtmonException("RtmonEngine::" + _method + "queryId " + queryId +
                " has no ROW_ID cols but returned > 1 row");
        }
        String joinKey = MonQueryResult.makeCompositeKey(rowCurr, rowIdIdxs);
        // The search only moves forward from the last match, so current rows must meet their prior
        // rows in the same key order. Start with lastMatch[0] = -1 to include the first row. A
        // matching row at or before lastMatch[0] is not returned.
        for (int prior = lastMatch[0] + 1; prior < monRowsPrior.size(); prior++) {
            Object[] rowPrior = monRowsPrior.get(prior);
            String joinKeyPrior = MonQueryResult.makeCompositeKey(rowPrior, rowIdIdxs);
            if (joinKey.equals(joinKeyPrior)) {
                lastMatch[0] = prior;
                return monRowsPrior.get(prior);
            }
        }
        return null;
    }

  //------------------------------------------------------------------------------
    // Search the input joinKeysArray for a match to the specified targetJoinKey, starting at
    // row fromRow[0].
    // The fromRow array is used to both indicate where to start the search AND
    // to indicate where to resume subsequent searches, relative to previous searches.
    private int findMatchingInputRow(String targetJoinKey, String[] joinKeysArray, int[] fromRow) {
        final String _method = "findMatchingInputRow: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        int matchRow = -1;  // no match or no joinKeys
        for (int row = fromRow[0]; row < joinKeysArray.length; row++) {
            if (targetJoinKey.equals(joinKeysArray[row])) {
                matchRow = row;
                break;
            }
        }
        // fromRow is left unchanged on a miss, so the next search rescans from the same row.
        if (matchRow >= 0) // match was found
            fromRow[0] = matchRow + 1;  // for next search, start at next row
        return matchRow;
    }

}
