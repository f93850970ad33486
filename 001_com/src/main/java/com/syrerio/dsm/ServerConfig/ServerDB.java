package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ProtocolType;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerDB implements ServerConfigConstants, OutputParser
{
  private static ServerDB _myInstance = null;
  public String instance = null;
  private String userid = null;
  private byte[] password = null;
  private String adminId = null;
  private byte[] adminPw = null;

  private String upgTgtId = null;
  private byte[] upgTgtPw = null;
  public String upgTgtHost = null;
  private int upgPlatform = -1;

  public String hostname;
  private boolean isRemote = false,
      isRemoteUpgrade = false;
  private String homeDir = null;
  public String stdOutput = null;
  public String stdTotalOutput = null;
  public String stdTotalOutputLF = null;
  public String errOutput = null;
  public String errTotalOutput = null;

  private RemoteAccess _rootRA = null;
  private RemoteAccess _upgradeRootRA = null;
  private RemoteAccess _userRA = null;

  private boolean validDb2Instance = false,
      homeValidated = false;
  private String dbDirs[] = null,
      activeLogDir = null,
      archLogDir = null,
      mirrorLogDir = null,
      archFailDir = null,
      failedDbDir = null,
      serverBinDir = null,
      serverTsmDir = null,
      winInstanceKey = null,
      dbFileSystems = null,
      activeLogFileSystem = null,
      archLogFileSystem = null,
      mirrorLogFileSystem = null,
      instanceDir = null;

  private OptionsFile optFile = null,
      upgradeOptFile = null;
  private ServerConfig serverConfig = null;
  private int platform = -1;
  private boolean isUnix, isWindows, isSecondaryNode;
  private boolean isWindowsCluster = false; 
  private char fileSep;
  private String traceFile = null, dbFileFilename = null;
  private ProtocolType pt[];
  private ArrayList<String> formatOutput = null;
  private ArrayList<String> dbDisks = null;

  // Unix commands

  private static final String DB2ILIST_CMD_UNIX = 
      "LANG=C %s/db2/instance/db2ilist";
  private static final String DB2ICRT_CMD_UNIX = 
      "LANG=C %s/db2/instance/db2icrt";

  // Windows commands
  private static final String DB2ILIST_CMD_WIN = "\\db2\\bin\\db2ilist\" ";
  private static final String DB2ILIST_CMD_WIN_1 = "\\db2\\bin\\db2ilist ";
  private static final String DB2ICRT_CMD_WIN = "\\db2\\bin\\db2icrt\" ";
  private static final String DB2IDROP_CMD_WIN = "\\db2\\bin\\db2idrop\" ";
  private static final String DB2SET_CMD_UNIX = 
      "LANG=C %s/db2/adm/db2set -i ";
  private static final String DB2SET_CMD_WIN = "\\db2\\bin\\db2set\" -i ";
  private static final String DB2SET_CMD_WIN_1 = "\\db2\\bin\\db2set -i ";
  private static final String DB2_IUPDT_WIN = "\\db2\\bin\\db2iupdt\" ";
  private static final String DB2_MSCS_WIN = "\\db2\\bin\\db2mscs";
  private static final String DB2_CMD_WIN = "\\db2\\bin\\db2cmd\" /i /c /w ";
  private static final String DB2_START_WIN = "\\db2\\bin\\db2start\" ";
  private static final String DB2_STOP_WIN = "\\db2\\bin\\db2stop\" ";
  private static final String DB2_PREFIX_UNIX = ". ~/sqllib/db2profile; ";
  private static final String DSMSERV_CMD_UNIX = 
      "cd %s; %s/server/bin/dsmserv";
  private static final String DSMFNGR_CMD_UNIX = 
      "%s/server/bin/dsmfngr";
  private static final String DSMSERV_CMD_WIN = "\\dsmserv\" -k ";
  private static final String UPDDBM_CMD = "db2 update dbm config using ";
  private static final String LISTDBDIR_CMD = "LANG=C db2 list database directory";
  private static final String INSERT_CMD_UNIX = 
      "%s/server/bin/dsmserv INSERTDB ";
  private static final String LIBPATH_AIX = "LIBPATH=/usr/lib:/lib ";
  private static final String LIBPATH_LINUX = "LD_LIBRARY_PATH=/usr/lib:/lib ";
  private static final String LIBPATH_HP = "SHLIB_PATH=/usr/lib:/lib ";

  private static final String PREPARE_OUT = "Prepare.Out";
  private static final String EXTRACT_OUT = "Extract.Out";
  private static final String INSERT_OUT = "InsertDB.Out";

  private static final String UPGRADE_DIR_AIX = "/usr/tivoli/tsm/upgrade/bin";
  private static final String UPGRADE_DIR_OTHER = "/opt/tivoli/tsm/upgrade/bin";
  private static final String UPGRADE_PGM = "dsmupgrd\" ";
  private static final String SERVICE_BASE = "IBM Spectrum Protect "; 

  // Status files
  private static final String FORMAT_OUT = "Format.Out";
  private static final int FORMAT_TIMEOUT = 3600000; // 60 minutes
  private static final int RXA_TIMEOUT = 360000; // 6 minutes 
  private static final long GB_CONVERTER = 1024 * 1024;

  private static final long MIN_LOG_SIZE = 2; // size in GB
  private static final long MAX_LOG_SIZE = 512; // size in GB
  private static final String REMOTE_REGISTRY = "RemoteRegistry";
  private static final String RXA_LOGGER_NAME = "com.ibm.tivoli.remoteaccess.rxalogger";

  private long logSize = MIN_LOG_SIZE;

  private Trace _tr = null;
  private ConcurrentLinkedQueue<RemoteAccess> connections = new ConcurrentLinkedQueue<RemoteAccess>();
  private boolean isUpgrade = false;
  
  private static final String[] setCmds =
      { "DB2CODEPAGE=819", "DB2NOEXITLIST=ON" };
  public String cluster_summary = null;
  public String cluster_summary1 = null;
  

  /**
   * This method creates the singleton instance of the ServerDB object.
   * 
   * @param hostname - Hostname of server being managed.
   * @param adminId - Administrative id for server being managed.
   * @param adminPassword - Administrative password for server being managed.
   * @throws ConnectException - Thrown upon network connection error.
   * @throws RemoteAccessAuthException - Thrown upon authentication error.
   */
  synchronized public static ServerDB getInstance(String hostname, String adminId,
      String adminPassword)
      throws ConnectException, RemoteAccessAuthException
  {
    if (_myInstance == null)
    {
      _myInstance = new ServerDB(hostname, adminId, adminPassword);
    }
    return _myInstance;
  }

  /**
   * This method creates the singleton instance of the ServerDB object.
   * 
   * @param traceFile - Trace file name.
   * @param serverBin - Server binary directory.
   * @throws ConnectException - Thrown upon network connection error.
   * @throws RemoteAccessAuthException - Thrown upon authentication error.
   */

  synchronized public static ServerDB getInstance(String traceFile,
      String serverBin) throws ConnectException, RemoteAccessAuthException
  {
    if (_myInstance == null)
    {
      _myInstance = new ServerDB(traceFile, serverBin);

    }
    return _myInstance;
  }

  /**
   * Get the reference to the singleton instance of the ServerDB object.
   * 
   * @return ServerDB object reference.
   */
  static public synchronized ServerDB getInstance()
  {
    return _myInstance;
  }

  
  /***************************/
  /* Security Escape Methods */
  /***************************/
   
  /**
   * Takes a command argument and escapes the special Windows shell 
   *     metacharacters so that the running process sees a 
   *     parseable string.  For Windows the characters are "&<>^" 
   * 
   * @param arg - the command argument to escape 
   * @return the escaped command argument for Windows
   */
   public static String windowsShellEscape(String arg) {
           
      arg = arg.replaceAll(Pattern.quote("^"),"^^");
      arg = arg.replaceAll(Pattern.quote("&"),"^&");
      arg = arg.replaceAll(Pattern.quote("<"),"^<");
      arg = arg.replaceAll(Pattern.quote(">"),"^>");
   
      return arg;
   }
  
  /**
   * Takes a command argument and escapes the special Linux/Unix shell 
   *     meta characters so that the running process sees a parseable string.  
   *     For Linux the characters are "^ = ` & < > ~ ! @ # $ % * ( ) + [ ] { } | ; : , . / ?"
   * 
   * @param arg - the command argument to escape 
   * @return the escaped command argument for Linux and Unix
   */
  public static String nonWindowsShellEscape(String arg) {

    arg = arg.replaceAll(Pattern.quote("^"),"\\\\^");
    arg = arg.replaceAll(Pattern.quote("="),"\\\\=");
    arg = arg.replaceAll(Pattern.quote("`"),"\\\\`");
    arg = arg.replaceAll(Pattern.quote("&"),"\\\\&");
    arg = arg.replaceAll(Pattern.quote("<"),"\\\\<");
    arg = arg.replaceAll(Pattern.quote(">"),"\\\\>");    
    arg = arg.replaceAll(Pattern.quote("~"),"\\\\~");
    arg = arg.replaceAll(Pattern.quote("!"),"\\\\!");
    arg = arg.replaceAll(Pattern.quote("@"),"\\\\@");
    arg = arg.replaceAll(Pattern.quote("#"),"\\\\#");
    arg = arg.replaceAll("\\$", Matcher.quoteReplacement("\\$"));
    arg = arg.replaceAll(Pattern.quote("%"),"\\\\%");
    arg = arg.replaceAll(Pattern.quote("*"),"\\\\*");
    arg = arg.replaceAll(Pattern.quote("("),"\\\\(");
    arg = arg.replaceAll(Pattern.quote(")"),"\\\\)");
    arg = arg.replaceAll(Pattern.quote("+"),"\\\\+");
    arg = arg.replaceAll(Pattern.quote("["),"\\\\[");
    arg = arg.replaceAll(Pattern.quote("]"),"\\\\]");
    arg = arg.replaceAll(Pattern.quote("{"),"\\\\{");
    arg = arg.replaceAll(Pattern.quote("}"),"\\\\}");
    arg = arg.replaceAll(Pattern.quote("|"),"\\\\|");
    arg = arg.replaceAll(Pattern.quote(";"),"\\\\;");
    arg = arg.replaceAll(Pattern.quote(":"),"\\\\:");
    arg = arg.replaceAll(Pattern.quote(","),"\\\\,");
    arg = arg.replaceAll(Pattern.quote("."),"\\\\.");
    arg = arg.replaceAll(Pattern.quote("/"),"\\\\/");
    arg = arg.replaceAll(Pattern.quote("?"),"\\\\?");

    return arg;
  }

  
  public ArrayList<String> getTSMInstanceList(String execName)
  { 
    return getTSMInstanceList(execName,false,"");

  }
  
  /* getUserHomeDir
   * 
   * In:  user id
   * Out: HOME_DIR (f.e. /home/db2inst1)
   * 
   * Queries the local /etc/passwd entry of the user
   */
  public String getUserHomeDir(String user) {           
  
    String cmd = "";
    String cmd1 = "";
    int rc = 0;
    String homeDir = "";

    // Get user id from /etc/passwd
    cmd = "getent passwd " + user;
    Trace("Running command: " + cmd);
    // Arguments are passed directly, not through a shell
    rc = checkCmd(new String[] { "getent", "passwd", user }, true);    

    // Retry                   
    if (rc != 0) {
      cmd = "grep ^" + user + ": /etc/passwd";
      Trace("Running command: " + cmd);
      rc = checkCmd(new String[] { "grep", "^" + user + ":", "/etc/passwd" }, true);    
      if (rc != 0) {
        Trace("Command failed");
      }      
    } 
    // Look for return information
    if (rc == 0) {
      String tempString = stdOutput;
      Trace("StdOutput: " + tempString);
      String [] parseString = tempString.split(":");
      homeDir = parseString[5];        
    }                              
    return(homeDir);
  }
  
  public ArrayList<String> getRegKeyList(String db2Source, String ossmBinDir, String ossmCfg, 
      String spInstanceUser, String pwd_escape, Boolean isRemoveKey, String prompt)
  { 

    String cmd = "";
    String cmd1 = "";
    String currentDir = "";
    String topDir = "";
    String db2Dir = "";
    String db2iListCmd = "";
    int rc = 0;  // Return code from command

    ArrayList<String> result = new ArrayList<String>();
    
    String method = "getRegKeyList";
    Boolean isFirstPass = true;
    
    Trace("install enter");
    Trace("db2Source: " + db2Source);
    Trace("ossmBinDir: " + ossmBinDir);
    Trace("ossmCfg: " + ossmCfg);
    Trace("spInstanceUser: " + spInstanceUser);
       
    // The binary directory, configuration file and user are handed to the
    // shell as positional parameters so that they are never parsed as syntax
    cmd = db2Source + "echo " + pwd_escape + " | " +
        "\"$1\"" + File.separator + 
        "ossmctl service ls-keys -c \"$2\" -u \"$3\"" 
        + " -N -d ':' | cut -d ':' -f4"; // Instance keys
    
    // Same command with the password masked, for tracing
    cmd1 = db2Source + "echo <password> | " +
        ossmBinDir + File.separator + 
        "ossmctl service ls-keys -c " + ossmCfg + " -u " 
        + spInstanceUser + " -N -d ':' | cut -d ':' -f4";
    
    Trace("Running command: " + cmd1);
       
    String [] cmdStr = { "/bin/sh", "-c", cmd, "sh", ossmBinDir, ossmCfg, spInstanceUser };
        
    try {
      String stdStr = null;
      String errStr = null;
      Boolean setPrompt = false;
      Process p = Runtime.getRuntime().exec(cmdStr);
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            
      if(prompt != null && prompt.length() > 1) {
          Trace("setPrompt set to true");
          setPrompt=true;
      }
      
       
      Trace("Command output");
      do {
        stdStr = in.readLine();
        errStr = err.readLine();
   
        if(stdStr != null && stdStr.trim().length() > 2) {
          // Add the prompt to the top of the result list
          if(isRemoveKey && isFirstPass && setPrompt == true)
          {
              isFirstPass = false;
              result.add(prompt);
          }
          result.add(stdStr.trim());    
        }
        if(errStr != null) {          
          Trace("stderr: " + errStr.trim().replace(pwd_escape, "PASSWORD_REMOVED"));
        }
      }
      while(stdStr != null || errStr != null);
            
      in.close();
      err.close();
      p.waitFor();
      rc = p.exitValue();
    }
    catch(IOException e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
      rc = 1;
              
    }
    catch(InterruptedException e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
      rc = 1;                
    }
    
    if (rc != 0) {
      Trace("Command: " + cmd1 + " failed with return code: " + rc);  
    }
    if (rc == 0) {
      Trace("All is good.");
    }
    
    Trace(this, "install", "exit");
    return(result); 
  }
  
  public ArrayList<String> getTSMInstanceList(String execName, Boolean isRemoveKey, String prompt)
    { 

      String cmd = "";
      String currentDir = "";
      String topDir = "";
      String db2Dir = "";
      String db2iListCmd = "";
      int rc = 0;  // Return code from command

      ArrayList<String> result = new ArrayList<String>();
      
      String method = "getTSMInstanceList";
      Boolean isFirstPass = true;
      
      Trace("install enter");
      currentDir = new File(execName).getParentFile().getParentFile().toString();
      topDir  = new File(currentDir).getParentFile().toString();             
      db2Dir = topDir + File.separator + "db2/instance";
      db2iListCmd = db2Dir + File.separator + "db2ilist";
         
      Trace("Exec Name: " + execName);
      Trace("Top Directory: " + topDir);
      Trace("Current (OSSM Top) Directory: " + currentDir);
      Trace("db2Dir: " + db2Dir);
      Trace("db2iListCmd: " + db2iListCmd);
      
      cmd =  db2iListCmd;
      
      Trace("Running command: " + cmd);

    
      try {
        String stdStr = null;
        String errStr = null;
        Process p = Runtime.getRuntime().exec(cmd);
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
              
         
        Trace("Command output");
        do {
          stdStr = in.readLine();
          errStr = err.readLine();

          if(stdStr != null) {
            // Add the prompt to the top of the result list
            if(isRemoveKey && isFirstPass)
            {
                isFirstPass = false;
                result.add(prompt);
            }
            result.add(stdStr.trim());  // Add instance names to array                
            Trace("stdout: " + stdStr.trim());
          }
          if(errStr != null) {          
            Trace("stderr: " + errStr.trim());
          }
        }
        while(stdStr != null || errStr != null);
              
        in.close();
        err.close();
        p.waitFor();
        rc = p.exitValue();
      }
      catch(IOException e)
      {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
        rc = 1;
                
      }
      catch(InterruptedException e)
      {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
        rc = 1;                
      }
      
      if (rc != 0) {
        Trace("Command: " + cmd + " failed with return code: " + rc);  
      }
      if (rc == 0) {
        Trace("All is good.");
      }
      
      Trace(this, "install", "exit");
      return(result); 
    }
  
  /**
   * Destroy the singleton ServerDB object.
   */
  synchronized public static void destroy()
  {
    _myInstance = null;
  }
  
  //  Convenience method: runs the command locally.
  public int checkCmd(String cmd, Boolean noCmd)
  {
    return checkCmd(cmd, true, true, "");
  }

  //  Convenience method: runs the command locally.
  public int checkCmd(String cmd)
  {
    return checkCmd(cmd, true, true, "");
  }

  //  Convenience method: runs the command locally.
  public int checkCmd(String cmd[], Boolean noCmd)
  {
    return checkCmd(cmd, noCmd, true, "");
  }

  //  Convenience method: runs the command locally.
  public int checkCmd(String cmd[], Boolean noCmd, Boolean output)
  {
    return checkCmd(cmd, noCmd, output, "");
  }

  //  Runs the command locally and collects its output.
  public int checkCmd(String cmd, Boolean noCmd, Boolean output, String rmStr)
  {
    int rc = 0;
    String method = "checkCmd";
    String arch = System.getProperty("os.arch");
    String osVersion = System.getProperty("os.version");
    String osName = System.getProperty("os.name");
    Boolean firstPass = true;
    stdTotalOutput = null;
    stdTotalOutputLF = null;
    errTotalOutput = null;
    
    Trace("arch: " + arch +  " osVersion: " + osVersion + " osName: " + osName);
    
    if(noCmd) Trace("Cmd: " + cmd);
    try
    { 
      String stdStr = null;
      String errStr = null;
      Process p = Runtime.getRuntime().exec(cmd);
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      
       
      Trace("Command output");
      do
      {
        stdStr = in.readLine();
        errStr = err.readLine();

        if(stdStr != null && stdStr.length() > 0)
        {
          stdOutput = stdStr.trim();
          if(output) Trace(stdOutput);
          if(firstPass)
          {
            stdTotalOutput = stdOutput;
            stdTotalOutputLF = stdOutput + "\n";
            firstPass = false;
          }
          else
          {
            stdTotalOutput = stdTotalOutput + stdOutput;
            stdTotalOutputLF = stdTotalOutputLF + stdOutput + "\n";
          }                
        }
        if(errStr != null)
        {
          errOutput = errStr.trim();
          
          if(rmStr.length() > 0)
            errOutput = errOutput.replace(rmStr, "PASSWORD_REMOVED");
          
          Trace(errOutput);
          errTotalOutput = (errTotalOutput == null ? "" : errTotalOutput) + errOutput;
        }
      }
      while(stdStr != null || errStr != null);
      in.close();
      err.close();
      p.waitFor();
      rc = p.exitValue();
    }
    catch(IOException e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
      rc = 1;
      errTotalOutput = e.toString();
    }
    catch(InterruptedException e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
      rc = 1;
      errTotalOutput = e.toString();
    }
    Trace("Return code: " + rc);
    return(rc);
  }
  
  //  Overloaded checkCmd method to run an array command locally.
  public int checkCmd(String[] cmd, Boolean noCmd, Boolean output, String rmStr)
  {
    int rc = 0;
    String method = "checkCmd";
    String arch = System.getProperty("os.arch");
    String osVersion = System.getProperty("os.version");
    String osName = System.getProperty("os.name");
    Boolean firstPass = true;
    stdTotalOutput = null;
    errTotalOutput = null;
    stdTotalOutputLF = null;
    
    Trace("arch: " + arch +  " osVersion: " + osVersion + " osName: " + osName);
    
    if(noCmd) Trace("Cmd: " + cmd);
    try
    { 
      String stdStr = null;
      String errStr = null;
      Process p = Runtime.getRuntime().exec(cmd);
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      
       
      Trace("Command output");
      do
      {
        stdStr = in.readLine();
        errStr = err.readLine();

        if(stdStr != null)
        {
          stdOutput = stdStr.trim();
          if(output) Trace(stdOutput);

          if(firstPass)
          {
            stdTotalOutput = stdOutput;
            stdTotalOutputLF = stdOutput + "\n";
            firstPass = false;
          }
          else
          {
            stdTotalOutput = stdTotalOutput + stdOutput;
            stdTotalOutputLF = stdTotalOutputLF + stdOutput + "\n";
          }                
        }
        if(errStr != null)
        {
          errOutput = errStr.trim();
          
          if(rmStr.length() > 0)
            errOutput = errOutput.replace(rmStr, "PASSWORD_REMOVED");
          
          Trace(errOutput);

          errTotalOutput = (errTotalOutput == null ? "" : errTotalOutput) + errOutput;
        }
      }
      while(stdStr != null || errStr != null);
      in.close();
      err.close();
      p.waitFor();
      rc = p.exitValue();
    }
    catch(IOException e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
    }
    catch(InterruptedException e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
    }
    Trace("Return code: " + rc);
    return(rc);
  }
 
  
  
} // end class ServerDB
