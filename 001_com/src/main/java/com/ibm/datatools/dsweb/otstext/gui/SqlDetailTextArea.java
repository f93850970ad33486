/*
 * Builds a Lanterna terminal window that shows one SQL statement wrapped to the window width and
 * offers key shortcuts for acting on it. The constructor wraps the text with splitText and builds
 * four Action objects that capture its arguments. The x key makes a DB2 explain of the statement's
 * section through db2exfmt and opens the result in an editor. The w key saves the text to a file,
 * E opens a scratch copy in an editor, and Escape closes the window. The explain and edit actions
 * launch external processes, read their error output with getStdError and block until the
 * processes end; the explain action also calls isLocalhost and createExplainTables first.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Theme;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.TextArea;
import com.googlecode.lanterna.gui.layout.LayoutParameter;
import com.googlecode.lanterna.input.Key;
import com.googlecode.lanterna.terminal.Terminal;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;
import com.ibm.db2.jcc.DB2Sqlca;
import com.ibm.db2.jcc.am.SqlException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Random;
import java.util.Vector;

/**
 * The whole window is assembled in the constructor. Connection settings are read from static
 * fields of TxtConn, and the screen, logging and stack-trace helpers from TxtMain, at the moment a
 * shortcut fires rather than at construction.
 */
public class SqlDetailTextArea extends Window {
  /**
   *
   * Constructor passes the following parameters:
   * @param String title      - Title of the SQL text window
   * @param int    maxW        - Maximum width of the window
   * @param int    maxH        - Maximum height of the window
   * @param String sqlText    - SQL Text to display in the window
   * @param String hashValue  - Hash value of the SQL text to display in window
   * @param byte[] execId     - Executable id of the statement section to explain
   * @param String headerText - Header information to display above the window
   */
  public SqlDetailTextArea(String title,
                           int    maxW,
                           int    maxH,
                           String sqlText,
                           String hashValue,
                           byte[] execId,
                           String headerText) {
    /* Use superclass constructor           */
    /****************************************/
    super(title);
    /****************************************/
    /* Create a panel to hold the window    */
    /* contents.                            */
    /****************************************/
    Panel actionPanel = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
    /****************************************/
    /* Create an formatted area to display  */
    /* the SQL text.                        */
    /****************************************/
    TextArea sqlTextArea = new TextArea(new TerminalSize(maxW, maxH - 2), "");
    /****************************************/
    /* Create a label to display the header */
    /* above the text area.                 */
    /****************************************/
    Label headerLabel = new Label(headerText);
    /****************************************/
    /* Split the SQL text into segments to  */
    /* specified length (maxW - 2).         */
    /****************************************/
    String[] lines = splitText(sqlText, (maxW - 2));
    /****************************************/
    /* Loop through each line.              */
    /****************************************/
    for (int i = 0; i < lines.length; i++) {
      /********************************************/
      /* Add line to the display, skipping unused */
      /* array entries.                           */
      /********************************************/
      if (lines[i] != null) sqlTextArea.appendLine(lines[i]);
    }
    // Generate action listener for access plan for the SQL statement
    Action explain = new Action() {
      // Runs on the x key, and its order matters. The connection is opened before tagging and
      // table creation. The explain call must finish before its output names are read, and
      // db2exfmt must exit before its file is checked. The finally block closes the connection and
      // deletes the temporary file on every path past the local-host check, including errors.
      public void doAction() {
        // Declared outside the try so the finally block can close it; it stays null if
        // getConnection throws.
        Connection con = null;
        // Set only once the explain output name is chosen, so the finally block tries a delete
        // only after that point has been reached.
        String fileName = null;
        File f = null;

        // First check to see if the host name is local host
        if (!isLocalhost(TxtConn.host)) {
          // Reached when isLocalhost rejects TxtConn.host. A message window is shown and the
          // return skips close(), leaving this window open.
          WinTextArea warningArea = new WinTextArea("Message", 78, 40, new String[] {"DB2 explain information only works in local host.", "Please runs this program in local host."});
          TxtMain.getGuiScreen().showWindow(warningArea, GUIScreen.Position.CENTER);
          return;
        }

        try {
          // A driverType of 4 passes the stored user id and password; any other value connects
          // with the URL alone.
          if (TxtConn.driverType.intValue() == 4) {
            con = DriverManager.getConnection(TxtConn.getDbUrl(), TxtConn.userId, TxtConn.userPw);
          }
          else {
            con = DriverManager.getConnection(TxtConn.getDbUrl());
          }

          // tag this connection via sysproc.wlm_set_client_info
          try {
            // Tagging is best effort: a failure is logged and the explain goes ahead on the same
            // connection. This cstmt is scoped to the inner try, which is why the later
            // declaration of the same name compiles.
            CallableStatement cstmt = con.prepareCall("call wlm_set_client_info(null,null,(select 'IBM DSM: dsmtop' from sysibm.sysdummy1),null,null)");
            cstmt.execute();
          }
          catch (SQLException e) {
            TxtMain.logMsg("Unable to tag connection via wlm_set_client_info: " + e.getMessage());
            TxtMain.logOrPrintStack(e);
          }

          // create explain tables (if not exist) for explain_from_section
          createExplainTables(con);

          // call explain_from_section
          CallableStatement cstmt = con.prepareCall("call SYSPROC.EXPLAIN_FROM_SECTION(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
          // The executable id given to the constructor is passed as binary to pick the section.
          // Parameter 5 is both input and output: it is set to an empty string and also registered
          // as an output.
          cstmt.setObject(1, execId, Types.BINARY);
          cstmt.setString(2, "M");
          cstmt.setNull(3, Types.VARCHAR);
          cstmt.setInt(4, 0);
          // register output parameters
          cstmt.setString(5, "");
          cstmt.registerOutParameter(5, Types.VARCHAR);
          // Every output parameter must be registered before execute(), or its value cannot be
          // read afterwards.
          cstmt.registerOutParameter(6, Types.VARCHAR);
          cstmt.registerOutParameter(7, Types.TIMESTAMP);
          cstmt.registerOutParameter(8, Types.VARCHAR);
          cstmt.registerOutParameter(9, Types.VARCHAR);
          cstmt.registerOutParameter(10, Types.VARCHAR);

          cstmt.execute();

          // get the output parameters
          cstmt.getString(5);
          // Outputs 5 to 7 are read and discarded. Only outputs 8 and 9 are kept, and they become
          // the -n and -s values passed to db2exfmt.
          cstmt.getString(6);
          cstmt.getString(7);
          String sourceName = cstmt.getString(8);
          String sourceSchema = cstmt.getString(9);

          // invoke db2exfmt
          Runtime rt = Runtime.getRuntime();
          // osName is read once here and later decides which editor opens the explain file.
          String platformName = TxtConn.osName;
          Process p = null;
          // Get a file name and the database name
          long millis = System.currentTimeMillis();
          // The output name is explain.<n>, where n comes from a Random seeded with the current
          // time, e.g. explain.123456789. It is a relative name, so db2exfmt, file.exists() and
          // the editor all resolve it against the working directory.
          Random rand = new Random(millis);
          long ext = Math.abs(rand.nextInt());
          fileName = "explain." + ext;
          String dbName = TxtConn.dbName;
          // db2exfmt options
          String dataFlow = "-o " + fileName + " -d "  + dbName + " -g -# 0 -w -1 -n "+ sourceName + " -s "+ sourceSchema;
          // rt.exec(String) splits the command on whitespace, so each option value has to be a
          // single token for the options to line up.
          dataFlow = dataFlow + " -no_prompt";

          TxtMain.logMsg("Launching "+"db2exfmt "+dataFlow);
          p = rt.exec("db2exfmt "+dataFlow);
          // stderr is read to its end before waitFor, so this returns only once db2exfmt closes
          // its error stream. The collected text is logged even when nothing was written, in which
          // case it is "[]".
          String errorMessage = getStdError(p);
          TxtMain.logMsg(errorMessage);
          p.waitFor();  // done

          // open db2exfmt output file in text editor
          File file = new File(fileName);
          // The process exit code is not examined. A missing output file is what triggers the
          // privilege error message.
          if (!file.exists()) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Insufficient privileges to create DB2 explain file"} );
            TxtMain.logMsg("Could not get DB2 explain information due to can not create DB2 explain file");
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
          }
          else if (platformName != null) {
            // Open the file with appropriate editor
            TxtMain.logMsg("Launching editor to view explain information from file: "+fileName);
            // Because of toUpperCase, any osName containing windows in any letter case opens
            // notepad; any other non-null name runs vi.
            if (platformName.toUpperCase().indexOf("WINDOWS") != -1) {
              p = rt.exec("notepad.exe "+fileName);
              p.waitFor();  // done
            } else {
              // Issue the command vi on the file
              p = rt.exec(new String[] {"sh", "-c", "vi "+fileName+" >/dev/tty </dev/tty"});
              // vi runs through sh with its input and output tied to /dev/tty, so it draws on the
              // same terminal as this screen. waitFor blocks the GUI until vi exits, and
              // completeRefresh then redraws the whole Lanterna screen over whatever vi left.
              p.waitFor();
              // Do a refresh of the Dsmtop screen in case vi has messed it up
              TxtMain.getGuiScreen().getScreen().completeRefresh();
            }
          }
          else {
            // Reached only when osName is null.
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not get DB2 explain information due to unknown client platform"} );
            TxtMain.logMsg("Could not get DB2 explain information due to unknown client platform");
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
          }

        } catch (SqlException sqle) {
          // The driver's SqlException handler sits before the general SQLException one, so the
          // exceptions it matches get messages chosen by error code. For -20503 the SQLCA message
          // tokens are compared with "5" and "6", and any other token gets the generic
          // not-supported line.
          DB2Sqlca sqlca = sqle.getSqlca();
          String[] errorMessages;
          int errorCode = sqle.getErrorCode();
          switch (errorCode) {
          case -20501:
            errorMessages = new String[] { "The explain facility failed because the specified section could not be found." };
            break;
          case -20503:
            if (sqlca.getSqlErrmc().equalsIgnoreCase("5")) {
              errorMessages = new String[] { "The section does not contain access plan information." ,
                                             "Some sections for statements such as DDL do not contain an access plan.",
                                             "The explain facility cannot be used on these sections." };
            } else if (sqlca.getSqlErrmc().equalsIgnoreCase("6")) {
              errorMessages = new String[] { "The section does not exist because the statement is invalid." ,
                                             "The statement was in error when the package was bound." };
            } else {
              errorMessages = new String[] { "The explain facility is not supported for the specified section." };
            }
            break;
          default:
            errorMessages = new String[] { "Could not get DB2 explain information ", sqle.getMessage() } ;
          }
          // Like every handler here, this one logs the error and shows a window. Control then
          // passes through the finally block to close().
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , errorMessages );
          TxtMain.logMsg(sqle.getMessage());
          TxtMain.logOrPrintStack(sqle);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } catch (SQLException e) {
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not getDB2 explain information", e.getMessage()} );
          TxtMain.logMsg(e.getMessage());
          TxtMain.logOrPrintStack(e);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } catch (IOException ioe) {
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not getDB2 explain information", ioe.getMessage()} );
          TxtMain.logMsg(ioe.getMessage());
          TxtMain.logOrPrintStack(ioe);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } catch (InterruptedException ie) {
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not getDB2 explain information", ie.getMessage()} );
          TxtMain.logMsg(ie.getMessage());
          TxtMain.logOrPrintStack(ie);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } finally {
          // The connection is closed first and the explain file deleted second. If close() throws,
          // the jump to the SQLException handler skips the delete. When db2exfmt never created the
          // file, delete() just returns false.
          try {
            if (con != null) con.close();
            if (fileName != null) {
              f = new File(fileName);
              if (f != null) f.delete();
            }
          } catch (SecurityException se) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not delete the temporary explain file "+fileName+" due to security restrictions.", se.getMessage()} );
            TxtMain.logMsg("Could not delete the temporary explain file "+fileName+" due to security restrictions.");
            TxtMain.logOrPrintStack(se);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
          } catch (SQLException sqle) {
            TxtMain.logMsg("Could not close connection opened for running explain_from_section: " + sqle.getMessage());
            TxtMain.logOrPrintStack(sqle);
          }
        }
        // Reached after success or any handled error, and closes this window.
        close();
      }
    };

    // Generate action listener  for write SQL to a file
    String fileName =  "dynsql" + hashValue + ".sql";
    // sql aliases the constructor's sqlText for the write and edit actions. The fileName above is
    // captured by the write action too, so both must stay effectively final.
    final String sql = sqlText; // Making a local final variable to be referenced by the Action below
    // Runs on the w key. It saves the text to dynsql<hashValue>.sql in the working directory, e.g.
    // a hash of ab12 gives dynsqlab12.sql. An existing file of that name is overwritten, and a
    // null sql leaves an empty file. getBytes uses the platform default charset.
    Action write = new Action() {
      public void doAction() {
        try {
          FileOutputStream f = new FileOutputStream(fileName);
          try {
            if (sql != null) {
              f.write(sql.getBytes());
            }
          } finally {
            // Closing in finally releases the stream even when write throws; that IOException
            // still reaches the handlers below.
            f.close();
          }
          WinTextArea sqlWindow = new WinTextArea("Info", 78, 4, new String[] {"Saved SQL text to "+fileName} );
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } catch (FileNotFoundException fne) {
          // FileNotFoundException extends IOException, so it must be caught first.
          // FileOutputStream throws it when the path cannot be opened for writing.
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not save the file "+fileName+" Probable cause: Access Denied", fne.getMessage()} );
          TxtMain.logMsg(fne.getMessage());
          TxtMain.logOrPrintStack(fne);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } catch (SecurityException se) {
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not save the file due to security restrictions.", se.getMessage()} );
          TxtMain.logMsg(se.getMessage());
          TxtMain.logOrPrintStack(se);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        } catch (IOException ioe) {
          WinTextArea sqlWindow = new WinTextArea("Error", 78, 40, new String[] {"Could not write to file:"+fileName, ioe.getMessage()} );
          TxtMain.logMsg(ioe.getMessage());
          TxtMain.logOrPrintStack(ioe);
          TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
        }
        // The window closes after a save or a reported failure alike.
        close();
      }
    };



    // Generate action listener for editing SQL
    Action edit = new Action() {
      // Runs on the E key. It writes the text to the fixed scratch file .dynsql.sql, opens it in
      // an editor and deletes it in the finally block. The edited content is never read back.
      public void doAction() {
        String fileName = ".dynsql.sql";
        File f = null;
        // The outer try exists for the finally block that deletes f. f is assigned before the
        // stream opens, so the early returns below still reach that delete.
        try {
          try {
            f = new File(fileName);
            FileOutputStream fos = new FileOutputStream(f);
            try {
              if (sql != null) {
                fos.write(sql.getBytes());
              }
            } finally {
              fos.close();
            }
          } catch (FileNotFoundException fne) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , new String[] {"Could not save the file "+fileName+" Probable cause: Access Denied", fne.getMessage()} );
            TxtMain.logMsg(fne.getMessage());
            TxtMain.logOrPrintStack(fne);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
            // These returns skip close(), so the window stays open after a failed write.
            return;
          } catch (SecurityException se) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , new String[] {"Could not save the file due to security restrictions.", se.getMessage()} );
            TxtMain.logMsg(se.getMessage());
            TxtMain.logOrPrintStack(se);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
            return;
          } catch (IOException ioe) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , new String[] {"Could not write to file:"+fileName, ioe.getMessage()} );
            TxtMain.logMsg(ioe.getMessage());
            TxtMain.logOrPrintStack(ioe);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
            return;
          }


          Runtime rt = Runtime.getRuntime();
          String platformName = TxtConn.osName;
          try {
            TxtMain.logMsg("Launching editor to view file:"+fileName);
            // Uses the same editor choice as the explain action. A null osName shows an error, a
            // name containing WINDOWS opens notepad, and anything else runs vi on the terminal and
            // then redraws the screen.
            if (platformName != null) {
              if (platformName.toUpperCase().indexOf("WINDOWS") != -1) {
                Process p = rt.exec("notepad.exe "+fileName);
                // Reading the editor's error output to its end happens before waitFor. Only a
                // non-null result is logged.
                String errorMessage = getStdError(p);
                if (errorMessage != null) {
                  TxtMain.logMsg(errorMessage);
                }
                p.waitFor();  // done
              } else {
                Process p = rt.exec(new String[] {"sh", "-c", "vi "+fileName+" >/dev/tty </dev/tty"});
                String errorMessage = getStdError(p);
                if (errorMessage != null) {
                  TxtMain.logMsg(errorMessage);
                }
                p.waitFor();
                // Do a refresh of the Dsmtop screen in case vi has messed it up
                TxtMain.getGuiScreen().getScreen().completeRefresh();
              }
            }
            else {
              WinTextArea sqlWindow = new WinTextArea("Error", 78, 4 , new String[] {"Could not launch an editor with fileName:"+fileName, " due to unknown client platform"} );
              TxtMain.logMsg("Could not launch an editor with fileName:"+fileName+" due to unknown client platform");
              TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
            }
          }
          catch (IOException ioe) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , new String[] {"Could not launch an editor with fileName:"+fileName, ioe.getMessage()} );
            TxtMain.logMsg(ioe.getMessage());
            TxtMain.logOrPrintStack(ioe);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
          } catch (InterruptedException ie) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , new String[] {"Could not launch an editor with fileName:"+fileName, ie.getMessage()} );
            TxtMain.logMsg(ie.getMessage());
            TxtMain.logOrPrintStack(ie);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
          }
        } finally {
          try {
            if (f != null) f.delete();
          } catch (SecurityException se) {
            WinTextArea sqlWindow = new WinTextArea("Error", 78, 40 , new String[] {"Could not delete the file "+fileName+" due to security restrictions.", se.getMessage()} );
            TxtMain.logMsg(se.getMessage());
            TxtMain.logOrPrintStack(se);
            TxtMain.getGuiScreen().showWindow(sqlWindow, GUIScreen.Position.CENTER);
          }
        }
        // Reached after the editor exits or a launch error is shown; the scratch file has already
        // been deleted by then.
        close();
      }
    };

    // Key hint shown under the text. Case matters: edit is bound to upper-case E only.
    Label actionLabel = new Label("x=db2exfmt w=write E=edit ", Terminal.Color.WHITE);
    actionLabel.setStyle(Theme.Category.PROGRESS_BAR_COMPLETED);
    /****************************************/
    /* Set the text area to receive keyboard*/
    /* focus.  This moves the cursor to the */
    /* first line and left justifies.       */
    /****************************************/
    setFocus(sqlTextArea);
    /****************************************/
    /* Add the header label, text area and  */
    /* action label to the main panel.      */
    /****************************************/
    actionPanel.addComponent(headerLabel);
    // The EmptySpace components leave a gap between the header, the text area and the key hint.
    actionPanel.addComponent(new EmptySpace());
    actionPanel.addComponent(sqlTextArea);
    actionPanel.addComponent(new EmptySpace());
    actionPanel.addComponent(actionLabel);
    // Character shortcuts are registered on the panel with both modifier flags false. The Escape
    // binding below uses a key kind instead of a character.
    actionPanel.addShortcut('x', false, false, explain);
    actionPanel.addShortcut('w', false, false, write);
    actionPanel.addShortcut('E', false, false, edit);
    addComponent(actionPanel);
    /****************************************/
    /* Provide escape key closure.          */
    /****************************************/
    Action cancel = new Action() {
                      public void doAction() {
                        /****************************************/
                        /* Close this window when used.         */
                        /****************************************/
                        close();
                      }
                    };
    actionPanel.addShortcut(Key.Kind.Escape, cancel);
    /****************************************/
    /* End Constructor.                     */
    /****************************************/
  }
  /**
   *
   * Method splitText - divide the specified text into segments
   * of (width - 1) characters each, plus a final remainder.
   * After construction, the string "array" outStrings will contain the segments.
   */
  public static String[] splitText(String inString, int width) {
    /* Local variables required */
    /****************************************/
    int maxLines = inString.length() / (width-1) + 1; /* +1 to prevent 0 arraysize*/
    // Sized as length / (width - 1) + 1, which is never fewer than the segments produced, e.g. 10
    // characters at width 5 give 10/4+1 = 3 slots. width must exceed 1, since width - 1 is both
    // the divisor and the segment length.
    String outStrings[] = new String[maxLines];       /* store segments           */
    String curString = null;                          /* current segment          */
    String remainder = inString;                      /* text remainder           */
    int curLine = -1;                                 /* current line index       */
    /****************************************/
    /* Continue until the remaining string  */
    /* is shorter than the desired length   */
    /* of the segments.                     */
    /****************************************/
    while (remainder.length() > width) {
      /* Split string into two parts: the     */
      /* segment and the text after it.       */
      /****************************************/
      curString = remainder.substring(0,width-1);
      // While more than width characters remain, a piece of width - 1 characters is cut off. For
      // 10 characters at width 5, two pieces of 4 are cut and the 2 left stop the loop.
      remainder = remainder.substring(width-1);
      /* Store the current string increment   */
      /* the current index.                   */
      /****************************************/
      curLine++;
      // curLine starts at -1, so the first segment lands at index 0.
      outStrings[curLine] = curString;
    }
    /* Increment array index to get remainder */
    /* and test for non-0 length.             */
    /****************************************/
    if (remainder.length() > 0) {
      // The remainder holds 1 to width characters, so the last line can be one character longer
      // than the others; in the example it fills the third slot. Unused slots stay null, which the
      // constructor skips. An empty input returns a one-element array holding null.
      curLine++;
      /****************************************/
      /* Store the remainder in the array.    */
      /****************************************/
      outStrings[curLine] = remainder;
    }
    /****************************************/
    /* Return the array of string segments. */
    /****************************************/
    return outStrings;
  }
  /**
   * Reads the process's standard error line by line until end of stream and returns the lines in
   * Vector.toString form, e.g. "[line one, line two]", or "[]" when nothing was written. On a read
   * IOException it returns the exception message instead of the collected lines.
   */
  public static String getStdError(Process p) {
     String a;
     Vector<String> v = new Vector<String>();
     BufferedReader stdError = new BufferedReader(new
     InputStreamReader(p.getErrorStream()));
     try {
       while((a=stdError.readLine())!= null){
         v.add(a);
       }
     } catch(IOException ioe) {
       return ioe.getMessage();
     }
    return v.toString();
   }

  /**
   * Calls SYSINSTALLOBJECTS on the given connection. Any SQLException is swallowed, so the caller
   * carries on to the explain call whatever the outcome here.
   */
  public void createExplainTables(Connection con) {
    try {
      CallableStatement cstmt =
      con.prepareCall("CALL SYSPROC.SYSINSTALLOBJECTS((select 'EXPLAIN' from sysibm.sysdummy1), 'C', CAST (NULL AS VARCHAR(128)), CAST (NULL AS VARCHAR(128)))");
      cstmt.execute();
    } catch (SQLException e) {
      // errors are ignored
    }
  }

  /**
   * Returns true when host resolves to the wildcard address or a loopback address, e.g. localhost
   * or 127.0.0.1. It also returns true for an address carried by one of this machine's network
   * interfaces. Unresolvable names and interface lookup errors give false.
   */
  private boolean isLocalhost(String host) {
    InetAddress address = null;
    try {
      address = InetAddress.getByName(host);
    }
    catch (UnknownHostException e) {
      return false;
    }
    if (address.isAnyLocalAddress() || address.isLoopbackAddress()) {
      return true;
    }
    try {
      // getByInetAddress returns null when no interface on this host carries the address.
      if (NetworkInterface.getByInetAddress(address) == null) {
        return false;
      }
    }
    catch (SocketException e) {
      return false;
    }
    return true;
  }
}
