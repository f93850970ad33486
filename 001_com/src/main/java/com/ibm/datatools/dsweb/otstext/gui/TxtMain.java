/*
 * Starts the terminal monitor and holds the static state the rest of the GUI reads. Command-line
 * switches are parsed into TxtConn's static fields. Any attribute still unset is filled from the
 * preferences file in the user's home directory. When the attributes are incomplete, or a test
 * connection fails, an InputCredentials window collects them. It then builds a Lanterna GUIScreen,
 * registers the database with the single RtmonEngine, starts monitoring and shows TxtRootWin.
 * Cleanup and exit run once that showWindow call returns. Logging helpers write to the log file
 * when one is open; otherwise they write to standard error only in debug mode.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.TerminalFacade;
import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.screen.Screen;
import com.googlecode.lanterna.terminal.Terminal;
import com.googlecode.lanterna.terminal.TerminalSize;
import com.googlecode.lanterna.terminal.swing.SwingTerminal;
import com.ibm.datatools.dsweb.otstext.cmp.CmpFormatters;
import com.ibm.datatools.dsweb.otstext.custom.WinTextArea;
import com.ibm.datatools.dsweb.otstext.internal.CryptUtils;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;
import com.ibm.datatools.rtmon.engine.RtmonLog;
import com.ibm.db2.jcc.am.SqlNonTransientConnectionException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 *  This class is used to start "dsmtop" from java command line command or APP_HOME/bin/dsmtop.sh. 
 *  It process command line input and input from .dsmtoprc file in the user's home directory. It will 
 *  initialize monitor engine and then open a new windows for users to connect to a DB and monitor 
 *  activities to a DB. Other classes can access some static utility methods.
 *
 */

public class TxtMain
{
	/**
	 * Keys looked up in the preferences file; each fills the matching TxtConn attribute only when
	 * the command line did not already set it.
	 */
	static final String HOST = "host";
	static final String PORT = "port";
	static final String USER = "user";
	static final String URL = "url";
	static final String DB_NAME = "db.name";
	static final String DRIVER_TYPE = "driver.type";
	/**
	 * Holds a plain-text password entry; when non-empty it is encrypted into the PASSWORD key,
	 * blanked, and the file is rewritten.
	 */
	static final String PASSWD_DECRYPTED = "password.decrypted";
	static final String PASSWORD = "password";

	static final String DEBUG_REFRESH_TIME = "debug.refreshTime";
	/**
	 * Read from the preferences file unless -x was given; any value other than empty or "false"
	 * turns the extra queries on.
	 */
	static final String ENABLE_EXPENSIVE_VIEWS = "expensiveViewsEnabled";
	static final String MEMBER = "member";


	/**
	 * Captured at class load and written as the first log line when -L names a file.
	 */
	static final Date startTime = new Date();
	/**
	 * Resize pop-up currently on screen, or null; checkResizeWindow rewrites its text instead of
	 * opening a second pop-up, and clears it when the pop-up is closed.
	 */
	static WinTextArea activeWindow_ = null;
	/**
	 * Single engine shared by startup, setCollectionIntervalMs and TxtRootWin, which receives it
	 * in its constructor.
	 */
	private static RtmonEngine _rtEngine = new RtmonEngine();
	
	/**
	 * Assigned in main before any window is shown; getGuiScreen returns null until then.
	 */
	static GUIScreen _gui;
	public static GUIScreen getGuiScreen() {
		return _gui;
	}

	/**
	 * Last size read successfully, returned when a later read throws.
	 */
	private static TerminalSize  _terminalSize = null;
	/**
	 * Attempts within the current getTerminalSize call, used to cap the recursive retries.
	 */
	private static int _getTerminalSizeCount = 0;
	
	/**
	 * Both window fields are read by the Swing window-closing listener so it can close whichever
	 * window is up.
	 */
	private static TxtRootWin _rtRootWin;
	private static InputCredentials _credWin;
	
    /**
     * Reads the size from the screen. If a read fails before any size is known, it retries by
     * recursion, and on the third failure it reads once more outside any guard so that exception
     * reaches the caller. Example: call 1 fails with count 1, call 2 fails with count 2, call 3
     * fails with count 3, then a fourth, unguarded read. If an earlier size exists, a failed read
     * returns that size instead.
     */
    public static TerminalSize getTerminalSize () {        
    	try{    	
    		_getTerminalSizeCount ++;
    	    _terminalSize = _gui.getScreen().getTerminalSize();
    	}catch (Exception ex){    		
    		if (_terminalSize == null){//fail to get the terminal size at the beginning of the execution, this scenario should never happen    			
    			if (_getTerminalSizeCount < 3){//Downside: might not be able to handle the exception after the retry
    				logOrPrintMsg("Retry to get the terminal size: "+_getTerminalSizeCount+" times");
    				_terminalSize = getTerminalSize();
    			} else {
    				_terminalSize = _gui.getScreen().getTerminalSize();
    		        }
          	} else {
          		//Get screen size failed at the beginning and succeeded on the later calls 
          		logOrPrintMsg("Unable to get the terminal size, use the previous size instead");
          	}
         }
    	// Reset so the next call starts its retry count from zero.
    	_getTerminalSizeCount = 0;
        return _terminalSize;
    }

	/* Globals */
	private static boolean exiting = false;
	
	/* Version info */
	public	static String productVersion = null;
	/**
	 * Version, release and build number joined by dots; e.g. majorVersion 2, minorVersion 1 and
	 * buildNumber 7 give productVersion "2.1" and buildLevel "2.1.7".
	 */
	public 	static String buildLevel = null;
	public 	static String buildDate = null;
	//Read the version info
	static{
		// Runs once at class load, so the version strings are ready before main parses -v. A read
		// failure ends the program through shutdownFatal.
		Properties props = new Properties();
		InputStream pis = TxtMain.class.getResourceAsStream("/build/resources/dsmtopVersion.properties");
		String majorVersion, minorVersion, buildNumber;
		try {
			props.load(pis);
			majorVersion = props.getProperty("majorVersion");
			minorVersion = props.getProperty("minorVersion");
			buildNumber = props.getProperty("buildNumber");
			productVersion = majorVersion +"."+minorVersion;
			buildLevel = productVersion+"."+buildNumber;
			buildDate = props.getProperty("buildDate");
		} catch (IOException e) {
			logOrPrintMsg("##### Unable to read dsmtopVersion.properties ######");
			TxtRootWin.shutdownFatal(e.getMessage());			
		} finally {
			// The stream is closed in finally so it is released whether or not loading succeeded.
			if (pis != null) {
				try {
					pis.close();
				} catch (IOException ex) {
					//Ignore close failure
				}
			}
		}
	}
	/**
	 * Engine collection cycle in milliseconds; -I overrides it, and main doubles the refresh
	 * interval into it if it is not above _refreshMs.
	 */
	private static int _collectionIntervalMs = 60000;
	/**
	 * GUI refresh period in milliseconds; -i overrides it.
	 */
	private static int _refreshMs = 5000;
	/**
	 * Only the two-argument setRefreshMs with backoff true stamps this; callers read it through
	 * getLastRefreshBackoff.
	 */
	private static long _lastRefreshBackoff=0L; // Set to currentTimeMillis (non-zero) if we backoff refresh rate due to error
	private static boolean _debug = false;
	private static boolean _debugRefreshTime = false;
	private static String _logFileName = "";
	/**
	 * Null means no log is open, and logMsg then drops messages.
	 */
	private static PrintWriter _logFileWriter = null;
	/**
	 * Set by the -T switch; when false, main turns engine logging off before connecting.
	 */
	private static boolean _trace = false;
	/**
	 * Stays null until the first warning, which is how hasDeferredWarning tells whether any exist.
	 */
	private static ArrayList<String> _deferredWarning = null;

	/**
	 * Stores the value and pushes it to every monitored database: the cycle time equals the value
	 * and the cache width is twice it, e.g. 10000 gives a 10 s cycle and a 20 s cache. An engine
	 * error ends the program through shutdownFatal; any other exception exits with status 1.
	 */
	public static void setCollectionIntervalMs(int value) {
		_collectionIntervalMs = value;
		try {
			_rtEngine.setMonCycleTimeMsAll(_collectionIntervalMs);
			_rtEngine.setMonCacheWidthMsAll(_collectionIntervalMs*2);
		} catch ( RtmonException rtmExc ) {
			logOrPrintMsg("##### setCollectionIntervalms:  caught RtmonException:");
			logOrPrintStack(rtmExc);
			TxtRootWin.shutdownFatal(rtmExc.getMessage());
		} catch ( Exception exc ) {
			logOrPrintMsg("##### main startup: caught Exception:");
			logOrPrintStack(exc);
			System.exit(1);
		}
	}
	public static int getCollectionIntervalMs() {
		return _collectionIntervalMs;
	}
	/**
	 * No range check is made here; main enforces the 1 ms minimum only for the -i switch.
	 */
	public static void setRefreshMs(int value) {
		_refreshMs = value;
		logOrPrintMsg("Refresh set to " + _refreshMs + " ms.");
	}
	public static void setRefreshMs(int value, boolean backoff) {
		// The timestamp is recorded before the new rate is applied.
		if (backoff) _lastRefreshBackoff = System.currentTimeMillis();
		setRefreshMs(value);
	}
	public static int getRefreshMs() {
		return _refreshMs;
	}
	public static long getLastRefreshBackoff() {
		return _lastRefreshBackoff;
	}
	public static void setDebug(boolean value) {
		_debug = value;
	}
	public static boolean getDebug() {
		return _debug;
	}
	public static void setDebugRefreshTime(boolean value) {
		_debugRefreshTime = value;
	}
	public static boolean getDebugRefreshTime() {
		return _debugRefreshTime;
	}
	/**
	 * The name "System.out", in any case, routes the log to standard output. Any other name is
	 * opened with FileWriter, which truncates an existing file. Because no log exists yet when
	 * opening fails, the failure is kept as deferred warnings, and the null writer disables
	 * logging.
	 */
	private static void setLogFileName(String logFileName) {
		_logFileName = logFileName;
		try {
			if ( _logFileName.equalsIgnoreCase("System.out"))
				_logFileWriter = new PrintWriter(System.out);
			else
				_logFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(_logFileName)));
		} catch (IOException ioExc) {
			appendDeferredWarning("Could not open log file " + _logFileName);
			appendDeferredWarning(ioExc.getMessage());
			_logFileWriter = null;
		}
	}
	public static String getLogFileName() {
		return _logFileName;
	}
	private static void closeLogFile() {
		if ( _logFileWriter != null )
			_logFileWriter.close();
	}
	public static void logMsg(String msg) {
		// Each line gets a Date.toString() prefix and is flushed at once, so the log stays current
		// even when the process ends through System.exit.
		if ( _logFileWriter != null ) {
			Date d = new Date();
			_logFileWriter.println(d.toString() + ": " + msg);
			_logFileWriter.flush();
		}
	}
	/**
	 * Joins the words with a trailing space after each, e.g. {"-d","SAMPLE"} becomes "-d SAMPLE ",
	 * then logs the result as one timestamped line.
	 */
	public static void logMsg(String[] args) {
		if ( _logFileWriter != null ) {
			String s = "";
			for (String arg : args)
				s += arg + " ";
			logMsg(s);
			return;
		}
	}
	/**
	 * Messages go to the log file when open; otherwise they go to standard error only in debug
	 * mode. When neither holds, the message is dropped.
	 */
	public static void logOrPrintMsg(String msg) {
		if ( _logFileWriter != null ) {
			logMsg(msg);
			_logFileWriter.flush();
		} else if ( getDebug())
			System.err.println(msg);
	}
	/**
	 * Uses the same routing as logOrPrintMsg, with a header line before the trace in the file
	 * case.
	 */
	public static void logOrPrintStack(Exception exc) {
		if ( _logFileWriter != null ) {
			// Separator line before the stack trace.
			logMsg("Stack traceback:");
			exc.printStackTrace(_logFileWriter);
			_logFileWriter.flush();
		} else if ( getDebug())
			exc.printStackTrace(System.err);
	}
	/**
	 * True once any warning has been appended; nothing in this class removes entries.
	 */
	public static boolean hasDeferredWarning() {
		if ( _deferredWarning != null )
			return true;
		else
			return false;
	}
	/**
	 * With no warnings it returns a one-element array holding an empty string, so callers always
	 * get at least one element.
	 */
	public static String[] getDeferredWarning() {
		String[] result;
		if ( _deferredWarning != null ) {
			result = new String[_deferredWarning.size()];
			result = _deferredWarning.toArray(result);
		} else {
			result = new String[1];
			result[0] = "";
		}
		return result;
	}
	public static void appendDeferredWarning(String warnLine) {
		if ( _deferredWarning == null )
			_deferredWarning = new ArrayList<String>();
		_deferredWarning.add(warnLine);
	}
	/**
	 * Uses the user.home system property; a null result is logged, and callers then skip the
	 * preferences file.
	 */
	public static String getHomeDir(){
		String homeDir = System.getProperty("user.home");
		if (homeDir == null){
			logOrPrintMsg("Unable to get HOME environment variable... ");			
		} 
		return homeDir;
	}
	/**
	 * Returns an open stream that the caller must close, or null when the home directory is
	 * unknown or the file does not exist. The argument only shapes the log text.
	 */
	public static FileInputStream openDsmtoprcFile(String propsToReadMsg){
		FileInputStream fis = null;
		String homeDir = getHomeDir();
		if (homeDir != null){
			String dsmtoprcFile = homeDir +File.separator+".dsmtoprc";
			try {
				fis = new FileInputStream(dsmtoprcFile);
				logOrPrintMsg("Successfully opened preferences file to read "+propsToReadMsg+": " + dsmtoprcFile);
			} catch (FileNotFoundException e) {
				logOrPrintMsg("No preferences file found in " + dsmtoprcFile + " using default settings instead");
			}
		}
		return fis;
	}
	
	/**
	 * Rewrites the whole preferences file from the given properties with Properties.store, under a
	 * fixed header. Returns true only when store finished without an exception.
	 */
	public static boolean saveDsmtoprcFile(Properties prop){
		boolean isOk = false;
		String homeDir =  getHomeDir();
		if (homeDir != null){
			String dsmtoprcFile = homeDir +File.separator+".dsmtoprc";
			
		    String comments = "##\n# dsmtop configuration file\n# On unix, should be located in $HOME/.dsmtoprc\n# On windows, should be located in %UserProfile%/.dsmtoprc\n# File generated by dsmrc-1.0\n#\n";
	    
		    FileOutputStream fos = null;
		    try {
		    	// Opening the stream truncates any existing file, so every key to keep must be in
		    	// prop.
		    	fos = new FileOutputStream(dsmtoprcFile); //throws FileNotFoundException
		    	prop.store(fos, comments);
		    	isOk = true;
		    	logOrPrintMsg("Successfully saved: " + dsmtoprcFile);
			} catch (FileNotFoundException e) {
				logOrPrintMsg("No preferences file found in " + dsmtoprcFile);
			} catch (IOException ioe) {
				logOrPrintMsg("##### Unable to save .dsmtoprc ######");
				logOrPrintStack(ioe);
				
			}finally{
				if (fos != null){
					try{
					 fos.close();	
					}catch (Exception ex){	
						//Ignore close failure
					}
				}
			}			
		}
		return isOk;
	}
	
	/**
	 * A non-null message is printed first, so usage("") prints a blank line before the list.
	 */
	private static void usage(String errorMsg) {
		if (errorMsg != null)
			System.out.println(errorMsg);
		System.out.println("Usage:");
		System.out.println("\t-n Host (default localhost)");
		System.out.println("\t-r Port (default 50000)");
		System.out.println("\t-d Database name");		
		System.out.println("\t-u User ID (default " + System.getProperty("user.name") + ")");
		System.out.println("\t-p User password");
		System.out.println("\t-j Driver Type or URL");
		System.out.println("\t\t2 for local connection");
		System.out.println("\t\t4 for remote connection");
		System.out.println("\t-I Interval for collection in seconds (default 60.0)");
		System.out.println("\t-i Interval for refresh in seconds (default 5.0)");
		System.out.println("\t-k Show counters (actuals) instead of deltas");
		System.out.println("\t-m Specify from which member the data is returned");
		System.out.println("\t-x Enable expensive views");
		System.out.println("\t-s Specify SCHEMA for In-flight statements view and Executed SQL view");		
		System.out.println("\t-L [ logfile ] debug info to optional logfile");
		System.out.println("\t-v Show version info");
		System.out.println("\t-h This help");
	}
    
	private static void usageHint(String errorMsg){
		System.out.println();
		System.out.println(errorMsg);
		System.out.println("For help, type: dsmtop -h");
	}
        
	/**
	 * Runs startup in phases: parse switches, try an early test connection, merge the preferences
	 * file, decide whether to prompt, build the screen, connect the engine, show the root window,
	 * then shut down. The flags ending in Set record which attributes the command line supplied,
	 * so later phases fill only the rest.
	 */
	public static void main(String[] args) {
		// Options that take a value advance i before reading it; the i++ at the end of the loop
		// then moves past that value.
		int i=0;
		Double collectionDbl, refreshDbl;

		boolean hostSet = false;
		boolean portSet = false;
		boolean dbNameSet = false;
		boolean userIdSet = false;
		boolean userPwSet = false;
		boolean driverTypeSet = false;		
		boolean urlSet = false;
		boolean type4Url = false;
		boolean useType4Driver = false;
		boolean isExtensibleSet = false;
		boolean isMemberSet = false;
		boolean isSchemaSet = false;
		
        try {
			while (i < args.length) {				
				if ("-n".equals(args[i])) {
					i++;
					// A following word that starts with "-" is taken as the next option, so the
					// value counts as missing.
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing host name for -n option");
					TxtConn.host = args[i];
					hostSet = true;
				} else if ("-r".equals(args[i])) {
					i++;					
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing port number for -r option");
					TxtConn.port = new Integer(args[i]);
					portSet = true; 
				} else if ("-d".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing database name for -d option");
					TxtConn.dbName = args[i];
					dbNameSet = true;
				} else if ("-u".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing user name for -u option");
					TxtConn.userId = args[i];
					userIdSet = true;
				} else if ("-p".equals(args[i])) {
					i++;
					// Only presence is checked here, so a password may begin with a dash.
					if (i >= args.length)
						throw new IllegalArgumentException("Missing password for -p option");
					TxtConn.userPw = args[i];
					userPwSet = true;
				} else if ("-j".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing driver type for -j option");
					if (args[i].startsWith("jdbc")) {
						TxtConn.url = args[i];
						urlSet = true;
						
						if (TxtConn.url.startsWith("jdbc:db2://")) {
							type4Url = true;
							TxtConn.driverType = 4;
						}
						driverTypeSet = true;						
					} else {
						// A non-numeric value throws NumberFormatException, which the handlers
						// below turn into a hint and an exit.
						TxtConn.driverType = new Integer(args[i]);
						if (TxtConn.driverType != 2 && TxtConn.driverType != 4)
							throw new IllegalArgumentException("Argument: " + args[i] + " does not support with -j option");
						driverTypeSet = true;
					}
				} else if ("-I".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing interval for -I option");
					// Seconds become milliseconds, e.g. "2.5" gives 2500. Values below 1.0 are
					// ignored, and the reason is shown later as a deferred warning.
					collectionDbl = new Double(args[i]);
					if (collectionDbl >= 1.0)
						_collectionIntervalMs = (int) ((double)collectionDbl*1000.0);
					else {
						appendDeferredWarning("Collection interval must be at least 1 second");
						appendDeferredWarning("Bad collection interval ignored: " + args[i]);
					}
				} else if ("-i".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing interval for -i option");
					refreshDbl= new Double(args[i]);
					// Seconds become milliseconds, e.g. "0.25" gives 250; the minimum 0.001 gives
					// 1 ms.
					if (refreshDbl >= .001)
						setRefreshMs((int) ((double)refreshDbl*1000.0));
					else {
						appendDeferredWarning("Refresh interval must be at least 1 ms (0.001 seconds)");
						appendDeferredWarning("Bad refresh rate ignored: " + args[i]);
					}
				} else if ("-k".equals(args[i])) {
					TxtRootWin.setShowDeltas(false);
				} else if ("-x".equals(args[i])) {
					TxtConn.enableExpensiveViews  = true;
					isExtensibleSet = true;
				} else if ("-L".equals(args[i])) {
					// Debug output is on even when no file follows, so messages then go to
					// standard error.
					setDebug(true);
					// This isn't perfect, but a file name is assumed if the next arg doesn't look like an option switch,
					// i.e. begin with a leading - (dash).
					if (i < args.length - 1 && !(args[i+1].matches("^-.*"))) {
						// Opening the log here lets the rest of parsing and startup write to it,
						// beginning with the start time.
						i++;
						setLogFileName(args[i]);
						logMsg("dsmtop started "+startTime.toString());
					}
				} else if ("-T".equals(args[i])) {
					_trace = true;
				} else if ("-h".equals(args[i])) {
					// Both -h and -v exit with status 0 before any screen is created.
					usage(""); System.exit(0);
				} else if ("-v".equals(args[i])) {
					System.out.println("Version: " + productVersion); 
					System.out.println("Build level: " + buildLevel);
					System.exit(0);					
				} else if ("-m".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing member number for -m option");
					TxtConn.member = Integer.parseInt(args[i]);
					isMemberSet = true;
				} else if ("-s".equals(args[i])) {
					i++;
					if (i >= args.length || args[i].startsWith("-"))
						throw new IllegalArgumentException("Missing schema for -s option");
					// Comma-separated schemas, e.g. "A,B" becomes {"A","B"}.
					TxtConn.schema = args[i].split(",");
					isSchemaSet = true;
				} else {
					// Any unknown switch prints the full usage and exits with status 1.
					usage("Unrecognized command line arg: " + args[i] );
					System.exit(1);
				}
				i++;
			}
		} catch (NumberFormatException nex) {
        	// This handler must precede the IllegalArgumentException one, because
        	// NumberFormatException extends it and the reverse order would not compile.
        	usageHint("Number Format Error: " + nex.getMessage());
			System.exit(0);
		} catch (IllegalArgumentException iex) {
			usageHint(iex.getMessage());
			System.exit(0);
		}catch (Exception ex) {
			usageHint("Error: " + ex.getMessage());
			System.exit(0);
		}
		      
        // True only when the early test below succeeds; in that case the connection keys in the
        // preferences file are not applied.
        boolean isLoginOk = false;
        
    	if (!driverTypeSet && (hostSet ||portSet ||userIdSet||userPwSet)){
    		TxtConn.driverType = 4;//The driver type must be 4 when host, port, user name or password is set
    	}  
    	
    	// Four combinations count as complete: a database name with type 2, a URL that is not type
    	// 4, a type 4 URL with user and password, or type 4 with host, port, user and password.
    	// Unlike the check before prompting, this one does not require a database name.
    	if ((dbNameSet && TxtConn.driverType == 2) || 
    		(urlSet && !type4Url) ||
    		(urlSet && type4Url && userIdSet && userPwSet) ||
    		(TxtConn.driverType == 4 && hostSet && portSet && userIdSet && userPwSet)){
    		
    		try{
    				TxtConn.testConnection	();
    				isLoginOk = true;
    			}catch (SqlNonTransientConnectionException sqle){
    				isLoginOk = false;
    				// One specific driver error code with driver type 2 ends startup with a
    				// message. Any other failure leaves isLoginOk false so the preferences file
    				// and the prompt can supply values.
    				if (sqle.getErrorCode() == -30082 && TxtConn.driverType == 2){
    					usageHint(sqle.getMessage()+"\n\n"+ "DSMTOP does not support driver type 2 connection with username and password\n"
    							+"Please use driver type 4 connection");
    					System.exit(0);
    				}
    		}catch (Exception ex){
    			isLoginOk = false;
    			//Exception e, invalid command line input
    		}        	 	
    		
    	}

		//Read the preference file
		FileInputStream fis = null;
		// When no file was opened, fis is null, so load throws; the catch then leaves prop empty
		// and every getProperty below returns null.
		fis = openDsmtoprcFile("connection attributes");
		Properties prop = new Properties();
		try {
			prop.load(fis);			
			//Load the expensive views property from the file
			if ("true".equalsIgnoreCase(prop.getProperty("expensiveViewsEnabled"))) {
				TxtConn.enableExpensiveViews = true;
			}
			fis.close();
		} catch (Exception ioe) {			
			logOrPrintMsg("##### Unable to load .dsmtoprc ######");
			logOrPrintStack(ioe);			
		} 
		
        // The file's connection values are applied only when the early test did not succeed and
        // the file was opened.
        if ( isLoginOk )
        	logMsg("All connection attributes were specified on command line");
        else if (fis != null){			
			
			//Set running URL to singleton TxtConn
			if (!urlSet && !hostSet &&!portSet&&!dbNameSet&&!driverTypeSet){
				// A URL from the file is used only when the command line gave no URL, host, port,
				// database name or driver type.
				String urlStr = prop.getProperty(URL);
				if (urlStr != null && urlStr.length()>0&& urlStr.startsWith("jdbc")) {
					TxtConn.url = urlStr;
					urlSet = true; 
					if (TxtConn.url.startsWith("jdbc:db2://")) {
						type4Url = true;
						TxtConn.driverType = 4;
						driverTypeSet = true;
						logOrPrintMsg(".dsmtoprc URL: " + TxtConn.url);	
					}
				}		
			}	
			//Set host address		
			if (!hostSet){
				// Each block below fills one attribute only if the command line left it unset;
				// empty values are skipped.
				String host = prop.getProperty(HOST);
	    		if (host != null &&host.length()>0){
					TxtConn.host = host;
					hostSet= true;					
					logOrPrintMsg(".dsmtoprc host: " + TxtConn.host);    			
	    		}    			
			}					
			//Set port number
			if (!portSet){
				String portStr = prop.getProperty(PORT);
	    		if (portStr != null &&portStr.length()>0){
	    			try {
						// A non-numeric port is logged and skipped, leaving TxtConn.port
						// unchanged.
						int portNum = Integer.parseInt(portStr);
						TxtConn.port = portNum;
						portSet = true;					
		    			logOrPrintMsg(".dsmtoprc port: " + TxtConn.port);    						
					} catch (NumberFormatException nfe) {
						logOrPrintMsg("##### Unable to read port as an Integer in .dsmtoprc ######");
						logOrPrintStack(nfe);
					}   		
	    		}			
			}						
			//Set DB Name			
			if (!dbNameSet){
				String dbname = prop.getProperty(DB_NAME);
	    		if (dbname != null &&dbname.length()>0){
					TxtConn.dbName = dbname;
					dbNameSet= true;					
					logOrPrintMsg(".dsmtoprc db name: " + TxtConn.dbName);    		    			
	    		}    			
			}
			
			//Set user name
			if (!userIdSet){
				String user = prop.getProperty(USER);
	    		if (user != null &&user.length()>0){
					TxtConn.userId = user;
					userIdSet = true;
	    			logOrPrintMsg(".dsmtoprc user: " + TxtConn.userId);
	    		}
			}			
																						    
			 //Load password	from the .dsmtoprc file
	    	if (!userPwSet) {
	    		// A plain password is moved into encrypted form: TxtConn gets the plain value,
	    		// PASSWORD gets the encrypted string, the plain key is blanked, and the file is
	    		// rewritten. userPwSet becomes true only when that save succeeds.
	    		String passwd = prop.getProperty(PASSWD_DECRYPTED);
	    		if (passwd != null&&passwd.length()>0) {
					TxtConn.userPw = passwd;
	    			prop.setProperty(PASSWORD, CryptUtils.encryptString(TxtConn.userPw));
	    			prop.setProperty(PASSWD_DECRYPTED, "");
	    			if (saveDsmtoprcFile(prop)) {
	    				userPwSet = true;
	    				logOrPrintMsg(".dsmtoprc passwd: ******");
		    		}  
	    		} else {
	    			// Otherwise the stored encrypted value is decrypted. If decryption throws, the
	    			// stored value is blanked, the file is rewritten and the password is set
	    			// empty, so the prompt can ask for it.
	    			passwd = prop.getProperty(PASSWORD);
	    			if (passwd != null&&passwd.length()>0) {
	    				try{
	    					TxtConn.userPw = CryptUtils.decryptString(passwd);
		    				userPwSet = true;
		    				logOrPrintMsg(".dsmtoprc passwd: ******");
	    				}catch (IOException ie){
	    					prop.setProperty(PASSWORD, "");
	    					logOrPrintMsg("Passowrd decyption fails, clear the password.");
	    					logOrPrintStack(ie);	
	    					saveDsmtoprcFile(prop);
	    					TxtConn.userPw = "";
	    				}	    				
	    			}
	    		}
	    	}
	    	
			if (!driverTypeSet){				
				// Any integer from the file is assigned to TxtConn.driverType, but only 2 or 4
				// mark it as set; any other number therefore still leads to the prompt.
				String drTypeStr= prop.getProperty(DRIVER_TYPE);
				if (drTypeStr != null&&drTypeStr.length()>0){
					try {
						int drType = Integer.parseInt(drTypeStr);
						TxtConn.driverType = drType;
						logOrPrintMsg(".dsmtoprc driver type: "+TxtConn.driverType);							
						if (TxtConn.driverType == 2 || TxtConn.driverType == 4){
							driverTypeSet = true;
						}
					} catch (NumberFormatException nfe) {
						logOrPrintMsg("##### Unable to read driver type as an Integer in .dsmtoprc ######");
						logOrPrintStack(nfe);
					}					
				}
			}			
		}
        
        if(isExtensibleSet){
         	logMsg("Expensive views are enabled at command line.");
        }else{
        	// Unless -x was given, this decides the setting and overrides the value set earlier
        	// while loading; an absent key turns the expensive views off.
        	String stringEnableExpensiveViews = prop.getProperty(ENABLE_EXPENSIVE_VIEWS);
        	if ((stringEnableExpensiveViews != null) && (!stringEnableExpensiveViews.equalsIgnoreCase("false")) &&!(stringEnableExpensiveViews.equals("") ) ) {
        		TxtConn.enableExpensiveViews = true;
        	}else{
        		TxtConn.enableExpensiveViews = false;
        	}        	
        }
    	
        if (isMemberSet){
        	logMsg("Database member is set at command line.");
        }else{
		   	String stringMember = prop.getProperty(MEMBER);
        	try{ 
        		// A missing key gives parseInt a null, which also throws NumberFormatException, so
        		// absent and invalid values both leave TxtConn.member unchanged.
        		int dbMember = Integer.parseInt(stringMember);
        		TxtConn.member = dbMember;
        	}     
            catch(NumberFormatException ne){
        		logMsg("Database member is not set and dsmtop continues.");
        	}
	    	
        }
        
        if (isSchemaSet){
        	logMsg("Database schema is set at command line.");
        } else {
		   	// Used only without -s; the value is split on commas like the -s argument.
		   	String schema = prop.getProperty("schema");
		   	if (schema != null){
		   		String[] allSchemas = schema.split(",");   		
		   		TxtConn.schema = allSchemas;
		   	}
        }
        		
// The following section is for logging a "sanitized" version of the command line arguments.  This is used
// to hide passwords. 

        String[] maskedArgs = args.clone();
        // Replaces the word after each "-p" before logging, e.g. "-d SAMPLE -p secret" is logged
        // as "-d SAMPLE -p ******".
        for (int j=0; j < maskedArgs.length; j++) {
        	if ( maskedArgs[j].equals("-p"))
        		if (j+1 < maskedArgs.length) maskedArgs[j+1] = "******";                		
        }
        logMsg(maskedArgs);
        logMsg("Version: " + productVersion);
		logMsg("Build level: " + buildLevel);
		
		try {
			Properties systemProperties = System.getProperties(); 
			// Saved so clearUnixTerminal can tell Windows from other systems at shutdown.
			TxtConn.osName = systemProperties.getProperty("os.name");
			//Save the client's platform 
		} catch (SecurityException se){
			appendDeferredWarning("main startup: Unable to get the client platform");
			appendDeferredWarning(se.getMessage());
			logOrPrintMsg("##### main startup: Unable to get the client platform:");
			logOrPrintMsg(se.getMessage());
			logOrPrintStack(se);			
        }

        Terminal terminal = null;
		// On Windows, TerminalFacade.createTerminal may return a SwingTerminal window; elsewhere a
		// text terminal on the console is used.
		if(System.getProperty("os.name").contains("Windows")){
			terminal = TerminalFacade.createTerminal(); 
		}else
			terminal =TerminalFacade.createTextTerminal();

        // A Swing window starts at 100x30, the minimum size checkResizeWindow accepts.
        Screen guiScreen = (terminal instanceof SwingTerminal) ? new Screen(terminal, new TerminalSize(100, 30)) : new Screen(terminal);
		_gui = new GUIScreen(guiScreen);
		// Resize handling is queued onto the GUI event thread with runInEventThread, so window
		// changes do not run on the terminal's own thread.
		guiScreen.getTerminal().addResizeListener(new Terminal.ResizeListener() {
			@Override
			public void onResized(final TerminalSize newSize) {
				_gui.runInEventThread(new Action() { 
					// Actor that checks for acceptable size, and pops up error if not.
					public void doAction() {
						checkResizeWindow();
						TxtRootWin.checkRecenter();
						TxtRootWin.wakeUpCurrentRefreshThread();
					}
				});
			}
		});
		
		// The screen must be started before any window is shown.
		guiScreen.startScreen();

    	// useType4Driver is passed to InputCredentials so the prompt knows type 4 was chosen from
    	// the other attributes.
    	if (!urlSet && !driverTypeSet && (userIdSet||userPwSet||hostSet || portSet)){
    		//User leave database name blank on the login window
    		useType4Driver = true;
    		TxtConn.driverType = 4;
    	}  			
    	
	    // These are the same cases as the earlier test, except that type 4 also needs a database
	    // name. When none holds, the credentials window is built here and shown after the close
	    // listener is registered.
	    if ((urlSet && !type4Url)||
	    		(urlSet && type4Url && userIdSet&& userPwSet)||
	    		(TxtConn.driverType == 2 && dbNameSet)||
	    		(TxtConn.driverType == 4 && userIdSet && userPwSet && hostSet && portSet && dbNameSet)){
	    		// Don't need to popup the login window
	    }else{  		
        	_credWin = new InputCredentials(_gui, urlSet,type4Url,driverTypeSet,useType4Driver);
	    }
        
        if(terminal instanceof SwingTerminal){
        	SwingTerminal swingTerminal = (SwingTerminal )terminal;
        	// Closing the Swing frame stops the screen, closes the credentials or root window, and
        	// exits with status 0.
        	swingTerminal.getJFrame().addWindowListener(new WindowAdapter(){
            	@Override
            	public void windowClosing(WindowEvent evt) {
            		guiScreen.stopScreen();
            		if(_credWin != null)
            			_credWin.close();
            		else if (_rtRootWin != null)
                		_rtRootWin.close();
            		exiting = true; //Makes main return instead of continuing startup
            		System.exit(0);
            	}
        	});      	
        }
                                        
//      Show _credWin if it was created above.
 
         if ( _credWin != null )
        	_gui.showWindow(_credWin, GUIScreen.Position.CENTER);

	    // After the prompt, a set TxtConn.abortStartup ends the program with status 0 before any
	    // connection is made.
	    if ( TxtConn.abortStartup ) {
			TxtConn.active = false;
			guiScreen.stopScreen();	
			System.exit(0);
        }
        
       	if (exiting) return; // User has exited from InputCredentials window.
                    	    	        		
	    // Now we have connection attributes.  If not set up yet, do so now.
	    
	    try {
	    	// Unless -T was given, engine logging is switched off.
	    	if ( ! _trace )
	    		_rtEngine.setLogLevel(RtmonLog.LOG_OFF);    	
	        
	        // A null productID means no test has succeeded yet, so the attributes are tested now.
	        // On failure the error is shown and the prompt appears once more; the values from that
	        // second prompt are used without another test.
	        if (TxtConn.productID == null) {
	        	try {//After popup the input credential window, the connection attributes have not been tested
	        		TxtConn.testConnection();
	        	}catch (Exception e){
	                WinTextArea errWin =new WinTextArea("Invalid Connection parameters:", 72, 8, CmpFormatters.wrapWords(e.getMessage(), 72));
	                _gui.showWindow(errWin, GUIScreen.Position.CENTER);
	                // Since user-entered connection URL is invalid, pop up entry form again.
	    				    		        		
	        		_credWin = new InputCredentials(_gui, urlSet, type4Url, driverTypeSet,useType4Driver);
	        		if ( _credWin != null )
	        			_gui.showWindow(_credWin, GUIScreen.Position.CENTER);

	        		if ( TxtConn.abortStartup ) {
	        			TxtConn.active = false;
	        			guiScreen.stopScreen();	
	        			System.exit(0);
	        	    }
	        	}
	        }

    		// Transfer url value from URL to Connection Properties
    		if(urlSet && TxtConn.setConntionPropertiesByUrl()){
    			logOrPrintMsg("##### Transfer URL to Connection Properies Error, URL: "+TxtConn.url);	
    		}

	        // Runs before the database is registered with the engine, so an unsupported server
	        // never starts monitoring.
	        checkDB2SupportedVersion(guiScreen); //will stop the DSMTOP if not meet the product requirement.
	        
	        // These calls match setCollectionIntervalMs, but errors here reach the handlers below.
	        _rtEngine.setMonCycleTimeMsAll(_collectionIntervalMs);
			_rtEngine.setMonCacheWidthMsAll(_collectionIntervalMs*2);
			// Type 2 registers without credentials; type 4 passes the user and password.
			if (TxtConn.driverType == 2) {				
				_rtEngine.addMonDatabase("dsmtopDbconn", TxtConn.getDbUrl(), null, null);
			} else {				
				_rtEngine.addMonDatabase("dsmtopDbconn", TxtConn.getDbUrl(), TxtConn.userId, TxtConn.userPw);
			}
			TxtRtmonQueries.initRtmonQueries(_rtEngine, TxtConn.member);
			if(TxtConn.enableExpensiveViews)
				TxtRtmonQueries.addExpensiveViewsQueries(_rtEngine, TxtConn.member);
			// Monitoring starts before the root window opens, so data collection is already
			// running when it first refreshes.
			_rtEngine.startMonitoringImmediate("dsmtopDbconn");

		} catch ( RtmonException exc ) {
			// Engine errors show a generic message and send details to the log; other exceptions
			// show their own message. The pop-up is 8 rows high in debug mode and 20 otherwise.
			TxtConn.active = false;
            WinTextArea errWin = new WinTextArea("Fatal error encountered", 72, getDebug() ? 8 : 20,
            		CmpFormatters.wrapWords("Internal error: see log for details", 72));
            _gui.showWindow(errWin, GUIScreen.Position.CENTER);
			guiScreen.stopScreen();
			logOrPrintMsg("##### main startup: caught RtmonException:");
			logOrPrintMsg(exc.getMessage());
			logOrPrintStack(exc);
			System.exit(1);
			
		} catch ( Exception exc ) {
			TxtConn.active = false;
			String detailMsg;
			if (exc.getMessage() != null)
				detailMsg = exc.getMessage();
			else
				detailMsg = "";
            WinTextArea errWin =
            	new WinTextArea("Fatal error encountered", 72, getDebug() ? 8 : 20,
            		CmpFormatters.wrapWords(detailMsg, 72));
            _gui.showWindow(errWin, GUIScreen.Position.CENTER);
			guiScreen.stopScreen();
			logOrPrintMsg("##### main startup: caught Exception:");
			logOrPrintMsg(exc.getMessage());
			logOrPrintStack(exc);
			System.exit(1);
    	}	
	            
		// The collection interval must exceed the refresh interval. Example: -I 5 -i 5 gives 5000
		// for both, so collection becomes 10000 and the warning reads "10.0".
		if ( _collectionIntervalMs <= _refreshMs ) {
			setCollectionIntervalMs(_refreshMs * 2);	// Arrange for reasonable ratio
			appendDeferredWarning("Collection interval must be greater than refresh interval");
			appendDeferredWarning("Collection interval adjusted to " + _collectionIntervalMs/1000.00);
		}

		// Monitoring loops wait for this flag, which is set only after the engine has started.
		TxtConn.active = true;  // Allow monitoring loops to begin
        
    	TerminalSize ts = getTerminalSize();
 		logMsg("Screen size: " + ts.toString() + " (Columns: " + ts.getColumns() + " Rows: " + ts.getRows()+")");
    	
    	_rtRootWin = new TxtRootWin( _rtEngine );
		try {
			// showWindow returns once the root window closes, and the cleanup below then runs.
			_gui.showWindow(_rtRootWin, GUIScreen.Position.NEW_CORNER_WINDOW);
		} catch ( Exception exc ) {
			logOrPrintStack(exc);
			TxtRootWin.shutdownFatal("Unhandled exception caught in TxtMain: " + exc.getMessage());
		}

		logMsg("Cleanup before exit");

		// The flag is cleared before the engine stops, so the loops end first.
		TxtConn.active = false;

		guiScreen.stopScreen();

		try {
			_rtEngine.stopMonitoringAll();
		} catch ( RtmonException exc ) {
			logOrPrintMsg("##### main shutdown: caught RtmonException:");
			logOrPrintStack(exc);
			System.exit(1);
			
		} catch ( Exception exc ) {
			logOrPrintMsg("##### main shutdown: caught Exception:");
			logOrPrintStack(exc);
			System.exit(1);
    	}	

    	
    	logMsg("Shutdown");
    	closeLogFile();
        clearUnixTerminal();
        System.exit(0);
    }
	
	/**
	 * Builds a "version.release.modification" string from TxtConn; e.g. "9.7.0" is rejected and
	 * "11.1.0" passes. A rejected version stops the screen and exits with status 0.
	 */
	private static void checkDB2SupportedVersion(Screen guiScreen){

		String db2Version =  TxtConn.versionLevel+ "."
		+ TxtConn.releaseLevel+"." 
		+ TxtConn.modificationLevel;
		 
		//DB2 Version 10+, dsmtop works. 
		if (db2Version.startsWith("9")){
			String msg = "dsmtop does not support this version of DB2. DB2 Version detected: " + db2Version;
			TxtConn.active = false;
			logOrPrintMsg("##### " + msg + " #####");
			guiScreen.stopScreen();
			// Once the screen is stopped, the log is switched to standard output so the second
			// message reaches the console.
			setLogFileName("System.out");
			logOrPrintMsg("##### " + msg + " #####");
			System.exit(0);
		}	
	}
	
	/**
	 * Called on the GUI event thread after each resize. A large enough size only updates an open
	 * pop-up. A small size updates an open pop-up or opens a new one; once that showWindow
	 * returns, the size is read again. If it now fits, the pop-up is closed and the screen
	 * redrawn; otherwise the window the GUI reports as active is closed.
	 */
	static void checkResizeWindow(){
        WinTextArea errWin =  null;
        TerminalSize size = getTerminalSize();
    	int newCols=size.getColumns();
    	int newRows=size.getRows();
    	logOrPrintMsg("Screen resized to " + size.toString());
		// Both dimensions must meet the minimum: 120x40 passes, while 99x40 fails on columns.
		if (newCols>=100 && newRows>=30 ) {
				if (activeWindow_!=null){
			        logOrPrintMsg("Update checkResizeWindow pop-up for acceptable screen size " + size.toString());
			        activeWindow_.changeText(new String[]{
	                        "   The new Window was resized to:",
	                        "   Cols: " + newCols + " Rows: " + newRows,
	                        "   dsmtop requires minimum window size of 100x30",
			        }); 	
			    }
		}
		else {
			if (activeWindow_!=null){
		        logOrPrintMsg("Update checkResizeWindow pop-up for TOO SMALL screen size " + size.toString());
		        activeWindow_.changeText(new String[]{
			        "   The new Window was resized to:",
			        "   Cols: " + newCols + " Rows: " + newRows,
			        "   dsmtop requires minimum window size of 100x30",
		        }); 	
			}else{
		        logOrPrintMsg("Open checkResizeWindow pop-up for TOO SMALL screen size " + size.toString());
		        errWin =
					new WinTextArea("Window Resize", 72, getDebug() ? 8 : 20,
		    		new String[]{
		    			"   The new Window was resized to:",
		    			"   Cols: " + newCols + " Rows: " + newRows,
		    			"   dsmtop requires minimum window size of 100x30",
		    			});
				activeWindow_ = errWin;
		        _gui.showWindow(errWin, GUIScreen.Position.CENTER);

        		size = getTerminalSize();
            	newCols=size.getColumns();
            	newRows=size.getRows();
                if (newCols>= 100 && newRows>=30 ) { // Now meets minimum size
                	logOrPrintMsg("Close checkResizeWindow pop-up, screen resized to acceptable " + size.toString());
                	errWin.close();
                	activeWindow_ = null;
                	_gui.getScreen().updateScreenSize();
                	_gui.getScreen().refresh();
                	}
                else { // Still too small--time to bail
                	logOrPrintMsg("checkResizeWindow(): screen size " + size.toString() + " still TOO SMALL: exit application.");
                	_gui.getActiveWindow().close();
                	activeWindow_ = null;
                }
			}
		}			
	}
	
    /**
     * On systems other than Windows, runs "tput clear" through sh and writes to /dev/tty to clear
     * the console; it is skipped when the OS name was never read.
     */
    private static void clearUnixTerminal(){
        Runtime rt = Runtime.getRuntime();
        try{
        	if (TxtConn.osName != null && TxtConn.osName.toUpperCase().indexOf("WINDOWS")==-1){
                rt.exec( new String[]{"sh","-c","tput clear >/dev/tty"} );
            }
        }catch(IOException ioe){
        	logOrPrintStack(ioe);
        }
        
    }
           
}
