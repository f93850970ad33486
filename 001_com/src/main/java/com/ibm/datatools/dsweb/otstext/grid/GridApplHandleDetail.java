/*
 * Shows the detail view for one application handle: summary tiles read from the
 * "podApplHandleDetailApp" and "podApplHandleDetailStmt" results, a text area of statement text,
 * and a grid of per-subsection aggregates. On each refresh, setQueryResult first resolves the
 * executable id and cached SQL text, then fills the text area through its own JDBC query. On
 * systems other than Windows it then runs db2 snapshot commands for every member, merges the rows
 * by cursor, folds them by subsection number, and passes them to the superclass as a synthetic
 * "podApplHandleDetailSubSecAgg" result. setApplHandle must be called before refreshes, because
 * the handle is built into every command and bound into every query. The remaining public methods
 * show the query text, switch to the associated-agents grid, build the key legend, and force the
 * application off after confirmation.
 */
package com.ibm.datatools.dsweb.otstext.grid;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.TextArea;
import com.googlecode.lanterna.gui.dialog.DialogResult;
import com.googlecode.lanterna.input.Key;
import com.googlecode.lanterna.terminal.Terminal;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.ibm.datatools.dsweb.otstext.cmp.BaseCmp;
import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.StatusBarTop;
import com.ibm.datatools.dsweb.otstext.cmp.SynthQueryResult;
import com.ibm.datatools.dsweb.otstext.custom.DialogConfirm;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;
import com.ibm.datatools.dsweb.otstext.gui.SqlDetailTextArea;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.dsweb.otstext.gui.TxtRtmonQueries;
import com.ibm.datatools.dsweb.otstext.internal.SqlTextCache;
import com.ibm.datatools.dsweb.otstext.internal.Utility;
import com.ibm.datatools.dsweb.otstext.tile.TileApplHandleDetailSummary;
import com.ibm.datatools.dsweb.otstext.tile.TileDesc;
import com.ibm.datatools.dsweb.otstext.tile.TileDisplayDesc;
import com.ibm.datatools.rtmon.engine.ExecId;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/* -------------------------------------------
 * Application Handle Detail View
 * -------------------------------------------
 * Top 	    <STATUS> <TIMESTAMP> <AUTO-REFRESH>
 * Center 	Center summary tiles 
 * Left	   	Left summary tiles
 * Right	Right summary tiles
 * Table    Button explanation
 */
public class GridApplHandleDetail extends GridGeneric
{
  /**
   * Column position of EXECUTABLE_ID in the statement result; -1 means not looked up yet. It is
   * resolved on the first non-empty statement result and then reused for every later refresh, so
   * it relies on a stable column layout.
   */
  private int _execIdColIx = -1;
  
  /**
   * Built directly into the db2 command strings and bound as a string parameter in
   * checkAndShowSQL; stays null until setApplHandle is called.
   */
  private String _applHandle; 
  /**
   * Cached text for the first non-null executable id in the latest statement result, or null when
   * there is none; displaySqlText decides between the text window and a message on this value.
   */
  private String _sqlText;
  /**
   * Executable id found by setSqlText; passed unchanged to the SQL detail window together with
   * _sqlText.
   */
  private byte[] _execId;

  /**
   * Created on the first call to displayAgentDetail and reused after that; later calls only
   * replace its query parameters.
   */
  private RefreshThread 	_applHandleDetailAgentRefresh; 
  /**
   * Agent grid, also built once and reused, with its title and handle refreshed on every call.
   */
  private GridApplHandleDetailAgent _applHandleDetailAgentGrid;
  /**
   * Created in the constructor; checkAndShowSQL resizes and rewrites it on every refresh.
   */
  private TextArea _messageText;

  //Key Hint
  public static String autoRefreshMode_On = "Auto refresh: ON";
  /**
   * Hint fragments joined by viewSpecificHotKeyLegend; the mode text always comes first.
   */
  public static String autoRefreshMode_Off = "Auto refresh: OFF";
  public static String f_KeyHint = "f: Toggle auto refresh";
  public static String R_KeyHint = "R: On-demand refresh";
  public static String L_KeyHint = "L: Display query text";
  public static String s_KeyHint = "s: Display associated agents";
  public static String Ctrl_f_KeyHint = "Ctrl+f: Force application off";
  /**
   * seperator goes between fragments, and endingSpace pads the end of every legend variant.
   */
  public static String seperator = " | ";
  public static String endingSpace = "   ";

  
/*
 * set the monData QueryResult from refresh thread
 * the table row data should specially be handled to get some row data
 * @see com.ibm.datatools.dsweb.otstext.grid.GridGeneric#setQueryResult(java.util.HashMap, boolean)
 */
  public void setQueryResult(HashMap<String, QueryResult> monData, boolean showDeltas) 
  {
	// Runs first so that _sqlText and _execId match this refresh before anything else reads them.
	setSqlText(monData);
	  
    // The text area is filled on every platform, including the Windows path that returns just
    // below.
    checkAndShowSQL();
	  
    if ( com.ibm.datatools.dsweb.otstext.internal.Utility.isWindowsSystem()) 
    {
      //on windows the db2 snapshot commands are not run, only the no-data message is shown
      checkAndShowNoData(monData);
    	// On this path super.setQueryResult is never called, so the grid only ever shows what
    	// checkAndShowNoData leaves in it.
    	return;
    }

    Connection con = null;
    String command;
    try
    {
      // Closed in the finally block, which also runs on the early return when no aggregates exist.
      con = com.ibm.datatools.dsweb.otstext.internal.Utility.getJDBC_Connection();
      Runtime rt = Runtime.getRuntime();
      Process p = null; 
         
      // Snapshots are taken for members 0 to numMember-1. A count of zero yields an empty map and
      // leads to the no-data path.
      int numMember = StatusBarTop.getNumDBPartitions();
      // Merged result of all members: cursor name mapped to every snapshot row for that cursor.
      HashMap<String, ArrayList<Object[]>> cursorSubSecListMap = new HashMap<String, ArrayList<Object[]>>();
      // Turns the statement monitor switch on globally. The waitFor makes sure it has finished
      // before any snapshot is requested.
      command = "db2 update monitor switches using statement on global";
      p = rt.exec(command);
      p.waitFor();
      
      for (int member = 0; member < numMember; member++)
      {
        command = "db2 get snapshot for application agentid " + _applHandle + " at member " + member;
        // One snapshot process per member, selected by the application handle.
        p = rt.exec(command);
        BufferedReader input =
        new BufferedReader(new InputStreamReader(p.getInputStream()));
        // The output is parsed completely before waitFor, so the child process does not stall on a
        // full output pipe.
        HashMap<String, ArrayList<Object[]>> cursorSubSecMemberListMap = 
        		Utility.getSubsecFromStmtSnapshotOutput(input);
        input.close();
        p.waitFor();
        p.destroy();
        // Lists for the same cursor from different members are concatenated. For example, member 0
        // gives C1:[a,b] and member 1 gives C1:[c], which merge to C1:[a,b,c]. The first list
        // stored is extended in place.
        Set<String> keySet = cursorSubSecMemberListMap.keySet();
        for (Iterator<String> keys = keySet.iterator(); keys.hasNext();)
        {
          String key = keys.next();
          if (cursorSubSecListMap.containsKey(key))
          {
        	ArrayList<Object[]> list = cursorSubSecListMap.get(key);
            list.addAll(cursorSubSecMemberListMap.get(key));
          }
          else
          {
            cursorSubSecListMap.put(key, cursorSubSecMemberListMap.get(key));
          }            
        }
      }
      Set<String> cursors = cursorSubSecListMap.keySet();
      // Overwritten for each cursor. The value from the last cursor visited sets the width of the
      // final combined array.
      int aggDataColNum = 0;
      // Local maps holding, per cursor, the raw rows and the rows folded by subsection.
      HashMap<String, Object[][]> _cursorSubsecDataMap = new HashMap<String, Object[][]>();
      HashMap<String, Object[][]> _cursorSubsecAggDataMap = new HashMap<String, Object[][]>();
      for (Iterator<String> ite = cursors.iterator(); ite.hasNext();)
      {
        String cursorName = ite.next();
        ArrayList<Object[]> subSecs = cursorSubSecListMap.get(cursorName);
        int length = subSecs.size();
        // Cursors with no rows add nothing to either map.
        if (length > 0)
        {
          // The column count is taken from the first row. The aggregate row needs slots up to 16,
          // so source rows need at least 13 columns.
          int numCols = subSecs.get(0).length;
          Object [][] subsecData = new Object[length][numCols];
          // The array is already the exact size, so toArray fills it instead of allocating a new
          // one.
          subSecs.toArray(subsecData);
          _cursorSubsecDataMap.put(cursorName, subsecData);
          
          // Subsection number (source column 1) mapped to its aggregate row; rows sharing a
          // number, for example from different members, collapse into one.
          HashMap<Integer,Object[]> subSecNumDataMap = new HashMap<Integer,Object[]>();
          Object[] subSec;
          // Aggregate layout: 0 and 1 copied; 2 is the CPU sum; 3 and 4 are ratios computed later;
          // 5 to 10 are sums of source columns 4 to 9; 11 is the row count; 12 is a sum; 13 is
          // copied; 14 is a joined list; 15 and 16 are maxima.
          aggDataColNum = numCols + 4;
          subSec = new Object[aggDataColNum];
          // Row 0 seeds the first aggregate, which is why the loop below starts at 1.
          initSubSecRow(subSec, subsecData, 0);
          subSecNumDataMap.put((Integer)subSec[1], subSec);
          for (int i=1; i<subsecData.length; i++)
          {
            Integer subsecNum = (Integer)subsecData[i][1];
            if (subSecNumDataMap.containsKey(subsecNum))
            {
              subSec = subSecNumDataMap.get(subsecNum);
              // Running sums for a subsection already seen. Source column 3 feeds slot 2, so the
              // slots do not line up one-for-one with the source columns.
              subSec[2] = (Double)subSec[2] + (Double)subsecData[i][3];
              subSec[5] = (Long)subSec[5] + (Long)subsecData[i][4];
              subSec[6] = (Long)subSec[6] + (Long)subsecData[i][5];
              subSec[7] = (Long)subSec[7] + (Long)subsecData[i][6];
              subSec[8] = (Long)subSec[8] + (Long)subsecData[i][7];
              subSec[9] = (Long)subSec[9] + (Long)subsecData[i][8];
              subSec[10] = (Double)subSec[10] + (Double)subsecData[i][9];
              // Counts how many source rows were merged; the ratio step divides by this number.
              subSec[11] = (Integer)subSec[11] + 1;
              subSec[12] = (Integer)subSec[12] + (Integer)subsecData[i][10];
              // Non-null values from source column 12 are joined with ", ". For example, "0" and
              // then "1" give "0, 1".
              if (subsecData[i][12] != null)
              {
                if (subSec[14] == null)
                {
                  subSec[14] = subsecData[i][12];
                }
                else
                {
                  subSec[14] = ((String)subSec[14]).concat(", ").concat((String)subsecData[i][12]);
                }
              }
              // Slot 15 keeps the largest single-row CPU value seen for the subsection.
              if ((Double)subsecData[i][3] > (Double)subSec[15])
              {
                subSec[15] = subsecData[i][3];
              }              
              // Per-row sum of source columns 4 and 5; slot 16 keeps the largest.
              Long newMaxRow = (Long)subsecData[i][4] + (Long)subsecData[i][5];
              if (newMaxRow > (Long)subSec[16])
              {
                subSec[16] = newMaxRow;
              }              
            }
            else
            {
              subSec = new Object[aggDataColNum];
              initSubSecRow(subSec, subsecData, i);
              subSecNumDataMap.put((Integer)subSec[1], subSec);
            }
          }
        
          // One row per distinct subsection number, in HashMap order, which is unspecified.
          int aggDataLength = subSecNumDataMap.size();
          Object[][] subsecAggData = new Object[aggDataLength][aggDataColNum];
          subSecNumDataMap.values().toArray(subsecAggData);
          for (int i=0; i<subsecAggData.length; i++)
          {
            // Slot 3 becomes 1 minus average CPU over maximum CPU. For example, a total of 30 over
            // 3 rows with a maximum of 20 gives 1 - 10/20 = 0.5. Equal rows give 0.
            Integer dbpNum = (Integer)subsecAggData[i][11];
            double totalCpu = (Double)subsecAggData[i][2];
            double maxCpu = (Double)subsecAggData[i][15];
            // The row count starts at 1 in initSubSecRow, so only the maximum can be zero here.
            if (maxCpu == 0)
            {
            	subsecAggData[i][3] = new Double(0); // to avoid divide by 0 problem
            }
            else
            {
            	subsecAggData[i][3] = new Double(1.0 - totalCpu/dbpNum.intValue()/maxCpu);
            }
            // Same ratio for rows: slots 5 and 6 summed, divided by the count and then by slot 16.
            // For example, 100 rows over 4 entries with a maximum of 50 gives 1 - 25/50 = 0.5.
            Long totalRow = (Long)subsecAggData[i][5] + (Long)subsecAggData[i][6];
            Long maxRow = (Long)subsecAggData[i][16];
            if (maxRow == 0)
            {
            	subsecAggData[i][4] = new Double(0); // to avoid divide by 0 problem
            }
            else
            {
            	// The cast to double keeps the Long division from truncating.
            	subsecAggData[i][4] = new Double(1.0 - (double)totalRow/dbpNum.intValue()/maxRow);
            }
          }
          _cursorSubsecAggDataMap.put(cursorName, subsecAggData);
        }
      }
      
      // Taken when no member returned any cursor rows; the grid is cleared instead of being
      // updated.
      if (_cursorSubsecAggDataMap.isEmpty())
      {
        checkAndShowNoData(monData);
        return;
      }
      // Flattens every cursor's aggregate rows into one table. Cursor order follows HashMap
      // iteration.
      Iterator<String> aggDataIte = _cursorSubsecAggDataMap.keySet().iterator();
      ArrayList<Object[]> aggDataList = new ArrayList<Object[]>();
      while (aggDataIte.hasNext())
      {
        String cursorName = aggDataIte.next();
        Object [][] data = _cursorSubsecAggDataMap.get(cursorName);
        for (int i=0; i< data.length; i++)
        {
          aggDataList.add(data[i]);
        }
      }
      // Width comes from the last cursor's column count; rows from other cursors must share that
      // width.
      Object [][] aggData = new Object[aggDataList.size()][aggDataColNum];
      aggDataList.toArray(aggData);
      
      // Column ids are taken in order from the grid descriptors, so descriptor i names slot i of
      // each aggregate row.
      String[] synthColIds = new String[TxtRtmonQueries.podApplHandleDetailSubSecAggGridGCD.length];
      for (int i=0; i<TxtRtmonQueries.podApplHandleDetailSubSecAggGridGCD.length; i++)
      {
        synthColIds[i] = TxtRtmonQueries.podApplHandleDetailSubSecAggGridGCD[i].colName;
      }
      SynthQueryResult  synthQr = new SynthQueryResult(synthColIds);
      synthQr.setData(aggData);
      // Adds the result to the caller's map in place, under the key the superclass then reads.
      monData.put("podApplHandleDetailSubSecAgg", synthQr);
      // Reached only when snapshot collection and aggregation succeed.
      super.setQueryResult(monData, showDeltas);
    }
    catch (SQLException sqle) 
    {
      // Each failure is reported through Utility and returns without touching the grid.
      Utility.handleExceptionWithErrorMessage("Could not get DB2 snapshot information" , sqle);
      return;
    }
    catch (IOException ioe)
    {
      Utility.handleExceptionWithErrorMessage("Could not get DB2 snapshot information" , ioe);
      return;
    }
    catch (InterruptedException ie)
    {
      Utility.handleExceptionWithErrorMessage("Could not get DB2 snapshot information" , ie);
      return;      
    }
    finally
    {
      try
      {
        if(con != null)
          con.close();
      }
      catch(SQLException sqle)
      {
        // Failure to close is only logged; it does not reach the caller.
        TxtMain.logMsg("Could not close connection opened for running explain_from_section: " + sqle.getMessage());
        TxtMain.logOrPrintStack(sqle);
      }
    }
  }

  /**
   * Uses the state left by the last setSqlText. The window receives the text, the absolute value
   * of its hash code as a string, and the executable id, at size 72 by 30, centered.
   */
  public void displaySqlText()
  {
    if (_sqlText != null)
    {
      int hashcode = Math.abs(_sqlText.hashCode());
      String hashValue = String.valueOf(hashcode);     
      SqlDetailTextArea sqlDetailTA = new SqlDetailTextArea(
              "Query Text", 72, 30, _sqlText, hashValue, _execId, "");
      TxtMain.getGuiScreen().showWindow(sqlDetailTA, GUIScreen.Position.CENTER);
    }
    else
    {
      // Shown when the last refresh found no executable id or the cache returned null.
      PopMessage.showMessage("(no statement text)", "There is no statement text associated with application handle " + _applHandle);
    }
    return;
  } // display SQL

  /**
   * Reuses the agent refresh thread and grid across calls. The thread is built on this view's
   * rtmon engine with deltas ignored, and later calls only swap in the current handle. The grid
   * gets its title, handle and previous panel on every call, so leaving it returns to this view.
   * switchView then makes them current.
   */
  public void displayAgentDetail()
  {      
    // the agent query is parameterized by the application handle
    HashMap<String, String[]> queryIdParms = new HashMap<String, String[]>();
    queryIdParms.put("podApplHandleDetailAgent",     new String[] { _applHandle });

    // First call only; later calls go to setPodQueryIdParms, keeping the same thread object.
    if (_applHandleDetailAgentRefresh == null)
    {
      _applHandleDetailAgentRefresh = new RefreshThread(getRefreshThread().getRtmonEngine(),
                             "Application Handle Detail Agent", queryIdParms, null);
      _applHandleDetailAgentRefresh.setIgnoreDelta(true);
    }
    else
    {
      _applHandleDetailAgentRefresh.setPodQueryIdParms(queryIdParms);
    }
    
    if (_applHandleDetailAgentGrid == null)
    {
      _applHandleDetailAgentGrid = new GridApplHandleDetailAgent(TxtRtmonQueries.podApplHandleAgentDetailGridGCD,
          TxtRtmonQueries.podApplHandleAgentDetailGridGCD.length, _applHandleDetailAgentRefresh, "AGENT_TID");
    }
    
    _applHandleDetailAgentGrid.setViewName("Associated Agents for Application Handle " + _applHandle);
    _applHandleDetailAgentGrid.setApplHandle(_applHandle); 
    _applHandleDetailAgentGrid.setPreviousPanel(this);
    
    TxtRootWin.switchView(_applHandleDetailAgentGrid, _applHandleDetailAgentRefresh);
  }

  /**
   * Chooses one of four legends from whether the refresh thread is active and the platform. R
   * appears only when auto refresh is off, and Ctrl+f is left out on Windows, where
   * forceApplicationOff does nothing.
   */
  public String viewSpecificHotKeyLegend() {

    boolean isActive = getRefreshThread().isActive();

    if (isActive)
    {
      if ( Utility.isWindowsSystem() )
      {
        return autoRefreshMode_On + seperator + f_KeyHint + seperator + L_KeyHint + seperator + s_KeyHint + endingSpace;
      }
      return autoRefreshMode_On + seperator + f_KeyHint + seperator + L_KeyHint + seperator + s_KeyHint + seperator + Ctrl_f_KeyHint + endingSpace;
    }
    else 
    {
      if ( Utility.isWindowsSystem() )
      {
        return autoRefreshMode_Off + seperator + f_KeyHint + seperator + R_KeyHint + seperator + L_KeyHint + seperator + s_KeyHint  + endingSpace;
      }
      return autoRefreshMode_Off + seperator + f_KeyHint + seperator + R_KeyHint + seperator + L_KeyHint + seperator + s_KeyHint + seperator + Ctrl_f_KeyHint + endingSpace;
    }
  }
  
  /**
   * Runs only off Windows and only after the confirm dialog returns OK; any other result returns
   * with no action. It then runs the db2 force command for this handle and waits for it to finish.
   */
  public void forceApplicationOff()
  {
    // if on windows, doesn't do anything
    if ( Utility.isWindowsSystem() )
    {
      return;
    }

    // Dialog text includes the handle, so the user confirms the exact target.
    String confirmMessage = "Are you sure you want to force application " + _applHandle + "?";
    DialogResult dialogResult = DialogConfirm.showConfirm(TxtMain.getGuiScreen(), confirmMessage);
    if (dialogResult != DialogResult.OK) {
      return;
    }
    
    Connection con = null;
    try
    {
      con = com.ibm.datatools.dsweb.otstext.internal.Utility.getJDBC_Connection();
      Runtime rt = Runtime.getRuntime();
      Process p = null; 
      // The handle string goes into the command text unchanged.
      String command = "db2 force application (" + _applHandle + ")";
      p = rt.exec(command);
      // Blocks the calling thread until the command exits.
      p.waitFor();      
    }
    catch (SQLException sqle) 
    {
      // Failures are reported with a message, and the connection is still closed in the finally
      // block.
      Utility.handleExceptionWithErrorMessage("Could not force application off" , sqle);
      return;
    }
    catch (IOException ioe)
    {
      Utility.handleExceptionWithErrorMessage("Could not force application off" , ioe);
      return;
    }
    catch (InterruptedException ie)
    {
      Utility.handleExceptionWithErrorMessage("Could not force application off" , ie);
      return;      
    }
    finally
    {
      try
      {
        if(con != null)
          con.close();
      }
      catch(SQLException sqle)
      {
        TxtMain.logMsg("Could not close connection opened for running explain_from_section: " + sqle.getMessage());
        TxtMain.logOrPrintStack(sqle);
      }
    }    
  }

  /**
   * Application handle for this view
   * @param applHandle
   */
  public void setApplHandle(String applHandle) {
    // Does not reset _execIdColIx, _sqlText or _execId; the next setQueryResult recomputes the
    // last two.
    this._applHandle = applHandle;
  }

  /**
   * Reads the "podApplHandleDetailStmt" result. On a missing or empty result it nulls _sqlText and
   * returns before _execId is touched, so _execId keeps its value from an earlier refresh.
   */
  private void setSqlText(HashMap<String, QueryResult> monData) {
	//get podApplHandleDetailStmt data
	QueryResult stmtQR = monData.get("podApplHandleDetailStmt");
	
	if (stmtQR == null || stmtQR.getData().length == 0)
	{
	  _sqlText = null;
	  return;
	}
	
	Object[][] stmtData = stmtQR.getData();

    //get the EXECUTABLE_ID column index if not obtained yet
    if (_execIdColIx == -1)
    {
      // Looked up only once, then reused for every later refresh.
      _execIdColIx = stmtQR.getColIndex("EXECUTABLE_ID");
    }

    _execId = null;
    // Scans the rows in order and keeps the first non-null executable id.
    for (int i=0; i<stmtQR.getData().length; i++)
    {
      _execId = (byte[])stmtData[i][_execIdColIx];
      if (_execId != null)
        break;
    }
    if (_execId == null) 
    {
      _sqlText = null;
      return;
    }
    
    // Wrapped in ExecId for the cache lookup; the cache may return null, which displaySqlText
    // treats as no text.
    ExecId  execUd = new ExecId(_execId);
    _sqlText = SqlTextCache.getSingleSqlText (execUd);
  }
  /**
   * Seeds aggregate row subSec from source row `row`, using the layout described where
   * aggDataColNum is set. Source column 2 is never copied.
   */
  private void initSubSecRow(Object[] subSec, Object[][] subsecData, int row)
  {
    subSec[0] = subsecData[row][0];
    subSec[1] = subsecData[row][1];
    subSec[2] = subsecData[row][3];
    // Ratio placeholders, overwritten after all rows of the cursor are folded.
    subSec[3] = new Double(0.0);
    subSec[4] = new Double(0.0);
    subSec[5] = subsecData[row][4];
    subSec[6] = subsecData[row][5];
    subSec[7] = subsecData[row][6];
    subSec[8] = subsecData[row][7];
    subSec[9] = subsecData[row][8];
    subSec[10] = subsecData[row][9];
    // This row counts as the first merged row.
    subSec[11] = new Integer(1);
    subSec[12] = subsecData[row][10];
    subSec[13] = subsecData[row][11];
    subSec[14] = subsecData[row][12];
    // The maximums start from this single row: its own CPU, and its own sum of source columns 4
    // and 5 (slots 5 and 6).
    subSec[15] = subSec[2];
    subSec[16] = (Long)subSec[5] + (Long)subSec[6];
  }
  /**
   * Removes every grid row, from the last index down so each remaining index stays valid. It adds
   * the red no-data label and a blank row only when the application result is missing, null or
   * empty; otherwise the grid stays empty.
   */
  private void checkAndShowNoData(HashMap<String, QueryResult> monData)
  {
    for (int valRow = (getNrOfRows()-1); valRow >= 0; valRow--) {
      this.removeRow(valRow);
    }

    QueryResult appResult = monData.get("podApplHandleDetailApp");
    if (appResult == null || appResult.getData() == null || appResult.getData().length == 0)
    {
      String message = "No data is available for application handle " + _applHandle + "!";
      Component displayText = new Label(message, Terminal.Color.RED, true);
      this.addRow(new Component[]{displayText});
      this.addRow(new Component[]{new Label("")});
    }
  }
  /**
   * Fills the text area from the database when TxtConn.active is set. Each executable id for the
   * handle that resolves to text adds a "Query: n" header, the text split into lines, and a blank
   * line. Earlier content is cleared only when the first new text arrives. With no text found,
   * including when inactive, it shows "(no statement text)".
   */
  private void checkAndShowSQL()
  {
    // Width is the terminal column count minus 7; used both as the area's minimum width and as the
    // wrap limit below.
    int textScreenWidth = TxtMain.getTerminalSize().getColumns() - 7;
    _messageText.setMinimumSize(new TerminalSize(textScreenWidth, 0));
    
    int count = 0;
    if (TxtConn.active)
    {
      byte[] curExecId = null;
      ResultSet rs = null;
      PreparedStatement stmt = null;
      Connection conn = null;
      // The union collects ids from current workload activities and from the connection's last
      // executable id, and drops duplicate pairs.
      String sql = 
        "select wlo.application_handle, wlo.executable_id " +
        " from table(wlm_get_workload_occurrence_activities(null, -2)) as wlo " +
        " where wlo.application_handle = ? and executable_id is not null " +
        "union " +
        " select conn.application_handle, conn.last_executable_id as executable_id from table(mon_get_connection(null,-2)) conn " +
        " where application_handle = ? and last_executable_id is not null";
      try
      {
        conn = Utility.getJDBC_Connection();
        if (conn != null)
        {
          stmt = conn.prepareStatement(sql);
          stmt.setString(1, _applHandle);
          stmt.setString(2, _applHandle);

          rs = stmt.executeQuery();
          while (rs.next())
          {
            curExecId = rs.getBytes(2);
            // Each id is looked up separately; ids with no cached text add nothing and do not
            // raise the count.
            String sqlText = getExecuteStatementText (conn, curExecId);
            if (sqlText != null)
            {
              if (count == 0)
              {
                _messageText.clear();
              }
              count++;
              _messageText.appendLine("Query: " + count);
              // Tabs also start a new line, so tab-separated text appears one piece per line.
              String[] lines = sqlText.split("\n|\t");
              for (int i=0; i< lines.length; i++)
              {
                // Long lines wrap at spaces. A line is emitted when it already holds more than one
                // character and adding the next token plus 2 would exceed the width. With width
                // 20, "select a, b, c " (15) plus "from" (4+2=21) emits and starts "from ". A
                // single token longer than the width is kept whole.
                if (lines[i].length() > textScreenWidth)
                {
                  String[] tokens = lines[i].split(" ");
                  String newLine = "";
                  for (int j=0; j< tokens.length; j++)
                  {
                    if ((newLine.length() > 1) && 
                        (newLine.length() + tokens[j].length() + 2) > textScreenWidth)
                    {
                      _messageText.appendLine(newLine);
                      newLine = tokens[j] + " ";
                    }
                    else
                    {
                      newLine = newLine + tokens[j] + " ";
                    }
                  }                  
                  // Any line built here ends in a space, so this holds whenever the split produced
                  // at least one token.
                  if (newLine.length() > 0)
                  {
                    _messageText.appendLine(newLine);
                  }
                }
                else
                {
                  _messageText.appendLine(lines[i]);
                }
              }
              
              _messageText.appendLine("");
            }
          }
          rs.close();
        }
      }
      catch (Exception ex)
      {
        // Any failure is logged. Text already appended stays, and count decides the fallback
        // below.
        TxtMain.logOrPrintStack(ex);      
      }
      finally
      {
        try
        {
          // Close errors are ignored; the ResultSet is closed together with its statement.
          if (stmt != null)
          {
            stmt.close();
          }
          if (conn != null)
          {
            conn.close();
          }
        }
        catch (SQLException e)
        {
          
        }
      }
    }
    if (count == 0)
    {
      _messageText.clear();
      _messageText.appendLine("(no statement text)");
    }
  }
  
  /**
   * Looks up the statement text for one executable id. It makes up to two attempts with the first
   * parameter changed and takes STMT_TEXT from the first row of the first attempt that returns
   * one. It returns null for a null id, for no match in either attempt, or on any exception, which
   * is logged.
   */
  private String getExecuteStatementText (Connection conn, byte []execId)
  {
    String resultText = null;
    ResultSet rs = null;
    try
    {
      for (int i=0; i<2; i++)
      {
        if (execId != null)
        {
          // look the statement up with "D" first, then with "S"
          String sql = 
            "select STMT_TEXT from table(MON_GET_PKG_CACHE_STMT(?, ?, null, -2)) AS t";

          // The SQL passes through TxtRtmonQueries.tagInternalQuery before it is prepared.
          PreparedStatement pstmt = conn.prepareStatement(TxtRtmonQueries.tagInternalQuery(sql));
          if (i == 0)
          {
            pstmt.setString(1, "D");
          }
          else 
          {
            pstmt.setString(1, "S");            
          }
          pstmt.setBytes(2, execId);
  
          rs = pstmt.executeQuery();
          // Only the first row is read; the break skips the second attempt once text is found.
          if (rs.next())
          {
            resultText = rs.getString(1);
            rs.close();
            pstmt.close();
            break;
          }
          rs.close();
          pstmt.close();
        }
      }
    }
    catch (Exception ex)
    {
      TxtMain.logOrPrintStack(ex);
    }
    return resultText;
  }

  /* QueryResult tile descriptor for setting the content of the tiles
   * Please refer to the comment in TileDesc for the required properties
   * The tile row should be set between 0 to 1
   * The tile column should be set between 1 to 6
   */
  // Left summary tile display descriptor, 2 rows x 6 columns
  private TileDesc[] leftSummaryCountTD1 = 
      new TileDesc[] {new TileDesc (0, 1,  "ConnTime:",    "",GridColFmt.TS2DATETIME,      6, "podApplHandleDetailApp", "CONNECTION_START_TIME"),
                      new TileDesc (0, 2,  "Application Handle:",     "",GridColFmt.LONG,    6, "podApplHandleDetailApp", "APPLICATION_HANDLE"),
                      new TileDesc (0, 3,  "Hash loops:",     "",GridColFmt.LONG,    6, "podApplHandleDetailApp", "TOTAL_HASH_LOOPS"),
                      new TileDesc (0, 4,  "Sorts ovf:",     "",GridColFmt.LONG,   6, "podApplHandleDetailApp", "SORT_OVERFLOWS"),
                      new TileDesc (0, 5,  "Rows Ins:",     "",GridColFmt.LONG,     6, "podApplHandleDetailApp", "ROWS_INSERTED"),
                      new TileDesc (0, 6,  "Cpu Time:",     "",GridColFmt.DOUBLE_MS_LABEL,    6, "podApplHandleDetailApp", "TOTAL_CPU_TIME_MS"),

                      new TileDesc (1, 1,  "UOW Start:",     "",GridColFmt.TS2DATETIME,     6, "podApplHandleDetailApp", "UOW_START_TIME"),
                      new TileDesc (1, 2,  "Coord DBP:",    "",GridColFmt.INT,             6, "podApplHandleDetailApp", "COORD_MEMBER"),
                      new TileDesc (1, 3,  "HJoin ovf:",  "",GridColFmt.LONG,           6, "podApplHandleDetailApp", "HASH_JOIN_OVF"),
                      new TileDesc (1, 4,  "Rows Read:",    "",GridColFmt.LONG,           6, "podApplHandleDetailApp", "ROWS_READ"),
                      new TileDesc (1, 5,  "Rows Upd:",     "",GridColFmt.LONG,           6, "podApplHandleDetailApp", "ROWS_UPDATED"),
                      new TileDesc (1, 6,  "AvgCpuStmt:",    "",GridColFmt.DOUBLE_MS_LABEL,       6, "podApplHandleDetailApp", "AVG_CPU_TIME_MS_PER_STMT")};
  /**
   * Every descriptor here reads a column of "podApplHandleDetailApp", the same result
   * checkAndShowNoData tests for emptiness.
   */
  private TileDisplayDesc 	leftSummaryCountTDD1 = new TileDisplayDesc(leftSummaryCountTD1); 
  
  
  // Center summary tile display descriptor, 1 row x 6 columns
  private TileDesc[] centerSummaryCountTD1 = 
    new TileDesc[] {new TileDesc (0, 1,  "Appl Name:",    "",GridColFmt.RJ_TEXT,      6, "podApplHandleDetailApp", "APPLICATION_NAME"),
                    new TileDesc (0, 2,  "Coord id:",    "",GridColFmt.LONG,         6, "podApplHandleDetailApp", "AGENT_TID"),
                    new TileDesc (0, 3,  "SQL Stmts:",    "",GridColFmt.LONG,        6, "podApplHandleDetailApp", "SQL_STMTS"),
                    new TileDesc (0, 4,  "Rows Sel:",    "",GridColFmt.LONG,         6, "podApplHandleDetailApp", "ROWS_RETURNED"),                    
                    new TileDesc (0, 5,  "Rows Del:",    "",GridColFmt.LONG,        6, "podApplHandleDetailApp", "ROWS_DELETED"),
                    new TileDesc (0, 6,  "Memory:",  "",GridColFmt.PROMOTE_BYTES_LABEL,         6, "podApplHandleDetailApp", "MEMORY_POOL_USED_BYTES")};
  /**
   * Single row of application-level values, shown as the first center tile.
   */
  private TileDisplayDesc 	centerSummaryCountTDD1 = new TileDisplayDesc(centerSummaryCountTD1); 
  
  // Right summary tile display descriptor, 2 rows x 6 columns
  private TileDesc[] rightSummaryCountTD1 = 
    new TileDesc[] {new TileDesc (0, 1,  "DB User:",    "",GridColFmt.RJ_TEXT,     6, "podApplHandleDetailApp", "SYSTEM_AUTH_ID"),
                    new TileDesc (0, 2,  "Client pid:",    "",GridColFmt.LONG,         6, "podApplHandleDetailApp", "CLIENT_PID"),
                    new TileDesc (0, 3,  "Sorts:",  "",GridColFmt.LONG,           6, "podApplHandleDetailApp", "TOTAL_SORTS"),
                    new TileDesc (0, 4,  "Read/Sel:",    "",GridColFmt.DOUBLE,   6, "podApplHandleDetailApp", "AVERAGE_READS_PER_ROW"),
                    new TileDesc (0, 5,  "Locks held:",  "",GridColFmt.LONG,     6, "podApplHandleDetailApp", "NUM_LOCKS_HELD"),
                    new TileDesc (0, 6,  "Dyn. SQL:",    "",GridColFmt.LONG,     6, "podApplHandleDetailApp", "DYNAMIC_SQL_STMTS"),
                    
                    new TileDesc (1, 1,  "OS User:",     "",GridColFmt.RJ_TEXT,    6, "podApplHandleDetailApp", "EXECUTION_ID"),
                    new TileDesc (1, 2,  "Hash joins:",   "",GridColFmt.LONG,       6, "podApplHandleDetailApp", "TOTAL_HASH_JOINS"),
                    new TileDesc (1, 3,  "Sort time:",   "",GridColFmt.DOUBLE_MS_LABEL,       6, "podApplHandleDetailApp", "TOTAL_SECTION_SORT_TIME_MS"),
                    new TileDesc (1, 4,  "Rows Wrtn:",   "",GridColFmt.LONG,       6, "podApplHandleDetailApp", "ROWS_MODIFIED"),
                    new TileDesc (1, 5,  "Trans:", 	"",GridColFmt.LONG,            6, "podApplHandleDetailApp", "TOTAL_TRANS"),                    
                    new TileDesc (1, 6,  "Static SQL :", 	"",GridColFmt.LONG,    6, "podApplHandleDetailApp", "STATIC_SQL_STMTS"),};  
  /**
   * Wrapped descriptors for the first right tile, read from the application result.
   */
  private TileDisplayDesc 	rightSummaryCountTDD1 = new TileDisplayDesc(rightSummaryCountTD1);   
  
  // Left summary tile display descriptor, 2 rows x 6 columns
  private TileDesc[] leftSummaryCountTD2 = 
      new TileDesc[] {new TileDesc (0, 1,  "----------",    "",GridColFmt.LJ_TEXT,      30, "podApplHandleDetailStmt", "STMT_TEXT"),
                      new TileDesc (0, 2,  "Start:",    "",GridColFmt.TS2DATETIME,       6, "podApplHandleDetailStmt", "ENTRY_TIME"),
                      new TileDesc (0, 3,  "AgentTop:",    "",GridColFmt.LONG,            6, "podApplHandleDetailStmt", "AGENTS_TOP"),
                      new TileDesc (0, 4,  "Agents:",    "",GridColFmt.LONG,              6, "podApplHandleDetailStmt", "NUM_AGENTS"),                      
                      new TileDesc (0, 5,  "Card Est:",    "",GridColFmt.LONG,            6, "podApplHandleDetailStmt", "QUERY_CARD_ESTIMATE"),  
                      new TileDesc (0, 6,  "Degree:",    "",GridColFmt.LONG,              6, "podApplHandleDetailStmt", "QUERY_ACTUAL_DEGREE"),
                                            
                      new TileDesc (1, 1,  "----------",    "",GridColFmt.CUSTOM_RJ,      6, "podApplHandleDetailStmt", "DASH_LINE10"), // dash line
                      new TileDesc (1, 2,  "Cpu Time:",    "",GridColFmt.DOUBLE_MS_LABEL,       6, "podApplHandleDetailStmt", "TOTAL_CPU_TIME_MS"),                      
                      new TileDesc (1, 3,  "SortTime:",   "",GridColFmt.DOUBLE_MS_LABEL,     6, "podApplHandleDetailStmt", "TOTAL_SECTION_SORT_TIME_MS"),
                      new TileDesc (1, 4,  "Logical Reads:",   "",GridColFmt.LONG,   6, "podApplHandleDetailStmt", "POOL_L_READS"),
                      new TileDesc (1, 5,  "HitRatio:",   "",GridColFmt.PERCENT,       6, "podApplHandleDetailStmt", "HIT_RATIO"),                      
                      new TileDesc (1, 6,  " ",   "",GridColFmt.CUSTOM_RJ,       6, "podApplHandleDetailStmt", "BLANK")};
  /**
   * Statement-level tiles read "podApplHandleDetailStmt", the result setSqlText also reads. Column
   * names without a matching monitor column are passed through as given.
   */
  private TileDisplayDesc 	leftSummaryCountTDD2 = new TileDisplayDesc(leftSummaryCountTD2); 
  
  // Center summary tile display descriptor, 1 row x 6 columns
  private TileDesc[] centerSummaryCountTD2 = 
    new TileDesc[] {new TileDesc (0, 1,  "---------------",    "",GridColFmt.CUSTOM_RJ,     6, "podApplHandleDetailStmt", "STMT_STATE"),
                    new TileDesc (0, 2,  "Elapse:",    "",GridColFmt.DOUBLE_MS_LABEL,            6, "podApplHandleDetailStmt", "STMT_EXEC_TIME_MS"),
                    new TileDesc (0, 3,  "SortOvf:",    "",GridColFmt.LONG,             6, "podApplHandleDetailStmt", "SORT_OVERFLOWS"),                    
                    new TileDesc (0, 4,  "Physical Reads:",    "",GridColFmt.LONG,      6, "podApplHandleDetailStmt", "POOL_P_READS"),
                    new TileDesc (0, 5,  "MaxDbpCpu:",    "",GridColFmt.CUSTOM_RJ,           6, "podApplHandleDetailStmt", "MAXDBP_CPU_TIME_MS"),
                    new TileDesc (0, 6,  " ",    "",GridColFmt.CUSTOM_RJ,                     6, "podApplHandleDetailStmt", "BLANK")
                   };
  
  /**
   * Wrapped descriptors for the second center tile, also read from the statement result.
   */
  private TileDisplayDesc 	centerSummaryCountTDD2 = new TileDisplayDesc(centerSummaryCountTD2); 
  
  // Right summary tile display descriptor, 2 rows x 6 columns
  private TileDesc[] rightSummaryCountTD2 = 
    new TileDesc[] {new TileDesc (0, 1,  "----------",    "",GridColFmt.CUSTOM_RJ,     6, "podApplHandleDetailStmt", "DASH_LINE10"),
                    new TileDesc (0, 2,  "Cost Est:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "QUERY_COST_ESTIMATE"),
                    new TileDesc (0, 3,  "Sorts:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "TOTAL_SORTS"),
                    new TileDesc (0, 4,  "DataReads:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "POOL_DATA_L_READS"),
                    new TileDesc (0, 5,  "IndexReads:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "POOL_INDEX_L_READS"),
                    new TileDesc (0, 6,  " ",   "",GridColFmt.CUSTOM_RJ,       6, "podApplHandleDetailStmt", "BLANK"),
                    
                    new TileDesc (1, 1,  "----------",    "",GridColFmt.CUSTOM_RJ,     6, "podApplHandleDetailStmt", "DASH_LINE10"),
                    new TileDesc (1, 2,  "TempReads:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "TEMP_L_READS"),
                    new TileDesc (1, 3,  "IntRowsIns:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "INT_ROWS_INSERTED"),
                    new TileDesc (1, 4,  "IntRowsDel:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "INT_ROWS_DELETED"),
                    new TileDesc (1, 5,  "IntRowsUpd:",    "",GridColFmt.LONG,    6, "podApplHandleDetailStmt", "INT_ROWS_UPDATED"),
                    new TileDesc (1, 6,  " ",   "",GridColFmt.CUSTOM_RJ,       6, "podApplHandleDetailStmt", "BLANK")
    };  
  /**
   * Wrapped descriptors for the second right tile.
   */
  private TileDisplayDesc 	rightSummaryCountTDD2 = new TileDisplayDesc(rightSummaryCountTD2);   

  /**
   * Builds the application and statement summary tiles and the query text area.
   */
  public GridApplHandleDetail(GridColDesc[] gcd, int length, RefreshThread refreshThread, String sortColumnName) 
  {
    // The superclass receives the view title, grid descriptors, refresh thread and sort column.
    super("Application Handle Detail", gcd, length, refreshThread, sortColumnName);
    
    // All six tiles share the view's refresh thread. Index 0 of each side holds application values
    // and index 1 holds statement values.
    BaseCmp _centerSummary1 = new TileApplHandleDetailSummary("Application Handle Detail center summary1",  null, centerSummaryCountTDD1, refreshThread);
    BaseCmp _leftSummary1   = new TileApplHandleDetailSummary("Application Handle Detail left Summary1",    null, leftSummaryCountTDD1,   refreshThread);
    BaseCmp _rightSummary1  = new TileApplHandleDetailSummary("Application Handle Detail right Summary1",   null, rightSummaryCountTDD1,  refreshThread);
    BaseCmp _centerSummary2 = new TileApplHandleDetailSummary("Application Handle Detail center summary2",  null, centerSummaryCountTDD2, refreshThread);
    BaseCmp _leftSummary2   = new TileApplHandleDetailSummary("Application Handle Detail left Summary2",    null, leftSummaryCountTDD2,   refreshThread);
    BaseCmp _rightSummary2  = new TileApplHandleDetailSummary("Application Handle Detail right Summary2",   null, rightSummaryCountTDD2,  refreshThread);
    _centerSummary = new BaseCmp [] {_centerSummary1, _centerSummary2};
    _leftSummary = new BaseCmp [] {_leftSummary1, _leftSummary2};
    _rightSummary = new BaseCmp [] {_rightSummary1, _rightSummary2};

    // A panel holding the statement text area becomes the view's message area.
    Panel body = new Panel();
    _messageText = new TextArea();
    Action cancelAction = new Action() 
    {
      public void doAction() 
      {
        try 
        {
          // Escape in the panel makes java.awt.Robot send a Tab press and release at the
          // operating-system level. If the Robot cannot be created, the exception is logged.
          Robot robot = new Robot();
          robot.keyPress(KeyEvent.VK_TAB);
          robot.keyRelease(KeyEvent.VK_TAB);
        }
        catch (AWTException e)
        {
          TxtMain.logOrPrintStack(e);
        }
      }
    };
    body.addShortcut(Key.Kind.Escape, cancelAction);
    body.addComponent(_messageText);
    // Single message component, the panel holding the text area that checkAndShowSQL fills.
    _messages = new Component[] {body};
    
  } // constructor
  
} // class
