package com.ibm.fluidquery.jdbc.sparksql;

import com.ibm.fluidquery.jdbc.sparksql.network.TransportBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ImplBlobBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ImplClobBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ImplResultSetBase;
import com.ibm.fluidquery.postgresql.jdbc.base.RowBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Reads rows from the cursor in batches. batchRemaining counts the unread rows of the current
 * batch, and hasMore says whether another batch may still be requested.
 */
public class SparkSQLResultSet extends ImplResultSetBase {
  private static String footprint = "$Revision$";
  RowBuffer rowBuffer;

  TransportBase session;

  protected boolean finished;

  public boolean hasMore;

  protected boolean pendingReset;

  SQLException lastError;


  private int fetchSize = 0;
  int rowCount;
  public int batchRemaining;
  SparkSqlHandler cursor;
  public ColumnDescriptions rowSet;

  ArrayList<String> scratchNames = new ArrayList<String>();

  SparkSQLResultSet() {
    finished = false;
    hasMore = true;
    type = 0;
  }

  SparkSQLResultSet(SparkSqlStatement statement) {
    finished = false;
    hasMore = true;
    session = statement.networkConnection;
    cursor = statement.protocolHandler;
    rowSet = statement.columnDescriptions;
    setFetchSize(statement.fetchSize);
    type = 0;
  }

  public ColumnDataBase getData(int column, int row) throws SQLException {
    return (ColumnDataBase) ((SparkSQLColumn) rowSet.getColumn(column)).accessor;
  }

  /**
   * Moves on by one row; position is not used. Returns false once finished. While it runs, the
   * connection's secondaryCache points at this result set.
   */
  public boolean fetchAtPosition(int position) throws SQLException {
    boolean more = false;
    do {
      if (finished)
        break;
      session.connection.secondaryCache = this;
      // the current batch is used up, fetch the next one
      if (0 == batchRemaining && hasMore) {
        rowCount = 0; // reset the row counter, it calibrates for the batch.
        // A negative fetch size means the row width was unknown when it was set. It is recomputed
        // here, now that rowSet may be known, and falls back to 1024 if it is still negative.
        if (fetchSize < 0) {
          setFetchSize(fetchSize);
          if (fetchSize<0)
            fetchSize = 1024;
        }
          
        batchRemaining = cursor.fetchRows(fetchSize);

        hasMore = batchRemaining != 0;

        if (0 == batchRemaining) {
          // The cursor's result is closed and primaryCache dropped only when openCount is 0;
          // finished is set either way.
          if (0 == cursor.currentResult.openCount) {
            cursor.closeResultSet();
            session.connection.primaryCache = null;
          }
          finished = true;
        }// if the returned batch didn't seem to have any rows to offer
      }
      if (batchRemaining > 0) {// rows left in the current batch
        // Passes true exactly when this row empties the current batch.
        cursor.readRow(0 == --batchRemaining);
        rowCount++;
        more = batchRemaining >= 0;
        // When no further batch exists and this was the last row, the result set is marked
        // finished now, so close() takes its short path.
        if (!hasMore && batchRemaining <= 0) // last row of the last batch
        {
          if (0 == cursor.currentResult.openCount)
          {
            cursor.closeResultSet();
            session.connection.primaryCache = null;
            batchRemaining = 0;
          }
          finished = true;
        }
      }
      session.connection.secondaryCache = null;
    } while (false);
    return more;
  }

  public void reset() {
    super.reset();
    finished = false;
    rowBuffer = null;
    rowSet = null;
    batchRemaining = 0;
    rowCount = 0;
    pendingReset = true;
    hasMore = true;
    lastError = null;
    if (null != scratchNames)
      scratchNames.clear();
  }

  /**
   * After a natural end, close only hands the reader back as the row buffer. Otherwise
   * handleResultSet receives the unread count, the fetch size and hasMore before the state is
   * cleared.
   */
  public void close() throws SQLException {

    if (finished) {// got to end-of-data naturally
      cursor.setRowBuffer(session.getReader());
      super.close();
      return;
    }
    session.connection.secondaryCache = this;
    cursor.handleResultSet(this, batchRemaining, fetchSize, hasMore);
    batchRemaining = rowCount = 0;
    finished = true;
    hasMore = false;
    super.close();
    session.connection.secondaryCache = null;
  }

  public void closeForFailover() throws SQLException {
  }

  public ImplBlobBase readBlob(RandomAccessFile rsRaf) throws SQLException, IOException {
    return null;
  }

  public ImplClobBase readClob(RandomAccessFile rsRaf) throws SQLException, IOException {
    return null;
  }

  public int getColumnAccess() {
    return 2;
  }

  public void writeBlob(RandomAccessFile rsRaf, ImplBlobBase bh) throws SQLException, IOException {
  }

  public void writeClob(RandomAccessFile blobFile, ImplClobBase layer) throws SQLException, IOException {
  }

  /**
   * A positive fetchSize wins only while arrayFetchSize >= 0, and an arrayFetchSize of 0 gives
   * 1024. Otherwise the size is a budget divided by the row width and rounded up: 20000 with a
   * width of 300 gives (20000+299)/300 = 67. Without rowSet, the budget is stored negated until
   * the width is known.
   */
  public void setFetchSize(int fetchSize) {

    int arrayFetchSize = null == session ? 20000 : session.connection.arrayFetchSize;
    if (fetchSize > 0 && arrayFetchSize >= 0)
      this.fetchSize = fetchSize;
    else if (0 == arrayFetchSize)
      this.fetchSize = 1024;
    else if (null == rowSet)
      this.fetchSize = arrayFetchSize > 0 ? -arrayFetchSize : arrayFetchSize;
    else {
      int rowSetWidth = rowSet.getRowWidth(0);
      if (rowSetWidth < 1)
        rowSetWidth = 1;
      this.fetchSize = (((arrayFetchSize < 0 ? -arrayFetchSize : arrayFetchSize) + (rowSetWidth - 1)) / rowSetWidth);
    }
  }

  public int getFetchSize() {
    return fetchSize;
  }

  protected boolean setupForNextResultSetInMultipleResult(int updateCount) throws SQLException {
    return true;
  }

  protected RowBuffer getRowBuffer() {

    if (null == rowBuffer)
      rowBuffer = new RowBuffer();
    return rowBuffer;
  }

  /************************************************************************
   * Compares inString with lkString. When isPattern is false, inString is
   * trimmed, both are upper cased and they must be equal. Otherwise lkString
   * is a LIKE pattern with '%', '_' and '\\' as escape character.
   */
  public boolean matchesLike(String inString, String lkString,
                                       boolean isPattern) {
    // A null pattern matches anything. Any exception, such as a null inString, yields false.
    if (lkString == null) return true;
    int strIx = 0;//mark where we are in searching the string
    int lkIx = 0;
    boolean stringChooser = isPattern;
    boolean stripBlanks = isPattern;
    int lastStringMark = 0;
    int lastPatternMark = -1; // no '%' seen yet
    char factor = '_';
    char wild = '%';
    char escape = '\\';
    int patternLength;
    try {
      String matchingString = lkString;

      String matchingTarget = inString;
      if (!stripBlanks)
        matchingTarget = matchingTarget.trim();
      if (!stringChooser) {
        matchingTarget = matchingTarget.toUpperCase();
        matchingString = matchingString.toUpperCase();
      }
      // In this branch case is kept and blanks are not trimmed.
      if (isPattern) { // pattern matching
        int stringLength = matchingTarget.length();
        patternLength = matchingString.length();

        // lastPatternMark and lastStringMark record the latest '%'. On a mismatch, that '%'
        // absorbs one more character and matching resumes after it: 'axbc' against 'a%bc' first
        // fails at 'x', then retries from 'b'.
        while (strIx != stringLength) {
          if (lkIx == patternLength) { // pattern ended before the string
            if (lastPatternMark == -1) // no wild card to fall back on
              return false;// fail immediately...
            // retry one character after the last '%' match
            lastStringMark++;
            strIx = lastStringMark;
            // rewind our pattern pointer
            lkIx = lastPatternMark;
          } else if (matchingString.charAt(lkIx) == wild) { // '%'
            // 1. scan to the next non wild & non factor
            while ((lkIx < patternLength) && (matchingString.charAt(lkIx) == wild)) {
              lkIx++;
            }
            // A '_' directly after '%' consumes one character at once, but only while the string
            // lasts.
            while ((lkIx < patternLength) && (matchingString.charAt(lkIx) == factor) && (strIx < stringLength)) {
              lkIx++;
              strIx++; // handle _ following %
            }
            if ((lkIx < patternLength) && (matchingString.charAt(lkIx) == wild)) {
              continue;
            }
            if (lkIx == patternLength) // pattern ends with a wildcard
              return true;

            lastStringMark = strIx;
            lastPatternMark = lkIx;// but mark where we were in the pattern
          } // if pattern was a '%' sign
          else if (matchingString.charAt(lkIx) == factor) { // a single char
            lkIx++;
            strIx++;
          } else {
            char patChar = matchingString.charAt(lkIx);
            if (patChar == escape) {
              lkIx++; // step over the escape
              if (lkIx == patternLength) { // escape at the end of the pattern
                if (lastPatternMark == -1)
                  return false;// fail immediately...
                lastStringMark++;
                strIx = lastStringMark;
                lkIx = lastPatternMark;
                continue;
              }
              char nextCh = matchingString.charAt(lkIx);
              // The character after '\\' is compared literally, so '\\%' matches only a real '%'.
              if (matchingTarget.charAt(strIx) != nextCh) {
                // char following escape didn't match
                if (lastPatternMark == -1)
                  return false;// fail immediately...
                lastStringMark++;
                strIx = lastStringMark;
                lkIx = lastPatternMark;
              } else { // char following escape matched
                strIx++; // move them both on
                lkIx++;
              }
            } else { // pattern was not escape or %
              if (matchingTarget.charAt(strIx) == patChar) {
                strIx++;
                lkIx++;
              } else { // normal, unescaped, single char compare failed
                if (lastPatternMark == -1)
                  return false;// fail immediately...
                lastStringMark++;
                strIx = lastStringMark;
                lkIx = lastPatternMark;
              }
            }
          } // else we were dealing with something other than wildcard
        }// we have run out of string, but maybe not the pattern
        // Once the string is used up, the rest of the pattern may hold only '%' characters.
        while (lkIx < patternLength) {
          if (matchingString.charAt(lkIx) == wild)
            lkIx++;
          else
            return false;
        }
      } else {
        return matchingTarget.compareTo(matchingString) == 0;
      }
    } catch (Exception ex) {
      return false;
    }
    return lkIx == patternLength;
  }

  /**
   * The cursor fills scratchNames, and the names that match are appended to result. An
   * SQLException ends the scan silently. The return value is the full size of result, including
   * earlier entries.
   */
  protected int collectMatches(String what, ArrayList<String> result, String lkString, boolean isPattern) {
    try {
      int row;
      cursor.statement.resultType = 2;
      int nameCount = cursor.executeShow(what, scratchNames);
      for (row = 0; row < nameCount; row++) {
        String name = scratchNames.get(row);

        if (matchesLike(name, lkString, isPattern))
          result.add(name);
      }
    } catch (SQLException se) {
      // just eat it.
    }
    scratchNames.clear();
    return result.size();
  }

  /**
   * All given lists are cleared first and errors are swallowed. The count comes from remarks when
   * it is given, and from columnNames otherwise.
   */
  public int collectNames(String tableName,
          ArrayList<String> columnNames, // result list
          ArrayList<String> columnTypes, // optional, could be null.
          ArrayList<String> remarks, // optional, could be null.
          boolean describeFormatted) {
    columnNames.clear();
    if (null != columnTypes)
      columnTypes.clear();
    if (null != remarks)
      remarks.clear();
    try {
      cursor.describeTable(tableName, columnNames, columnTypes, remarks, describeFormatted);

    } catch (SQLException sql) {// just eat it.
    }
    return null == remarks ? columnNames.size() : remarks.size();
  }

  /**
   * Does nothing once finished. Otherwise the cursor's returned count replaces batchRemaining, and
   * primaryCache is cleared.
   */
  public void refillBatch() throws SQLException {
    if (finished)
      return;

    batchRemaining = cursor.fetchResultRows(this, batchRemaining);

    ((SparkSQLImplConnection) baseConnection.implConnection).primaryCache = null;
  }

  public int getRowCount() throws SQLException {
    return rowCount;
  }

}
