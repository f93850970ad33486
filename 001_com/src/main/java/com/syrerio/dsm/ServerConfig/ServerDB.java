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
import com.ibm.tivoli.remoteaccess.BaseProtocol;
import com.ibm.tivoli.remoteaccess.ConvertingWriter;
import com.ibm.tivoli.remoteaccess.FileInfo;
import com.ibm.tivoli.remoteaccess.LocalUNIXProtocol;
import com.ibm.tivoli.remoteaccess.LocalWindowsProtocol;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.REXECProtocol;
import com.ibm.tivoli.remoteaccess.RSHProtocol;
import com.ibm.tivoli.remoteaccess.SSHProtocol;
import com.ibm.tivoli.remoteaccess.UNIXProtocol;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.ibm.tivoli.remoteaccess.WindowsService;
import com.ibm.tivoli.remoteaccess.WindowsServiceState;
import com.ibm.tivoli.remoteaccess.log.JreLogAdapter;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ServerDB implements ServerConfigConstants, OutputParser
{
  private static ServerDB _myInstance = null;
  public String instance = null;
  private String userid = null;
  //***********************************************************************
  //** Instance Variables
  //***********************************************************************
  private byte[] password = null;
  private String adminId = null;
  private byte[] adminPw = null;

  private String upgTgtId = null;
  private byte[] upgTgtPw = null;
  public String upgTgtHost = null;
  /**
   * Set by createUpgradeRootConnection from the detected target OS. It stays -1 until a target
   * matches.
   */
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
  // These are the platform types, which should match ServerConfig
  // values.
  private int platform = -1;
  private boolean isUnix, isWindows, isSecondaryNode;
  private boolean isWindowsCluster = false; 
  /**
   * Separator used to build paths on the configured node, not necessarily the local JVM
   * separator.
   */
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
    String tracedCmd = "";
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
    tracedCmd = db2Source + "echo <password> | " +
        ossmBinDir + File.separator + 
        "ossmctl service ls-keys -c " + ossmCfg + " -u " 
        + spInstanceUser + " -N -d ':' | cut -d ':' -f4";
    
    Trace("Running command: " + tracedCmd);
       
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
      Trace("Command: " + tracedCmd + " failed with return code: " + rc);  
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
 
  
  


    // Check for the proper su access to root user.
    public boolean isSuAvailable(String user)
    {
        String cmd = null;
        int rc = 0;
        Boolean isSU = true;
        Boolean keepGoing = true;
        String suFileName = "/usr/bin/su";

        // check if su is allowed and can use it for other user.
        Trace("Check if su exist and fuctions on this system.");
        // su must run a harmless command as the user and exit 0 before the permission bits on
        // /usr/bin/su are examined at all.
        cmd = "su - " + user + " -c \"ls -la\"";

        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, true, true, "");
        Trace("Output of command: " + cmd + " return code: " + rc);

        // Check the return code.
        if (rc == 0)
        {
            keepGoing = true;
        }
        else
        {
            isSU = false;
            keepGoing = false;
            Trace("No Su for current user");
        }

        // Check that su is executable by the user.
        if (keepGoing == true)
        {
            // If reading the file attributes throws, isSU stays true from the successful su run
            // above.
            try
            {
                Path path = Paths.get(suFileName);
                Set<PosixFilePermission> set = Files.getPosixFilePermissions(path);
                Trace(suFileName + " : " + PosixFilePermissions.toString(set));

                FileOwnerAttributeView file = Files.getFileAttributeView(path, FileOwnerAttributeView.class);
                rc = 0;

                UserPrincipal userAttr = file.getOwner();
                PosixFileAttributes attr = Files.readAttributes(path, PosixFileAttributes.class);

                Trace("Owner: " + userAttr.getName());
                Trace("Owner: " + attr.owner().getName() + " Group: " + attr.group().getName());

                // PosixFilePermissions.toString always yields nine characters in owner, group,
                // other order, so index 5 is group execute and index 8 is other execute. For
                // "rwxr-x---", group is 'x' and other is '-'.
                char groupExec = PosixFilePermissions.toString(set).charAt(5);
                char otherExec = PosixFilePermissions.toString(set).charAt(8);

                Trace("group: " + groupExec + " other: " + otherExec);

                // Other-execute is enough on its own. The group's execute bit only counts when the
                // user belongs to the file's group.
                if ((otherExec == 'x') || (otherExec == 'X'))
                {
                    isSU = true;
                    keepGoing = false;
                    Trace("Other is execuable");
                }
                else
                {
                    Trace("Other is not execuable, checking group attributes.");
                    if ((groupExec == 'x') || (groupExec == 'X'))
                    {
                        // grep -w matches the group name only as a whole word in the user's group
                        // list. grep -q reports only through the exit code, where 0 means found.
                        cmd = "id -Gn " + user + " | grep -qw " + attr.group().getName();
                        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, true, true, "");

                        if (rc == 0)
                        {
                            Trace("User is in the group: " + attr.group().getName());
                            isSU = true;
                            keepGoing = false;
                        }
                        else
                        {
                            Trace("User is NOT in the group: " + attr.group().getName());
                            isSU = false;
                            keepGoing = false;
                        }
                    }
                    else
                    {
                        Trace("Group is not execuable");
                        isSU = false;
                        keepGoing = false;
                    }

                }

            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }

        return isSU;

    }


    public String formatLocalHostList(String spHostName)
    {
        // List of potential host name vars
        String host1 = null;
        String host2 = null;
        String host3 = null;
        String cmd = null;
        int rc = 0;
        String hostOutput = null;
        String localHostname = "localhost";

        // first list item is the stripped hostname
        cmd = "hostname";
        // Every checkCmd call overwrites the shared stdTotalOutput, so each result must be read
        // before the next command runs.
        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
        Trace("Command: " + cmd);
        Trace("Output host1: " + stdTotalOutput);
        if ((stdTotalOutput != null) && (stdTotalOutput.length() > 0))
        {
            host1 = stdTotalOutput;
            hostOutput = host1 + " ";
            System.out.println("host1: " + host1);
            System.out.println("hostOutput: " + hostOutput);
        }

        // Add the fqdn to the output list
        hostOutput += spHostName + " ";

        // Add the local host name to the output data.
        hostOutput += localHostname + " ";

        System.out.println("hostOutput: " + hostOutput);

        // Add the node's IP addresses
        cmd = "hostname -I";
        Trace("Command: " + cmd);
        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
        Trace("Output host2: " + stdTotalOutput);
        if ((stdTotalOutput != null) && (stdTotalOutput.length() > 0))
        {
            host2 = stdTotalOutput;
            hostOutput += host2 + " ";
            Trace("host2: " + host1);
            Trace("hostOutput: " + hostOutput);
        }


        // Try to get the primary IP that maps to the interface when looking in the hosts files
        cmd = "hostname -I | cut -d \" \" -f1";
        Trace("Command: " + cmd);
        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
        Trace("output: " + stdTotalOutput);
        if ((stdTotalOutput != null) && (stdTotalOutput.length() > 0))
        {
            // The trailing space inside the pattern stops one address from matching a longer
            // address that starts with the same digits.
            cmd = "grep \"" + stdTotalOutput + " \" /etc/hosts";
            rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
            Trace("Output: " + stdTotalOutput);
            if ((rc == 0) && (stdTotalOutput != null) && (stdTotalOutput.length() > 0))
            {
                host3 = stdTotalOutput;
                hostOutput += host3 + " ";
                Trace("host3: " + host1);
                Trace("hostOutput: " + hostOutput);
            }
        }

        // Split up the string

        Trace("Total Output: " + hostOutput);

        // Tokens are split on single spaces only. Empty tokens from doubled spaces are dropped by
        // the length checks below.
        String[] tokens = hostOutput.split(" ");

        String output = "[";

        String checkOutPut = "";
        String cleanStr = null;

        // Add each unique token, quoted, to the list.
        for (int i = 0; i < tokens.length; i++)
        {
            cleanStr = tokens[i].trim();
            Trace("Token:" + tokens[i] + ": Clean Token:" + cleanStr + ":");

            // Special case for first item.
            if ((i == 0) && ((cleanStr != null) && (cleanStr.length() > 0)))
            {
                output += "\"" + cleanStr + "\"";
                checkOutPut = "\"" + cleanStr + "\"";
                Trace("First pass adding string: " + cleanStr);
            }
            else if ((i < tokens.length) && (cleanStr != null) && (cleanStr.length() > 0))
            {
                // checkOutPut mirrors the body of output without the brackets, so strExist can
                // test membership against the quoted entries.
                if (strExist(cleanStr, checkOutPut) == false)
                {
                    Trace("Existing String:  " + output + " Adding String: " + cleanStr);
                    output += ",\"" + cleanStr + "\"";
                    checkOutPut += ",\"" + cleanStr + "\"";
                }
            }
        }

        output += "]";
        Trace("Formatted output: " + output);

        return (output);
    }

    public Boolean strExist(String matchStr, String mainStr)
    {
        Boolean found = false;
        // Entries are compared whole and case-sensitively after wrapping matchStr in quotes.
        // "node1" does not match "node1.lab". An empty mainStr splits to one empty entry and never
        // matches.
        String[] tokens = mainStr.split(",");
        String compareStr = "\"" + matchStr + "\"";

        for (int i = 0; i < tokens.length; i++)
        {
            if (tokens[i].compareTo(compareStr) == 0)
            {
                found = true;
                Trace("String: " + tokens[i] + " matches string: " + compareStr);
                break;
            }
            else
            {
                Trace("String: " + tokens[i] + " does not match string: " + compareStr);
            }
        }
        return (found);
    }

    /**
     * This constructor is used if you intend to access the local system on which this class is running
     * 
     * @throws ConnectException
     * @throws RemoteAccessAuthException
     */

    private ServerDB(String fileName, String serverBin) throws ConnectException, RemoteAccessAuthException
    {
        final String method = "Local constructor";
        boolean isWindows = false;
        boolean isPrivileged = false;
        String traceDir = null;

        // The instance is published before any connection or privilege check. It stays assigned
        // even when this constructor then throws.
        _myInstance = this;

        hostname = "127.0.0.1";
        adminPw = null;

        Properties prop = System.getProperties();

        if (prop.getProperty("os.name").toLowerCase().startsWith("windows"))
            isWindows = true;

        CommonConstructor(isWindows);
        System.err.println("Made it past common constructor");

        if (isWindows)
        {
            System.err.println("Creating local protocol");
            _rootRA = new LocalWindowsProtocol();
        }
        else
        {
            _rootRA = new LocalUNIXProtocol();
            if (traceDir == null)
                traceDir = "/var/tivoli/tsm";
            try
            {
                new File(traceDir).mkdirs();
            }
            catch (Exception e)
            {
                // Most likely, already exists
            }
        }
        System.err.println("starting local session");
        // The session must be open before the registry lookup below, since that lookup goes
        // through _rootRA.
        _rootRA.beginSession();
        System.err.println("local session started");

        System.err.println("Filename: " + fileName);
        if (fileName != null)
        {
            if (isWindows)
            {
                System.err.println("Querying registry");
                traceDir = getRegistryKey((WindowsProtocol) _rootRA, "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server", "Path", "localhost",
                        true);
                System.err.println("Registry value set to " + traceDir);
                // The registry Path value names the server directory, and its parent becomes the
                // trace directory. "C:\Tivoli\TSM\server" gives "C:\Tivoli\TSM". A missing or
                // empty value falls back to "c:".
                if (traceDir != null && traceDir.length() > 0)
                    traceDir = new File(traceDir).getParent();
                else
                    traceDir = "c:";
                System.err.println("Tracedir set to " + traceDir);
                traceFile = traceDir + "\\" + fileName;
                System.err.println("Trace file set to " + traceFile);
            }
            else
            {
                traceFile = traceDir + "/" + fileName;
            }
            // The trace file is opened before the first trEntry call so that entry trace lands in
            // the file.
            _tr = new Trace();
            _tr.initFile(traceFile);
        }

        System.err.println("Our first trace ");
        Trace.trEntry(Trace.CONFIG, this, method);

        if (isWindows)
        {
            try
            {
                // start Remote Registry service for a Windows server
                WindowsProtocol wp = (WindowsProtocol) _rootRA;
                WindowsService rrService = wp.getService("RemoteRegistry");
                WindowsServiceState rrState = rrService.getState();
                Trace.trPrintf(Trace.CONFIG, this, method, "Current remote registry state: " + rrState);
                if (rrState != WindowsServiceState.running)
                {
                    Trace.trPrintf(Trace.CONFIG, this, method, "Attempting to start remote registry service");
                    wp.serviceControl("RemoteRegistry", 0);
                }
            }
            catch (Exception e)
            {

                Trace.trFFDC(Trace.CONFIG, this, method, e);
                Trace.trPrintf(Trace.CONFIG, this, method, "If the remote registry service isn't started, connections may fail");

            }
        }
        else
        {
            // serverTsmDir is two levels above the server binary.
            // "/opt/tivoli/tsm/server/bin/dsmserv" gives "/opt/tivoli/tsm/server". It is assigned
            // only on this non-Windows branch.
            serverTsmDir = (new File(serverBin)).getParentFile().getParent();
        }

        System.err.println("Setup RXA logging");
        // This runs after traceDir is settled because the three RXA log files are created in that
        // directory.
        setupRXALogging(traceDir, isWindows);
        System.err.println("Set our platform");


        setPlatform();

        try
        {
            if (isWindows)
                isPrivileged = checkPrivilegedLogin(getRootRA());
            else
                isPrivileged = _rootRA.isPrivilegedLogin(null);
            System.err.println("are we privileged?" + isPrivileged);
            // When the privilege query says no, accessTest gets a second chance. Only its Windows
            // branch can return true, so elsewhere this path always ends in the exception below.
            if (!isPrivileged)
            {
                if (!accessTest(_rootRA))
                {
                    Trace.trPrintf(Trace.CONFIG, this, method, "isPrivilegedLogin returned false");
                    RemoteAccessAuthException e = new RemoteAccessAuthException("Local user is not privileged");
                    e.fillInStackTrace();
                    throw e;
                }
                else
                {
                    Trace("accessTest successful continuing...");
                }
	        }
	    }
	    catch (java.net.ConnectException ce)
	    {
	        // A ConnectException whose message starts with CTGRI0020E is turned into an
	        // authentication failure. Any other ConnectException is rethrown unchanged.
	        if (ce.getMessage().startsWith("CTGRI0020E"))
	        {
	            Trace.trPrintf(Trace.CONFIG, this, method, "Received CTGRI002E on isPrivilegedLogin call");
	            RemoteAccessAuthException e = new RemoteAccessAuthException("Local user is not privileged");
	            e.fillInStackTrace();
	            throw e;
	        }
	        Trace.trPrintf(Trace.CONFIG, this, method, "Received exception on isPrivilegedLogin call");
	        ce.printStackTrace();
	        throw ce;
	    }
	    
	    Trace.trPrintf(Trace.CONFIG, this, method, "Connection established");
	    Trace.trExit(Trace.CONFIG, this, method);
	}

    public boolean checkPrivilegedLogin(RemoteAccess rootRA)
    {
        String method = "checkPrivilegedLogin";
        int rc = 0;
        String cmd = null;
        String msgs = null;
        String msgs1 = null;
        boolean isPrivileged = false;

        Trace.trEntry(Trace.CONFIG, this, method, "Enter " + method);
	    		
	    // The executable path is quoted so that a server directory containing spaces stays one
	    // argument.
	    cmd = "\"" + serverTsmDir + "\\server\\TSMCredCheck\" -a ";
	    Trace.trPrintf(Trace.CONFIG, this, method, "Command: " + cmd);
	    try
	    {
	        ProgramOutput po = rootRA.run(cmd);
	        rc = po.getReturnCode();
	        msgs = po.getStdout();
	        msgs1 = po.getStderr();
	        Trace.trPrintf(Trace.CONFIG, this, method, "Return Code: " + rc + " Standard Output from cmd: " + msgs + " Standard Error from cmd: " + msgs1);
	    }
	    catch (Exception e)
	    {
	        Trace.trFFDC(Trace.CONFIG, this, method, e);
	    }

	    // TSMCredCheck reports a privileged login with exit code 1, not 0. If the run throws, rc
	    // stays 0 and the result is false.
	    if (rc == 1)
	    	isPrivileged = true;
		
            return isPrivileged;
    }

    private ServerDB(String hostname, String adminId, String adminPassword) throws ConnectException, RemoteAccessAuthException
    {
        final String method = "constructor";
        _tr = new Trace();
        _tr.initWebSphere();

        boolean isPriv = false;
        boolean isWindows = false;

        Properties prop = System.getProperties();

        // isWindows comes from the os.name of the local JVM, not from the remote host.
        if (prop.getProperty("os.name").toLowerCase().startsWith("windows"))
            isWindows = true;

        Trace.trEntry(Trace.CONFIG, this, method, "hostname: " + hostname + ", admin id: " + adminId);

        // This always passes true, so the five-entry Windows protocol list is used whatever the
        // platform.
        CommonConstructor(true);

        this.hostname = hostname;
        // getBytes() encodes with the platform default charset.
        adminPw = adminPassword.getBytes();
        this.adminId = adminId;

        isRemote = true;
        Trace.trPrintf(Trace.CONFIG, this, method, "Attempting remote root connection");
        _rootRA = makeConnection(hostname, adminId, adminPw);

        if (_rootRA == null)
            isPriv = false;
        else if (isWindows) // Windows
        {
            setPlatform();
            isPriv = checkPrivilegedLogin(getRootRA());
        }
        else
            // Unix (AIX, HP, Sun, Linux)
            isPriv = _rootRA.isPrivilegedLogin(null);

        if (_rootRA != null && isPriv)
        {
            Trace.trPrintf(Trace.CONFIG, this, method, "Connection established");
        }
        else
        {
            String msg;
            // A null connection is reported as bad credentials. A live connection without
            // privilege is reported as not privileged.
            if (_rootRA == null)
                msg = "Userid and/or password for " + adminId + " is invalid";
            else
                msg = "User " + userid + " is not privileged";

            Trace.trPrintf(Trace.CONFIG, this, method, msg);
            RemoteAccessAuthException e = new RemoteAccessAuthException(msg);
            e.fillInStackTrace();
            throw e;
        }

        setPlatform();
        Trace.trExit(Trace.CONFIG, this, method);
    }

    private boolean accessTest(RemoteAccess ra)
    {
        String testDirName = "testCredentials";
        String traceDir = "";
        String testPath = "";
        boolean found = false;

        Trace("Enter");

        if (ra == null)
        {
            return false;
        }

        // Only Windows is probed, using the registry's server Path as the place to create the test
        // directory.
        if (isWindows)
        {
            Trace("Querying registry");
            traceDir = getRegistryKey((WindowsProtocol) ra, "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server", "Path", "localhost", true);

            if (traceDir == null || traceDir.length() == 0)
            {
                Trace("Registry key could not be read. Returning false");
                return false;
            }

            // Create a test directory and look for it in its parent directory
            File test = new File(traceDir + '\\' + testDirName);

            try
            {
                testPath = test.getAbsolutePath();
                try
                {
                    // A directory left over from an earlier run is removed first, so finding it
                    // afterwards proves this run created it. A failed removal is only traced.
                    ra.rm(testPath, true, true);
                }
                catch (Exception e)
                {
                    Trace("Unable to remove directory " + testPath + " continuing...");
                }
                Trace("Creating directory");
                ra.mkDir(testPath);

                File testParent = test.getParentFile();

                File fi[] = testParent.listFiles();

                if (fi != null)
                {
                    for (int j = 0; j < fi.length; j++)
                    {
                        String fn = fi[j].getName();
                        if (fn.equals(testDirName))
                        {
                            Trace("Test Directory found.");
                            found = true;
                            break;
                        }
                    }
                }

                // Clean up the test directory
                try
                {
                    Trace("Cleaning up.");
                    ra.rm(test.getAbsolutePath(), true, true);
                }
                catch (Exception e)
                {
                    Trace("Directory " + testDirName + " could not be deleted. Continuing...");
                    Trace(e);
                }
                Trace("Returning " + found);
                return found;
            }
            catch (Exception e)
            {
                Trace("Directory " + testDirName + " could not be created. Returning false");
                Trace(e);
                return false;
            }
        }
        else
        {
            Trace("Returning False");
            return false;
        }
    }

    /**
     * Sets up RXA logging; this uses Java Util Logging, and the RXA logging levels are turned up all the way.
     * 
     * @param traceDir the directory to dump the log files into
     * @param isWindows is the system Windows or not
     */
    private void setupRXALogging(String traceDir, boolean isWindows)
    {
        try
        {
            String pathCat = "/";
            if (isWindows)
                pathCat = "\\";


            Logger javaLogger = Logger.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
            javaLogger.setLevel(Level.FINEST);  //Set the lowest level to log.
            // Without this, records would also reach the root logger's handlers.
            javaLogger.setUseParentHandlers(false); // Do not use the console to output logging.
            
            // This is the messages log: a 1,000,000-byte limit, one file generation, appended
            // across runs. It only takes INFO and above, although the logger passes everything
            // from FINEST up.
            Handler msgHndlr = new FileHandler(traceDir + pathCat + "rxa_message.log", 1000000, 1, true);    
            msgHndlr.setLevel(Level.INFO); // Only output INFO messages to this log.
            msgHndlr.setFormatter(new SimpleFormatter());
    
            // This is the trace log with a 10,000,000-byte limit. It takes every level the logger
            // passes.
            Handler trcHndlr = new FileHandler(traceDir + pathCat + "rxa_trace.log", 10000000, 1, true);    
            trcHndlr.setLevel(Level.FINEST); // Let all levels be output to this log.
            trcHndlr.setFormatter(new SimpleFormatter());
    
            javaLogger.addHandler(msgHndlr);  // Add the message handler
            javaLogger.addHandler(trcHndlr);  // Add the trace handler
    
            com.ibm.tivoli.remoteaccess.log.Logger logger = JreLogAdapter.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
            BaseProtocol.setLogger(logger);
            BaseProtocol.startLogging(true, true, 1, traceDir + pathCat + "rxa.log");
        }
        catch (Exception e)
        {
            Trace.trFFDC(Trace.CONFIG, this, "setupRXALogging", e);
        }
    }

    /**
     * Turns off RXA logging.
     */
    private void stopRXALogging()
    {
        Logger javaLogger = Logger.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
        // Only the logger level changes here. The file handlers stay attached, so startRXALogging
        // restores output to the same files.
        javaLogger.setLevel(Level.OFF);
    }

    /**
     * Turns on RXA logging.
     */
    private void startRXALogging()
    {
        Logger javaLogger = Logger.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
        javaLogger.setLevel(Level.FINEST);
    }

    /**
     * Common constructor items for both the local and remote constructors. Sets up the protocol arrays for later connection attempts.
     */
    private void CommonConstructor(boolean isWindows)
    {
        // All protocols for running are setup here
        if (isWindows) // Windows
        {
            // The Windows list puts the local Windows protocol first and tries the Windows
            // protocol before SSH, RSH and REXEC.
            pt = new ProtocolType[5];
            pt[0] = ProtocolType.LocalWindowsProtocol;
            pt[1] = ProtocolType.WindowsProtocol;
            pt[2] = ProtocolType.SSHProtocol;
            pt[3] = ProtocolType.RSHProtocol;
            pt[4] = ProtocolType.REXECProtocol;
        }
        else
        // Unix (AIX, HP, Sun, Linux)
        {
            pt = new ProtocolType[3];
            pt[0] = ProtocolType.SSHProtocol;
            pt[1] = ProtocolType.RSHProtocol;
            pt[2] = ProtocolType.REXECProtocol;
        }
    }

  
  
  private void setPlatform() throws RemoteAccessAuthException {
    String sourceMethod = "setPlatform"; //$NON-NLS-1$
    
    RemoteAccess localrootRA = getRootRA();
    String systemName = null;
    Trace.trEntry(Trace.CONFIG, this, sourceMethod);
    
    // Determine hostname
		if (hostname == null) {
			systemName = "localhost";
		} else {
			systemName = hostname;
		}
    
    isUnix = false;
    isWindows = false;

    // Determine platform
    try {
      OSResourceType osrt = (localrootRA.getOS()).getOSResourceType();
      Trace.trPrintf(Trace.CONFIG, this, sourceMethod, "OS Type: " + osrt.toString());
      if (osrt.equals(OSResourceType.IBMAIX)) {
        platform = 1;
        isUnix = true;
        }
      else if (osrt.equals(OSResourceType.SunSolaris)) {
        platform = 4;
        isUnix = true;
        }
      else if (osrt.equals(OSResourceType.HPUX)) {
        platform = 3;
        isUnix = true;
        }
      else if (osrt.equals(OSResourceType.SUSELinux) ||
               osrt.equals(OSResourceType.RedHatLinux) ||
               osrt.equals(OSResourceType.OtherLinux)) {
        platform = 2;
        isUnix = true;
        }
      else if (osrt.equals(OSResourceType.MicrosoftWindows) ||
               osrt.equals(OSResourceType.MicrosoftWindows2000) ||
               osrt.equals(OSResourceType.MicrosoftWindows2003) ||
               osrt.equals(OSResourceType.MicrosoftWindows2008) ||
               osrt.equals(OSResourceType.MicrosoftWindows2008R2) ||
        	   osrt.equals(OSResourceType.MicrosoftWindows7) ||
        	   osrt.equals(OSResourceType.MicrosoftWindowsXP) ||
               osrt.equals(OSResourceType.MicrosoftWindowsNT) ||
               osrt.equals(OSResourceType.MicrosoftWindowsVista) ||
        	   osrt.equals(OSResourceType.MicrosoftWindows2012) ||
        	   osrt.equals(OSResourceType.MicrosoftWindows2012R2) ||
        	   osrt.equals(OSResourceType.MicrosoftWindows8)) {
        platform = 5;
        isWindows = true;
        }
      else {
        String msg = "Unsupported target platform: " + osrt.toString(); // $NON-NLS-1$
        Trace.trPrintf(Trace.CONFIG, this, sourceMethod, msg);
        RemoteAccessAuthException re = new RemoteAccessAuthException(msg);
        re.fillInStackTrace();
        throw re;
        }

      if(isUnix)
        {
        serverBinDir = serverTsmDir + "/server/bin";
        }
      else
        {
          serverBinDir =
              getRegistryKey((WindowsProtocol) localrootRA,
                  "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server", "Path",
                  "localhost", true);
        serverTsmDir = new File(serverBinDir).getParent();             
        }
      fileSep = (localrootRA.getOS()).getSeparator();

      } // end try for getOS
    catch (ConnectException ce) {
      Trace.trPrintf(Trace.CONFIG, this, sourceMethod, "ConnectionException received");
      Trace.trPrintf(Trace.CONFIG, this, sourceMethod, ce.toString());
      RemoteAccessAuthException re = new RemoteAccessAuthException("No connection");
      re.fillInStackTrace();
      throw re;        
    }
    Trace.trExit(Trace.CONFIG, this, sourceMethod);
  } // end setPlatform
  
  public String getTraceFile() {
    return traceFile;
  }

  /**
   * @return Returns the platform.
   */
  public int getPlatform() {
    return platform;
  }
  public int getUpgradePlatform() {
	  return upgPlatform;
  }
  
  /**
   * @return Returns the cluster summary.
   */
  public String getClusterSummary() {
    return cluster_summary;
  }
  
  public String getClusterSummary1() {
	    return cluster_summary1;
	  }
  
  public boolean isRemoteUpgrade() {
	    return isRemoteUpgrade;
  }
  public void setIsRemoteUpgrade(boolean b) {
	  isRemoteUpgrade = b;
  }
  

  public boolean isWindows () {
    return isWindows;
  }
  /**
   * @return Returns the isSecondaryNode.
   */
  public boolean isSecondaryNode() {
    return isSecondaryNode;
  }
  /**
   * @param isSecondaryNode The isSecondaryNode to set.
   */
  public void setIsSecondaryNode(boolean isSecondaryNode) {
    this.isSecondaryNode = isSecondaryNode;
  }
  /**
   * @return Returns the name of the instance.
   */
  public String getInstanceName() {
	 String instStr = instance.replace("\n", "").replace("\r", ""); //$NON-NLS-1$//$NON-NLS-2$
	 return instStr.trim();
  }

	public String getServerBinDir()
	{
		return serverBinDir;
	}
	
	public String getServerTsmDir()
	{
		return serverTsmDir;
	}
	
	private String getInstanceUID()
	{
		String sourceMethod = "getInstanceUID"; //$NON-NLS-1$
		String uid = null;
		RemoteAccess localrootRA = getRootRA();
		
		if (isUnix) {
			try {
				String cmd = "LC_ALL=C id " + instance; //$NON-NLS-1$
				Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
						"Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				if(po.getReturnCode() == 0)
				{
					uid = po.getStdout();
					Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
							"Output from cmd: " + uid);
					int idx = uid.indexOf("uid="); //$NON-NLS-1$
					if (idx >= 0) {
						int idx2 = uid.indexOf("(", idx + 4); //$NON-NLS-1$
						if (idx2 >= 0)
							uid = uid.substring(idx + 4, idx2);
					}
				}
				
			} catch (Exception e) {
				Trace.trFFDC(Trace.CONFIG, this, sourceMethod, e);
			}
		} // else Windows returns null

		Trace.trExit(Trace.CONFIG, this, sourceMethod, "uid: " + uid); //$NON-NLS-1$
		return uid;

  }
	
	public String getInstanceUser()
	{
		return userid;
	}
	
	public  byte [] getPassword() {
		return password;
	}
	
	public int grantDBPermissions() {
		String sourceMethod = "grantDBPermissions"; //$NON-NLS-1$
		
		int rc=0;
		getUserRA();
		RemoteAccess rootRA = getRootRA();
		
		String db2inst = getInstanceName().toUpperCase();
		String cmd=null;
		String cmd1=null;
		String cmd2=null;
		String cmd3=null;
		String cmd4=null;
		String db2CmdStr ="C:\\db2File.cmd"; //$NON-NLS-1$
		String currentUser = System.getProperty("user.name"); //$NON-NLS-1$
		String msgs = null;
		String msgs1  = null;
		String userid_mod = null; 
		
		Trace.trEntry(Trace.CONFIG, this, sourceMethod);
		Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
				"Current User: " + currentUser); //$NON-NLS-1$
		Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
				"Instance User: " + userid);  //$NON-NLS-1$
		
		
		//fix up UserID
		 //spilt the user id by "\" or "@"
		
		if (userid.contains("\\")) {
			String[] items = userid.split("\\\\"); //$NON-NLS-1$
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
					"output: " + Arrays.toString(items)); //$NON-NLS-1$
			String domain = items[0]; //domain name
			String userName = items[1]; //user name
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
					"UserName: " + userName +" domain: " + domain);  //$NON-NLS-1$ //$NON-NLS-2$
			userid_mod = userName;
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
					"UserName mod: " + userid_mod );  //$NON-NLS-1$
		} else if (userid.contains("@")) { //$NON-NLS-1$
			String[] items = userid.split("@"); //$NON-NLS-1$
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
					"output: " + Arrays.toString(items)); //$NON-NLS-1$
			String domain = items[1]; //domain name
			String userName = items[0]; //user name
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
					"UserName: " + userName +" domain: " + domain);  //$NON-NLS-1$ //$NON-NLS-2$
			userid_mod = userName;
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
					"UserName mod: " + userid_mod );  //$NON-NLS-1$
		} else {
			userid_mod = userid;
		}
		
		
		// Nothing to grant when the current user is the instance user.
		
		if (currentUser.equals(userid)) {
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
					"Current user: " + currentUser +
					" and instance user "  +userid+ " are the same.  No work needs to be done."); //$NON-NLS-1$
			return rc;
		} 

		cmd = "\"" + serverTsmDir + "\\db2\\bin\\db2cmd\"" + " -c -w -i db2 -tvf " + db2CmdStr; //$NON-NLS-1$ //$NON-NLS-2$
		cmd1 = "connect to TSMDB1;"; //$NON-NLS-1$
		cmd2 = "grant dbadm with dataaccess with accessctrl on database to user " + userid_mod + ";";//$NON-NLS-1$ //$NON-NLS-2$
		cmd3 = "grant secadm on database to user " + userid_mod + ";";//$NON-NLS-1$ //$NON-NLS-2$
		
		File db2CmdFile = new File(db2CmdStr);
		
		// Start the db2 instance before running the grants.
		 try
		 {
			 cmd4 = "cmd /c set DB2INSTANCE="+db2inst+"&&\"" + serverTsmDir +"\\db2\\bin\\db2start\" ";  //$NON-NLS-1$ //$NON-NLS-2$
			 
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		     "Starting db2."); //$NON-NLS-1$
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
	         "Running Command:  "+cmd4); //$NON-NLS-1$

			 ProgramOutput po = rootRA.run(cmd4);
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStdout());
		     Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStderr());
		 } catch (Exception e) {
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
			 	         "Exception occured starting db2 instance.");
			 Trace.trFFDC(Trace.CONFIG, this, sourceMethod, e);
		 }
 
		// Write the db2 statements into a command file for db2cmd.
		
		if(!db2CmdFile.exists())
		{
			PrintWriter writer;
			try {
				Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
						"Created db2CmdFile file");	
				writer = new PrintWriter(new FileWriter(db2CmdFile));
				
				writer.format(Locale.US, "%s",cmd1);
				writer.println();
				writer.format(Locale.US,"%s",cmd2);
				writer.println();
				writer.format(Locale.US,"%s",cmd3);
				writer.println();
				writer.close();
			} catch (IOException e) {
				Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
				"IOException creating db2CmdFile"+e);	
			}
		}	
		      
		try {
			ProgramOutput po = rootRA.run(cmd);
			rc = po.getReturnCode();
			msgs = po.getStdout();
			msgs1 = po.getStderr();
			
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
						"Return Code: " + rc + " Standard Output from cmd: "
								+ msgs
								+ " Standard Error from cmd: " +msgs1); //$NON-NLS-1$

			// Delete the file just created
			if (db2CmdFile.exists()) {
				Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
						"Deleting file " +db2CmdStr);
				
				Boolean result = db2CmdFile.delete(); 
				Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
				"Status of Delete: "+result);
			}
		} 
		catch (Exception e) 
		{
			Trace.trFFDC(Trace.CONFIG, this, sourceMethod, e);
		}
		
		//stop instance 
		try
		{	cmd3 = "cmd /c set DB2INSTANCE="+db2inst+"&&\"" + serverTsmDir +"\\db2\\bin\\db2cmd\" /i /c /w " +" db2 FORCE APPLICATION ALL"; //$NON-NLS-1$ //$NON-NLS-2$
			cmd4 = "cmd /c set DB2INSTANCE="+db2inst+"&&\"" + serverTsmDir +"\\db2\\bin\\db2stop\" ";  //$NON-NLS-1$ //$NON-NLS-2$
			
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		     "Stopping db2"); //$NON-NLS-1$
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		     "Running command: "+cmd3); //$NON-NLS-1$
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		     "Running command: "+cmd4); //$NON-NLS-1$
			// run the db2 force
			ProgramOutput po = rootRA.run(cmd3);
		     Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStdout());
		     Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStderr());
		     
		    // run the db2stop
			 po = rootRA.run(cmd4);
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStdout());
		     Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStderr());
		     
		     
		} catch (Exception e) 
		{
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		         "Exception occured stopping db2 instance.");
			Trace.trFFDC(Trace.CONFIG, this, sourceMethod, e);
		}
		

		 try
		 {	cmd4 = "cmd /c set DB2INSTANCE="+db2inst+"&&\"" + serverTsmDir +"\\db2\\bin\\db2stop\" "; //$NON-NLS-1$ //$NON-NLS-2$
			
		     Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		     "Stopping db2"); //$NON-NLS-1$
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		     "Running command: "+cmd4); //$NON-NLS-1$

			 ProgramOutput po = rootRA.run(cmd4);
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStdout());
		     Trace.trPrintf(Trace.CONFIG, this, sourceMethod, po.getStderr());
		     
		}  catch (Exception e) 
		{
			 Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
		         "Exception occured stopping db2 instance.");
			 Trace.trFFDC(Trace.CONFIG, this, sourceMethod, e);
		 }	
		return rc;

	}

	public int checkWinCred(String userStr, String passwd)
	{
		String sourceMethod = "checkWinCred"; //$NON-NLS-1$
		
		int rc=0;
		
		RemoteAccess rootRA = getRootRA();

		String cmd=null;
		String cmdOutStr=null;
		String domain=null;
		String userName=null;
		String msgs = null;
		String msgs1  = null;
		
		

		Trace.trEntry(Trace.CONFIG, this, sourceMethod, "Enter checkWinCred"); //$NON-NLS-1$
		
		//fix up UserID
		 //spilt the user id by "\"
		
		if (userStr.contains("\\")) {
			String[] items = userStr.split("\\\\"); //$NON-NLS-1$
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
					"output: " + Arrays.toString(items)); //$NON-NLS-1$
			domain = items[0]; //domain name
			userName = items[1]; //user name
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
					"UserName: " + userName +" domain: " + domain);  //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			userName = userStr;
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod, 
					"UserName: " + userName +" domain: null"); 
		}

		if (domain != null) {
			cmd = "\"" + serverTsmDir + "\\server\\TSMCredCheck\" -u " + quoteWindowsArg(userName) +
						" -p " + quoteWindowsArg(passwd) + " -d " + quoteWindowsArg(domain); //$NON-NLS-1$//$NON-NLS-2$
			cmdOutStr = "\"" + serverTsmDir + "\\server\\TSMCredCheck\" -u " + quoteWindowsArg(userName) +
			" -p \"xxxxxxxx\" -d " + quoteWindowsArg(domain); //$NON-NLS-1$//$NON-NLS-2$
		} else {
			cmd = "\"" + serverTsmDir + "\\server\\TSMCredCheck\" -u " + quoteWindowsArg(userName) +
					" -p " + quoteWindowsArg(passwd); //$NON-NLS-1$ //$NON-NLS-2$
			cmdOutStr = "\"" + serverTsmDir + "\\server\\TSMCredCheck\" -u " + quoteWindowsArg(userName) +
					" -p \"xxxxxxxx\""; //$NON-NLS-1$ //$NON-NLS-2$
		}

		Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
				"Command: " + cmdOutStr); //$NON-NLS-1$
		try
		{	
			stopRXALogging();

			//run the credcheck tool
			rc = 10;
			ProgramOutput po = rootRA.run(cmd);
			startRXALogging();				

			rc = po.getReturnCode();
			msgs = po.getStdout();
			msgs1 = po.getStderr();
						
			Trace.trPrintf(Trace.CONFIG, this, sourceMethod,
					"Return Code: " + rc + " Standard Output from cmd: "
							+ msgs
							+ " Standard Error from cmd: " +msgs1); //$NON-NLS-1$
	

		} 
		catch (Exception e) 
		{
			Trace.trFFDC(Trace.CONFIG, this, sourceMethod, e);
		}
		
		return rc ;
	}
	
	/**
	 * Quotes a single argument following the Windows command line
	 * parsing rules, so that it reaches the program as one argument.
	 */
	private static String quoteWindowsArg(String arg) {
		StringBuilder sb = new StringBuilder("\""); //$NON-NLS-1$
		int backslashes = 0;
		for (int i = 0; i < arg.length(); i++) {
			char c = arg.charAt(i);
			if (c == '\\') {
				backslashes++;
				continue;
			}
			if (c == '"') {
				for (int j = 0; j < backslashes * 2 + 1; j++)
					sb.append('\\');
			} else {
				for (int j = 0; j < backslashes; j++)
					sb.append('\\');
			}
			sb.append(c);
			backslashes = 0;
		}
		for (int j = 0; j < backslashes * 2; j++)
			sb.append('\\');
		sb.append('"');
		return sb.toString();
	}

	/*
	 * DB2 instance creation, drop and validation logic, plus the helpers that
	 * check user, group and home directory state.
	 *
	 * @see ServerConfigConstants
	 * @see OutputParser
	 */
	/**
	 * Create the DB2 instance.
	 * 
	 * @return an <code>int</code> containing the return code:
	 * <ul>
	 * <li>0 indicates the instance was created
	 * <li>10 indicates an unexpected error
	 * <li>100 indicates a remote access error
	 * <li>202 indicates home directory was not found
	 * <li>204 indicates home directory is not set
	 * <li>301 indicates DB2 instance already exists
	 * <li>302 indicates DB2 instance creation failed without reason
	 * <li>303 incorrect DB2 directories
	 * <li>304 db2ilist failed
	 * <li>305 Error updating the dbm cfg file
	 * <li>307 the instance has a database
	 * </ul>
	 */
	public int createDb2Instance() {
		String method = "createDb2Instance";
		int rc = 0;
		RemoteAccess userRA = getUserRA();
		RemoteAccess rootRA = getRootRA();
		String cmd   = null;

		Trace.trEntry(Trace.CONFIG, this, "createDb2Instance");
		// check to ensure directories are set up correctly
		if (homeValidated == false) {
			rc = validateHomeDirectory();
		}
		if (rc == 0 && validDb2Instance) {
			Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance",
					"DB2 Instance already exists");
			rc = 301;
		}
		
		/*
		 * create instance as root
		 */		
		if (rc == 0) {
			if (isUnix) {
				String dotProfile = homeDir + fileSep + ".profile";
				
				try {
					if (userRA.exists(dotProfile) == false) {
						Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Creating empty file " + dotProfile);
						BufferedWriter writer = new BufferedWriter(userRA.getFileWriter(dotProfile, true));
						writer.write("#");
						writer.newLine();
						writer.flush();
						writer.close();
						userRA.chmod(dotProfile, "744");
					}
				} catch (Exception e) {
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Error creating file - oh well, we tried");
                    Trace.trFFDC(Trace.CONFIG, this, "createDb2Instance", e);
				}
				
			}
			
			if (isWindows) {
				cmd       = "\"" + serverTsmDir + "\\db2\\bin\\db2icrt\" " + instance + " -u \"" + userid + "\"";
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Creating db2 instance with cmd: " + cmd);
				cmd = cmd + ",\"" + new String(password).replaceAll("\"", "\\\\\"") + "\""; //Add password to the command
				
			} else {
				doDb2Set("DB2BQTRY=2400");
				
				cmd       = String.format("LANG=C %s/db2/instance/db2icrt -u " + userid + " " + userid, serverTsmDir);
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Creating db2 instance with cmd: " + cmd);
				
			}
			
			try { 
				
				// strip a leading or trailing ':' from LD_LIBRARY_PATH
				if(platform == 2){
					boolean libPathUpdated = false;
					String ldPath = ((UNIXProtocol)rootRA).getEnvValue("LD_LIBRARY_PATH");
					if (ldPath != null) {
						if (ldPath.startsWith(":")) {
							ldPath = ldPath.substring(1);
							libPathUpdated = true;
						}
						if (ldPath.endsWith(":")) {
							ldPath = ldPath.substring(0, ldPath.length()-1);
							libPathUpdated = true;
						}
						if (libPathUpdated)
							((UNIXProtocol)rootRA).setEnv("LD_LIBRARY_PATH", ldPath);
					}
				}
				
				stopRXALogging();
				ProgramOutput po = rootRA.run(cmd);
				startRXALogging();
				
				rc = po.getReturnCode();
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "rc from cmd was " + rc);

				if (rc != 0) {
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Stdout: " + po.getStdout());
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Stderr: " + po.getStderr());
					rc = 302;
				} else {
					rc = parseDb2InstanceOutput(po.getStdout(), rootRA.getLineSeparator());
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "rc from parse was " + rc);
				}
			} catch (Exception e) {
                Trace.trFFDC(Trace.CONFIG, this, "createDb2Instance", e);
				rc = 100;
			}
		}
		
		/*
		 * now update the DBM holding the default db directory
		 */
		if (rc == 0 || rc == 301) {
			String drive;
			if (isWindows) {
				if(instanceDir.substring(1, 2).equals(":")){  // If the inst is on a different drive
					drive = instanceDir.substring(0, 2);
				}
				else{
					drive = "C:";  // Default to the C drive
				}
				cmd = "\"" + serverTsmDir + "\\db2\\bin\\db2\" update dbm cfg using DFTDBPATH " + drive;
			} else {
				cmd = ". ~/sqllib/db2profile; db2 update dbm config using DFTDBPATH " + instanceDir;
				cmd = "su - " + userid + " -c  \"" + cmd + "\"";
			}
			try {
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Issuing cmd: " + cmd);
				RemoteAccess ra;
				if (isWindows) {
					ra = rootRA;
					((WindowsProtocol)ra).setEnv("DB2INSTANCE", instance);
					((WindowsProtocol)ra).setEnv("DB2CLP",      "DB20FADE");
				} else {
					ra = rootRA;
				}
				
				ProgramOutput po     = ra.run(cmd);
				int           rc1    = po.getReturnCode();
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "rc from cmd: " + rc1);
				String msgs = po.getStdout();
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Output from cmd: " + msgs);
				if (rc1 == 0) {
					if (isUnix) {
						if (msgs.trim().startsWith("DB20000I") == false) {
							Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Cmd failed");
							rc = 305;
						} else {
							Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Cmd worked");
						}
					}
				} else {
					rc = 305;
				}
			} catch (Exception e) {
                Trace.trFFDC(Trace.CONFIG, this, "createDb2Instance", e);
				rc = 10;
			}
		}

		/*
		 * issue a couple of db2set commands
		 */
		if (rc == 0 || rc == 301) {
			int i=0;
			int tmpRc = 0;			
			while((tmpRc == 0)&&(i<setCmds.length)) {
				tmpRc = doDb2Set(setCmds[i]);
				i++;
			}
			if (isUnix) {
				optFile.writeUserProfile(instanceDir);
			}
            
            if(isWindows) {
            	doDb2Set("DB2_GRP_LOOKUP=LOCAL,TOKENLOCAL");
            }
		}
		
		Trace.trExit(Trace.CONFIG, this, "createDb2Instance", "rc " + rc);

		return(rc);
	}
	
   /**
    * Drop the DB2 instance with db2idrop, run as the instance user.
    *
    * @return 0 if the command was issued, 499 if running it failed
    */
    private int dropDb2Instance() {

          int           rc         = 0;
          RemoteAccess  userRA     = getUserRA();
          String        db2Inst    = getInstanceName().toUpperCase();
          String        cmd        = "";


         Trace("Entry");   
         /*
         * No problem if this fails - keep going
         */
          try {

                 cmd = String.format("\"%s%s -f %s",
						   serverTsmDir, "\\db2\\bin\\db2idrop\" ",	db2Inst
                        );

                 Trace("Dropping instance in case of a server format");
                 Trace(cmd);

                 ProgramOutput po = userRA.run(cmd);

                 Trace("RC: " + po.getReturnCode());
                 Trace(po.getStderr());
                 Trace(po.getStdout());

          } catch(Exception e){
            Trace("Cmd failed");
            Trace(e);
            rc = 499;
          }

          Trace("Exit rc: " + rc);
          return rc;

      }
	
	/**
	 * Helper function that sets a db2 variable, like <code>DB2CODEPAGE</code>
	 * and <code>DB2BQTRY</code> on the remote server.
	 * 
	 * @param setValue a <code>String</code> containing the variable and value to set
	 * @return 0 if it worked, 306 if db2set failed, 10 on an unexpected error
	 */
	private int doDb2Set(String setValue) {
		String        method             = "doDb2Set";
		int           rc                 = 0;
		String        cmd                = null;
		RemoteAccess  setRA              = null;
		
		Trace.trEntry(Trace.CONFIG, this, "doDb2Set", "Setting " + setValue);
		if (isWindows) {
			cmd       = "\"" + serverTsmDir + "\\db2\\bin\\db2set\" -i " + instance + " " + setValue + " 2>&1";
			setRA = getRootRA();
		} else {
			cmd       = String.format("LANG=C %s/db2/adm/db2set -i ", serverTsmDir) + instance + " " + setValue + " 2>&1";
			cmd       = "su - " + userid + " -c  \"" + cmd + "\"";
			setRA = getUserRA();
		}
		
		try {
			Trace.trPrintf(Trace.CONFIG, this, "doDb2Set", "Issuing cmd: " + cmd);
			ProgramOutput po = setRA.run(cmd);
			rc = po.getReturnCode();
			if (rc != 0) {
				Trace.trPrintf(Trace.CONFIG,  this, "doDb2Set",
						       "Cmd failed with rc " + rc);
				Trace.trPrintf(Trace.CONFIG, this, "doDb2Set", "Stdout: " + po.getStdout());
				Trace.trPrintf(Trace.CONFIG, this, "doDb2Set", "Stderr: " + po.getStderr());
				rc = 306;
			}
		} catch(Exception e) {
			Trace.trFFDC(Trace.CONFIG, this, "doDb2Set", e);
			rc = 10;
		}
		
		Trace.trExit(Trace.CONFIG, this, "doDb2Set", "rc " + rc);
		
		return(rc);
	}
	
	/**
	 * Helper method to parse the db2icrt output on the remote server. The output is stored
	 * in <code>output</code>.
	 * @param output a <code>String</code> containing the output from db2icrt
	 * @param lineSep a <code>String</code> containing the end of line string
	 * @return 0 if it worked, 302 otherwise
	 */
	private int parseDb2InstanceOutput(String output,
									   String lineSep) {

		String        method            = "parseDb2InstanceOutput";
		int           rc                = 302; // assume failure
		String        toStr             = null;
		int           i                 = 0;

		// Output is split by \n
		String[] tokens = output.split("\n");
		for (i = 0; i < tokens.length; i++) {
			if (tokens[i].startsWith("DBI") || tokens[i].startsWith("DB2")) {
				toStr = tokens[i];
				Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Processing token: " + toStr);

				if (toStr.startsWith("DBI1765W") || toStr.startsWith("DBI1766W")) {
					Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Ignoring DAS message");
				}	else if (toStr.startsWith("DBI1070I")) {
					if (isUnix) {
						Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Instance created");
						rc = 0;
					}
				} else if (toStr.startsWith("DB20000I")) {
					if (isWindows) {
						Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Instance created");
						rc = 0;
					}
				}
			}
		}

		Trace.trExit(Trace.CONFIG, this, "parseDb2InstanceOutput", "rc " + rc);

		return(rc);
	}
	
	// Used to verify a user is authorized for the DB2 environment
	public int validateUserForDB2(String userid) {
		String method = "validateUserForDB2";
		String group = null;
		int rc = 0;
		ProgramOutput po = null;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, "validateUserForDB2", "validating user " + userid);
		
		if (isUnix) {
			// First step: validate the user
			if (validUserOrGroup(userid, true) == false) {
				rc = 308;
			} else {
				try {
					// Second step: need to find out what group the user is in
					// Will look for the 'gid=' and isolate the group id from that
                	        	
					String cmd = "LC_ALL=C id " + userid;
        	                	
					Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Issuing cmd: " + cmd);
        	                	
					po = localrootRA.run(cmd);
					rc = po.getReturnCode();
					if (rc == 0)  {
						group = po.getStdout();
						Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Output from cmd: " + group);
        	                    	
						int idx = group.indexOf("gid=");
						if (idx > 0) {
							idx = group.indexOf("(", idx + 4);
							if (idx > 0) {
								group = group.substring(idx + 1);
								group = group.substring(0, group.indexOf(")"));
							} else {
								// Couldn't find the group. We'll let it go through for null group to be caught later on.
								group = null;
							}
						} else {
							// Couldn't find the group. We'll let it go through for null group to be caught later on.
							group = null;
						}
					} else {
						Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Error " + rc + " from id command");
                        Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "stdout: " + po.getStdout());
                        Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "stderr: " + po.getStderr());
						rc = 330;
					}
        	           
					if (rc == 0) {
						// Step three: need to determine whether the group is correct.
						if (group != null) {
							if (validUserOrGroup(group, false) == false) {
								rc = 309;
							}
						} else {
							Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Error parsing string for group");
							rc = 10;
						}
					}
        	             
				} catch (Exception e) {
					Trace.trFFDC(Trace.CONFIG, this, "validateUserForDB2", e);
					rc = 10;
				}
			}
		}
		
		Trace.trExit(Trace.CONFIG, this, "validateUserForDB2", "rc " + rc);
		return(rc);
	}
	
	// Checks a user or group name against the DB2 naming rules.
	private boolean validUserOrGroup(String objname, boolean isUser) {
		String method = "validUserOrGroup";
		boolean isValid = true;
		char ch;
		Trace.trEntry(Trace.CONFIG, this, "validUserOrGroup", "Validating " + (isUser ? "user ": "group ") + objname);
		
		// Check some DB2-specific rules
		if (isUser && (objname.startsWith("sql") || 
				objname.startsWith("ibm") ||
				objname.startsWith("sys") ||
				(objname.trim().length() > 8) ||
				Character.isDigit(objname.charAt(0))
			      )) {
			isValid = false;
			Trace.trPrintf(Trace.CONFIG, this, "validUserOrGroup", "Userid starts with 'ibm', 'sql', 'sys', or a number, or is longer than 8 characters");
		}
		
		if (isUser == false && (objname.equals("guests") ||
			objname.equals("admins") ||
			objname.equals("users") ||
			objname.equals("local") ||
			objname.startsWith("sql") ||
			objname.startsWith("ibm") ||
			(objname.trim().length() > 8) ||
            Character.isDigit(objname.charAt(0))
				)) {
			isValid = false;
			Trace.trPrintf(Trace.CONFIG, this, "validUserOrGroup", "Group is one of 'guests', 'admins', 'users', 'local', or starts with 'ibm', 'sql', or a number, or is longer than 8 chars");
		}
		
		// Just make sure all characters are okay
		for (int i = 0; i < objname.length() && isValid; i++) {
			ch = objname.charAt(i);
			
			if (Character.isLetterOrDigit(ch)) {
				if (Character.isLetter(ch) == true && Character.isLowerCase(ch) == false) {
					isValid = false;
				}
			} else {
				if (ch != '_') {
					isValid = false;
				}
			}
			if (isValid == false){
				Trace.trPrintf(Trace.CONFIG, this, "validUserOrGroup", "Invalid character " +  ch + " at position " + (i + 1));
			}
		}
		
		Trace.trExit(Trace.CONFIG, this, "validUserOrGroup", "is valid: " + isValid);
		
		return isValid;
	}
	
	/**
	 * Determine whether the presence of directories on each system corresponds to a DB2 installation.
	 * @return
	 *<ul>
	 * <li>0 - the home directory exists and the sqllib dir if it is expected
	 * <li>10 - an unexpected error
	 * <li>100 - a remote access error
	 * <li>202 - the instance home directory does not exist
	 * <li>204 - the home directory is not defined
	 * <li>303 - the sqllib directory and the instance do not match
	 * <li>304 - db2ilist failed
	 * <li>307 - the instance has a database
	 * </ul> 
	 */
	public int validateHomeDirectory() {
		final String          method             = "validateHomeDirectory";
		int                   rc                 = 0;
		ProgramOutput         po                 = null;
		String                cmd                = null;
		boolean               sqllibExists       = false;
		boolean               instanceExists     = false;
		
		RemoteAccess          userRA             = getUserRA();
		RemoteAccess          localrootRA        = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, "validateHomeDirectory");
		
		if (userRA == null) {
			Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "userRA is null");
			rc = 100;
		} else if (homeDir == null) {
			// On Windows, we won't need the homeDir attribute
			if (isWindows == false) {
				Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "homeDir is null");
				rc = 204;
			} else {
				Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "null homeDir ignored for Windows");
			}
		}

		// If all is good so far, we continue with tests to see whether there's a DB2 instance
		if (rc == 0) {
			try {
                String sqlDir = homeDir + fileSep + "sqllib";
                
				// First step: make sure that the home directory exists
				if (homeDir != null && userRA.exists(homeDir) == false) {
					rc = 202;
				} else {
					try {
						// Second step: make sure that the sqllib directory exists
						if (homeDir != null)
						{
                            Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Checking if directory " + sqlDir + " exists");
                            if (userRA.exists(sqlDir) == true) {
                                sqllibExists = true;
                            }
                            Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "sqllib dir exists: " + sqllibExists);
						}
						// Third step: see if db2ilist will return the instance name
						if (isWindows) {
							cmd = "\"" + serverTsmDir + "\\db2\\bin\\db2ilist\" ";
						} else {
							cmd = String.format("LANG=C %s/db2/instance/db2ilist",
											    serverTsmDir);
						}
						Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Running db2ilist cmd: " + cmd);
						po = localrootRA.run(cmd);
						
						rc = po.getReturnCode();
						Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "rc from db2ilist " + rc);
                        
						
						String sout = po.getStdout();
						String serr = po.getStderr();
						
						
						if (rc != 0) {
							rc = 304;
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "stdout from db2ilist: " + sout);
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "stderr from db2ilist: " + serr);
						} else {
							String [] tokens = sout.split("\n");
							
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "sout has " + tokens.length + " tokens");
							
							String cmpString = isWindows ? instance.toUpperCase(Locale.ENGLISH) : instance;
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Looking for " + cmpString);
							
							for (int i = 0; i < tokens.length; i++) {
								Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "token is " + tokens[i]);
								if (tokens[i].trim().equals(cmpString.trim())) {
									instanceExists = true;
								}
							}
							tokens = null;
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Instance exists: " + instanceExists);
							
							if (isWindows) {
								if (instanceExists) {
									validDb2Instance = true;
								}
							} else {
								// Now, we want to determine if both sqllib dir and instance exist at the same time
								if (instanceExists && sqllibExists) {
									
									if(instanceHasDB())
										rc = 307;
									else
										validDb2Instance = true;
								}
								if ((instanceExists && (sqllibExists == false)) ||
										((instanceExists == false) && sqllibExists)) {
									rc = 303;
								}
							}
						}
					} catch (FileNotFoundException e) {
						Trace.trFFDC(Trace.CONFIG, this, "validateHomeDirectory", e);
						rc = 10;
					}
				}
				
			} catch (ConnectException ce) {
				Trace.trFFDC(Trace.CONFIG, this, "validateHomeDirectory", ce);
				rc = 100;
			}
		}
		
		if (rc == 0) {
			homeValidated = true;	}
		
		Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "home dir validated: " + homeValidated);
		Trace.trExit(Trace.CONFIG, this, "validateHomeDirectory", "rc: " + rc);
		
		return(rc);
	}
 /*
	For each DB2 instance, copies the API options file named by DSMI_CONFIG into the instance's profile directory.
	Windows only.
	*/

	 public Boolean copyInstanceConfig()
	{
		String method = "copyInstanceConfig";
		String _instance = null;
		int rc = 0;
		RemoteAccess localrootRA = getRootRA();
		String cmd = null;
		String sout = null;
		String serr = null;
		ProgramOutput po = null;
		String db2VendorFile = null;
		String db2InstProfDir = null;
		String dsmiConfigFile = null;
		boolean status = false;
		Trace.trEntry( Trace.CONFIG, this, method );

		try { 
			// Windows only: on other platforms this returns false without running anything.
			if (true == isWindows) 
			{
				
				// The install directory is quoted because it may contain spaces, and the command
				// line would otherwise split it.
				String iListCmd = "\"" +  this.serverTsmDir + "\"" + "\\db2\\bin\\db2ilist ";
				Trace.trPrintf(Trace.CONFIG, this, method, "Running db2ilist cmd: " + iListCmd);
				po = localrootRA.run(iListCmd);
				rc = po.getReturnCode();
				Trace.trPrintf(Trace.CONFIG, this, method, "rc from db2ilist " + rc);
				sout = po.getStdout();
				serr = po.getStderr();
	
				if (rc == 0)
				{
					String tokens [] = sout.split("\n");
					Trace.trPrintf(Trace.CONFIG, this, method, "sout has " + tokens.length + " tokens" );
					for (int i = 0; i < tokens.length; i++)
					{
						Trace.trPrintf(Trace.CONFIG, this, method, "token is " + tokens[i]);
						if (tokens[i] == null)
						{
							break;
						}
						// db2ilist output uses CRLF endings, so a stray carriage return is
						// stripped to keep it out of the db2set command built from the name.
						_instance = tokens[i].trim().replaceAll("[\\r\\n]", "");

						cmd = "\"" +  this.serverTsmDir + "\"" + "\\db2\\bin\\db2set -i " + _instance + " DB2_VENDOR_INI ";
						po = localrootRA.run(cmd);
						rc = po.getReturnCode();
						Trace.trPrintf(Trace.CONFIG, this, method, "rc from: " + cmd + "  " + rc);
						sout = po.getStdout();
						serr = po.getStderr();
						// A db2set failure stops the whole loop, so any later instances are not
						// processed, and status keeps the value from the last instance that did
						// get copied.
						if (rc != 0 || sout == null) 
						{
								rc = 304;
								Trace.trPrintf(Trace.CONFIG, this, method,"stdout: " + sout);
								Trace.trPrintf(Trace.CONFIG, this, method,"stderr: " + serr);
								break;
						} 
						
						db2VendorFile = sout;
						if (db2VendorFile == null)
						{
							Trace.trPrintf(Trace.CONFIG, this, method,"db2VendorFile is null.");
							break;
						}
						db2VendorFile = db2VendorFile.trim().replaceAll("[\\r\\n]", "");
						Trace.trPrintf(Trace.CONFIG, this, method, "db2VendorFile: " + db2VendorFile);
						dsmiConfigFile = getDSMI_CONFIG(db2VendorFile);
						if (dsmiConfigFile == null)
						{
							Trace.trPrintf(Trace.CONFIG, this, method,"dsmiConfigFile is null.");
							break;
						}
						Trace.trPrintf(Trace.CONFIG, this, method, "dsmiConfigFile: " + dsmiConfigFile);
						
						cmd = "\"" +  this.serverTsmDir + "\"" + "\\db2\\bin\\db2set -i " + _instance + " DB2INSTPROF ";
						po = localrootRA.run(cmd);
						rc = po.getReturnCode();
						Trace.trPrintf(Trace.CONFIG, this, method, "rc from: " + cmd + "  " + rc);
						sout = po.getStdout();
						serr = po.getStderr();
						if (rc != 0 || sout == null) 
						{
								rc = 304;
								Trace.trPrintf(Trace.CONFIG, this, method,"stdout: " + sout);
								Trace.trPrintf(Trace.CONFIG, this, method,"stderr: " + serr);
								break;
						} 
						db2InstProfDir = sout;
						if (db2InstProfDir == null)
						{
							Trace.trPrintf(Trace.CONFIG, this, method,"db2InstProfDir is null.");
							break;
						}
						db2InstProfDir = db2InstProfDir.trim().replaceAll("[\\r\\n]", "");
						Trace.trPrintf(Trace.CONFIG, this, method, "db2InstProfDir: " + db2InstProfDir);
						
						// The copy runs only when this path does not already exist, and an
						// existing file leaves status unchanged. The returned status reflects only
						// the last copy attempted, not every instance.
						File _file = new File (db2InstProfDir + File.separator + _instance + File.separator + "dsm.opt");
						if (!_file.exists())
						{
							Trace.trPrintf(Trace.CONFIG, this, method,"Copying file: " + dsmiConfigFile + " to: " + db2InstProfDir + File.separator + _instance + "dsm.opt");
							cmd = "copy /Y " + dsmiConfigFile + "  " + db2InstProfDir + File.separator + _instance + File.separator + "dsm.opt";
							po = localrootRA.run(cmd);
							rc = po.getReturnCode();
							Trace.trPrintf(Trace.CONFIG, this, method, "rc from: " + cmd + "   Return code:  " + rc);
							sout = po.getStdout();
							serr = po.getStderr();
			
							if (rc != 0) 
							{
								Trace.trPrintf(Trace.CONFIG, this, method, "stdout: " + sout);
								Trace.trPrintf(Trace.CONFIG, this, method, "stderr: " + serr);
								status = false;
							} 
							
							if (rc == 0) 
							{
								Trace.trPrintf(Trace.CONFIG, this, method, "stdout: " + sout);
								Trace.trPrintf(Trace.CONFIG, this, method, "stderr: " + serr);
								status = true;
								
							} 
						} else 
							{
								Trace.trPrintf(Trace.CONFIG, this, method,"File Exist: " + db2InstProfDir + File.separator + _instance + "dsm.opt");
							}
					}
				}  else {
					rc = 304;
					Trace.trPrintf(Trace.CONFIG, this, method,"stdout from db2ilist: " + sout);
					Trace.trPrintf(Trace.CONFIG, this, method,"stderr from db2ilist: " + serr);
					return false;
				}
			} else {
				return false;
			}
		} catch (FileNotFoundException e) {
			Trace.trFFDC( Trace.CONFIG, this, method, e);
			// rc is only traced on exit, while the caller receives status as it stood when the
			// exception was thrown.
			rc=10;
		} catch (Exception e) {
			Trace.trFFDC( Trace.CONFIG, this, method, e);
			rc=10;
		}

	    Trace.trExit( Trace.CONFIG, this, method, "rc: "+rc);
	    return status;
	}

		
	/**
	 * Returns the value of the last DSMI_CONFIG line in the leading run of such lines, or null if
	 * the file is missing or its first line does not name DSMI_CONFIG. Reading stops at the first
	 * line that does not contain it.
	 */
	private String getDSMI_CONFIG(String fileName)
			throws IOException
	{
		String method = "getDSMI_CONFIG";
		String dsmiConfigFile = null;
		File file = new File(fileName);
		String line = null;
		Trace.trEntry( Trace.CONFIG, this, method);

		if (!file.exists())
		{
			Trace.trPrintf(Trace.CONFIG, this, method,"File: " + fileName + " does not exist.");
			return dsmiConfigFile;
		}

		BufferedReader brReader = new BufferedReader(new FileReader(file));
		while ((line = brReader.readLine()) != null) {
			Trace.trPrintf(Trace.CONFIG, this, method,"Line = " + line);
			String fields[] = line.split("=");
			if (fields.length < 2)
				break;
			Trace.trPrintf(Trace.CONFIG, this, method,"fields[0]: " + fields[0] + " fields[1]: " + fields[1]);
			if (fields[0].contains("DSMI_CONFIG"))
			{
				// Only the text between the first and second '=' is kept, trimmed.
				dsmiConfigFile = fields[1].trim().replaceAll("[\\r\\n]", "");
				Trace.trPrintf(Trace.CONFIG, this, method,"fields[0]: " + fields[0] + " fields[1]: " + fields[1] + " dsmiConfigFile: " + dsmiConfigFile);
			} else {
				break;
			} 
		}
		brReader.close();
		return dsmiConfigFile;
	}
 /*
	Determine if the user's instance lists the TSMDB1 database in its database directory.
	
	Returns: true or false
	 */

	 private boolean instanceHasDB()
	{
		String method = "instanceHasDB";
		ProgramOutput po = null;
		String dbName = null;
		boolean result = false;
		RemoteAccess userRA = getUserRA();
		Trace.trEntry(Trace.CONFIG, this, method);

		// LANG=C keeps DB2's messages in English, so the "Database name" label matched below
		// appears as expected.
		String cmd = ". ~/sqllib/db2profile; LANG=C db2 list database directory";
		Trace.trPrintf(Trace.CONFIG, this, method, "Running cmd: " + cmd);

		try
		{
			if (true == isWindows)
			{
				po = ((WindowsProtocol) userRA).run(cmd, null, 0, false, false);
			} else
			{
				po = userRA.run(cmd);
			}

			int rc = po.getReturnCode();
	
			Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);
	
			String sout = po.getStdout();
			String serr = po.getStderr();
	
			Trace.trPrintf(Trace.CONFIG, this, method, "Stdout: " + sout);
	
			if (serr.length() > 0)
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "Stderr: " + serr);
			}
	
			if (rc == 0 )
			{
				String lines[] = sout.split("\n");
	
				for (int i = 0; i < lines.length && !result; i++)
				{
					Trace.trPrintf(Trace.CONFIG, this, method, "Line: " + lines[i]);
					// dbName carries over from the last "Database name" line seen, and the loop
					// ends as soon as it equals TSMDB1.
					if (lines[i].indexOf("Database name") >= 0)
					{
						dbName = lines[i].substring(lines[i].indexOf("=")+1).trim();
					}
					
					if (dbName != null && dbName.equals("TSMDB1"))
					{
						result = true;
					} 
				}
			}
		} catch (Exception e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
		}

	    Trace.trExit(Trace.CONFIG, this, method, "result: " + result);
		return result;
	}

	private int catalogDatabase(StatusNotifier sn) 
	{
		String method = "catalogDatabase";
		int rc = 0;
		RemoteAccess userRA = getUserRA();
		Trace.trEntry(Trace.CONFIG, this, method);

		String cmd = ". ~/sqllib/db2profile; db2 CATALOG DB TSMDB1 ON " + instanceDir;
		
		// Cataloging is done only on UNIX; on Windows this returns 10 without running the command.
		if (true == isWindows)
		{
			rc = 10;
			Trace.trPrintf(Trace.CONFIG, this, method, "Internal Error - This should not have been called on windows.");
			return rc;
		}
		
		Trace.trPrintf(Trace.CONFIG, this, method, "Running cmd: " + cmd);

		// Catalog the database for this directory
		try
		{
			ProgramOutput po = userRA.run(cmd);
			rc = po.getReturnCode();

			Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);

			String sout = po.getStdout();
			String serr = po.getStderr();

			Trace.trPrintf(Trace.CONFIG, this, method, "Stdout: " + sout);
			// Stdout is always forwarded to the notifier, and stderr is forwarded only when it is
			// non-empty.
			sn.addMessage(sout + "\n");

			if (serr.length() > 0)
			{
				sn.addMessage(serr + "\n");
				Trace.trPrintf(Trace.CONFIG, this, method, "Stderr: " + serr);
			}

		} catch (Exception e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
		}

	    Trace.trExit(Trace.CONFIG, this, method, "rc: " + rc);
		return rc;
	}

	 
	 
	private int findAllFs(StatusNotifier sn)
	{
		String method = "findAllFs";
		int rc = 0;
		RemoteAccess userRA = getUserRA();
		Trace.trEntry(Trace.CONFIG, this, method);

		if (0 == rc)
		{
			String cmd;
			Trace.trPrintf(Trace.CONFIG, this, method, "Running Script");

			cmd = ". ~/sqllib/db2profile;  " + getServerBinDir() + "/" + "dsmclustfs";
			Trace.trPrintf(Trace.CONFIG, this, method, "Running cmd: " + cmd);

			// Run the dsmclustfs program
			try
			{
				ProgramOutput po = userRA.run(cmd);
				rc = po.getReturnCode();
				String output;

				// Only successful output is parsed, which also records the file-system fields; on
				// failure the raw stdout goes to the notifier.
				if (rc == 0)
				{
					output = parseFindAllFsOutput(po.getStdout());
				} else
				{
					output = po.getStdout();
				}

				sn.addMessage(output + "\n");

			} catch (Exception e)
			{
				Trace.trFFDC(Trace.CONFIG, this, method, e);
				rc = 704;
			}
		}
		// This check always runs and overrides any earlier rc with -1 when TSMDB1 is not listed.
		if (!instanceHasDB())
		{
			rc = -1;
		}
		
	    Trace.trExit(Trace.CONFIG, this, method, "rc: " + rc);
		return rc;
	}

	private String parseFindAllFsOutput(String out)
	{
		String fsArr[] = null;
		StringBuilder result = new StringBuilder();

		// "\n+" collapses runs of blank lines, so only a leading newline can produce an empty
		// element.
		fsArr = out.split("\n+");
		for (String s : fsArr)
		{
			// These DB2 status lines are dropped from the returned text and are never matched
			// against the labels below.
			if (s.trim().startsWith("SQL1026N") || s.trim().startsWith("DB20000I")) 
			{
				continue; 
			}
			
			result.append(s + "\n");
			if (0 == s.length())
			{
				continue;
			}
			
			/*
			 * Each line is one of: Database, Active Log, Archive Log or
			 * Mirror Log, followed by ':' and the file systems it uses.
			 */
			if (s.toUpperCase().contains("DATABASE:"))
			{
				// The limit of 2 keeps any later colons in the value, which is stored untrimmed.
				// For example, "Active Log: /tsm/log" stores " /tsm/log".
				dbFileSystems = s.split(":", 2)[1];  
			} else if (s.toUpperCase().contains("ACTIVE LOG:"))
			{
				activeLogFileSystem = s.split(":", 2)[1];
			} else if (s.toUpperCase().contains("ARCHIVE LOG:"))
			{
				archLogFileSystem = s.split(":", 2)[1];
			} else if (s.toUpperCase().contains("MIRROR LOG:"))
			{
				mirrorLogFileSystem = s.split(":", 2)[1];
			}
		}
		return result.toString();
	}

	 
	 /**
	  * Returns 205 if the active or archive directory is unset, and 206 if any two of active,
	  * archive, mirror and failover match. With checkAgainstDB, it also returns 206 if any
	  * database directory matches a log directory. checkAgainstDB must not be null, and dbDirs
	  * must be set when it is true.
	  */
	 public int validateLogDirs(Boolean checkAgainstDB)
	 {
		 String method = "validateLogDirs";
		 int rc = 0;
		 String ald, arld, mld, fld;
		 
		if (null == activeLogDir || null == archLogDir)
		{
			rc = 205;
			Trace.trPrintf(Trace.CONFIG, this, method, "ActiveLogDir or ArchLogDir is null");
			Trace.trExit(Trace.CONFIG, this, method, "rc: " + rc);
			return rc;
		}

		// Windows paths are case-insensitive, so both sides are compared in upper case. Comparison
		// is by exact string, so "C:\LOG" and "C:\LOG\" count as different.
		if (true == isWindows)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Uppercasing dirs for windows");
			ald = activeLogDir.toUpperCase();
			arld = archLogDir.toUpperCase();
			mld = (mirrorLogDir != null) ? mirrorLogDir.toUpperCase() : null;
			fld = (archFailDir != null) ? archFailDir.toUpperCase() : null;
			Trace.trPrintf(Trace.CONFIG, this, method, "activeLogDir is: " + activeLogDir);
			Trace.trPrintf(Trace.CONFIG, this, method, "archLogDir is: " + archLogDir);
			Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogDir is: " + mirrorLogDir);
			Trace.trPrintf(Trace.CONFIG, this, method, "archFailDir is: " + archFailDir);
			Trace.trPrintf(Trace.CONFIG, this, method, "ald is: " + ald);
			Trace.trPrintf(Trace.CONFIG, this, method, "arld is: " + arld);
			Trace.trPrintf(Trace.CONFIG, this, method, "mld is: " + mld);
			Trace.trPrintf(Trace.CONFIG, this, method, "fld is: " + fld);
			
		} else 
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Copying dirs for unix");
			ald = activeLogDir;
			arld = archLogDir;
			mld = mirrorLogDir;
			fld = archFailDir;
		}
		 
		if (ald.equals(arld) || (mld != null && ald.equals(mld)) || (fld != null && ald.equals(fld))) 
		{
			rc = 206;
			Trace.trPrintf(Trace.CONFIG, this, method, "ActiveLogDir is the same as arch, mirror, or failover");
		} else if ( (mld != null && arld.equals(mld)) || (fld != null && arld.equals(fld)))
		{
			rc = 206;
			Trace.trPrintf(Trace.CONFIG, this, method, "ArchiveLogDir is the same as mirror or failover");
		} else if (mld != null && fld != null && mld.equals(fld))
		{
			rc = 206;
			Trace.trPrintf(Trace.CONFIG, this, method, "mirror is the same as failover");
		} else if (checkAgainstDB)
		{
			String dbDir;
			
			for (int i = 0; i < dbDirs.length && rc == 0; i++)
			{
				if (true == isWindows) 
				{
					// The database directories are uppercased to match the log directories
					// uppercased above.
					dbDir = dbDirs[i].toUpperCase();
				} else 
				{	
					dbDir = dbDirs[i];
				}
				
				if (dbDir.equals(ald) ||
					dbDir.equals(arld) ||
					(mld != null && dbDir.equals(mld)) ||
					(fld != null && dbDir.equals(fld)) )
				{
					rc = 206;
					 Trace.trPrintf(Trace.CONFIG, this, method, "db dir " + dbDirs[i] + " is same as a log dir");
				}
			}
		}
		 
	    Trace.trExit(Trace.CONFIG, this, method, "rc: " + rc);
		return rc;
	 }
	 
 /*
	Singleton method to obtain a RemoteAccess object for the root user.  If we already have a connection to the
	configuration server, return the existing connection.  If not, establish it and keep it around for later.
	
	Returns: RemoteAccess object for the root user.
	 */

	 public RemoteAccess getRootRA()
	{
		String method = "getRootRA";

		// If we already have an active connection 
		if (_rootRA != null && _rootRA.inSession())
		{
			try
			{
				// Quick check to make sure we still have a connection
				_rootRA.exists(_rootRA.getTempDir());
				Trace.trPrintf(Trace.CONFIG, this, method, " Returning existing connection");
				return _rootRA;
			} catch (Exception e)
			{
				// Connection is no longer valid
				Trace.trPrintf(Trace.CONFIG, this, method, " Need a new conenction");
			}
		} 
		Trace.trPrintf(Trace.CONFIG, this, method, " Establishing new connection");

		// Establish a new root connection
		// If remote operation with admin credentials, use them
		// else connect locally
		if (isRemote && adminId != null && adminPw != null)
		{
			_rootRA = makeConnection(hostname, adminId, adminPw);
		} else
		{
			_rootRA = makeConnection(null, null, null);
		}
		return _rootRA;
	}


 /*
	Singleton method to obtain a RemoteAccess object for the root user on upgrade target.  
	If we already have a connection to the upgrade target server, return the existing connection.  
	If no upgrade target connection was ever made, return the local root connection.
	Otherwise re-establish it and keep it around for later.
	
	Returns: RemoteAccess object for the root user on the upgrade target.
	 */

	 public RemoteAccess getUpgradeRootRA()
	{
		String method = "getUpgradeRootRA";

		// If we already have an active connection 
		if (_upgradeRootRA != null && _upgradeRootRA.inSession())
		{
			try
			{
				// Quick check to make sure we still have a connection
				_upgradeRootRA.exists(_upgradeRootRA.getTempDir());
				Trace.trPrintf(Trace.CONFIG, this, method, " Returning existing connection");
				return _upgradeRootRA;
			} catch (Exception e)
			{
				// Connection is no longer valid
				Trace.trPrintf(Trace.CONFIG, this, method, " Need a new conenction");
			}
		} else if (_upgradeRootRA == null)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, " Returning local root connection");
			return getRootRA();
		}
		Trace.trPrintf(Trace.CONFIG, this, method, " Establishing new connection");

		// Establish a new root connection to the upgrade target
		_upgradeRootRA = makeConnection(upgTgtHost, upgTgtId, upgTgtPw);
		return _upgradeRootRA;
	}


 /*
	Singleton method to obtain a RemoteAccess object for the configuration instance.  If we already have a connection to the
	configuration server, return the existing connection.  If not, establish it and keep it around for later.
	
	Returns: RemoteAccess object for the instance user.
	 */

	 public RemoteAccess getUserRA()
	{
		String method = "getUserRA";

		// If we already have an active connection 
		if (_userRA != null && _userRA.inSession())
		{
			try
			{
				// Quick check to make sure we still have a connection
				_userRA.exists(_userRA.getTempDir());
				Trace.trPrintf(Trace.CONFIG, this, method, " Returning existing connection");
				return _userRA;
			} catch (Exception e)
			{
				// Connection is no longer valid
				Trace.trPrintf(Trace.CONFIG, this, method, " Need a new conenction");
			}
		} 
		Trace.trPrintf(Trace.CONFIG, this, method, " Establishing new connection");

		// A new connection is made on every call where the cached one is absent or fails the
		// check, and it replaces the cached one.
		_userRA = makeConnection(hostname, userid, password);
		return _userRA;
	}

	 
	public void setWinInstanceKey(String key)
	{
		winInstanceKey = key;
	}
	
	public String getWinInstanceKey()
	{
		return winInstanceKey;
	}

	 
	public int setInstanceName(String inst)
	{
		String method = "setInstanceName";
		int rc = 0;
		
		Trace.trEntry(Trace.CONFIG, this, method, "Setting instance to " + inst);
	    
	    // The instance field is set and validated only on Windows. On other platforms the call
	    // returns 0 and leaves the field unchanged.
	    if (true == isWindows) 
	    {
	    	// Force the instance to be uppercase
	    	instance = new String(inst).toUpperCase();
	    	// The name is uppercased before these checks, so the reserved prefixes are rejected in
	    	// any case. For example, "sqlinst" becomes "SQLINST" and gets 310, while "db2inst1"
	    	// passes at exactly 8 characters. An empty name passes these checks.
	    	if (instance.startsWith("SQL") || instance.startsWith("SYS") || instance.startsWith("IBM")
	    			|| ! instance.matches("[a-zA-Z0-9$#@_]*") || instance.length() > 8)
	    	{
				// The uppercased name stays in the instance field even when rc is non-zero.
				rc = 310;
	    	} else if 	(getWinInstanceDir(instance) != null)
	    	{
	    		// 320 is returned when getWinInstanceDir finds a directory for this name.
	    		rc = 320;
	    	}
	    } 
	    
	    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}
	
	
	
	/*
	 * This is the backend counterpart to ServerConfig.  It will establish and maintain the connection to the node onto
	 * which the server is being configured.  This class holds all methods necessary to perform all server configuration
	 * actions.
	 */
	/** 
	 * Gets the instance directory that we will be working in (or should be 
	 * working in).
	 * 
	 * If not already set by the user, it will be determined by looking at 
	 * the Windows Registry or to <_serverBinDir>/../<Instance Name> or 
	 * <HOME>/tsminst1).
	 */
	public String getInstanceDir()
	{
		String method = "getInstanceDir";
	    String s = instanceDir;
	    
        Trace.trEntry(Trace.CONFIG, this, method);
        
	    // An explicitly set instanceDir always wins. A computed default is returned but not stored
	    // in instanceDir.
	    if (s == null)
	    {

    	    if (isWindows)
    	    {
    	        if (instance == null)
    	        {
    	        	// Side effect: when no instance name is known on Windows, the next free
    	        	// registry name is stored in the instance field. s stays null, so the path is
    	        	// then derived from serverBinDir.
    	        	instance = getNextInstance();
    	        }
    	        else
    	        {
    	        	s = getWinInstanceDir(instance);
    	        }
    	        
    	        if (s == null)
    	        {
    	            //
    	            //  Unable to determine the instanceDir from client registry... 
    	            //  must mean it hasn't been created... use server bin directory.
    	            //

    	        	s = new File(serverBinDir).getParent() + fileSep +
    	        		instance;
    	        }
    	    }
    	    else
    	    {
    	        //
    	        //  UNIX... just use HOME...
    	    	//
    	        s = homeDir + fileSep + "tsminst1";
    	    }
	    }
	    
        Trace.trExit(Trace.CONFIG, this, method, "Returning " + s);
	    
	    return s;
	}
	
	/**
	 * Returns the short path for the provided path (Windows only).
	 * @param longPath
	 * @return
	 */
	protected String getShortPath(String longPath)
	{
        	RemoteAccess localrootRA = getRootRA();
	    	String result = longPath;
			int rc = 0;
			
			Trace("Entry");

			Trace("resolving: " + longPath);

			if (isWindows)
			{
				// The root connection must be a WindowsProtocol here. The cast sits outside the
				// try, so any other type throws ClassCastException out of this method.
				WindowsProtocol wp = (WindowsProtocol)localrootRA;
				try
				{
					if (wp.exists(longPath))
					{
						// dsmserv.exe /P prints the short form of the path. Stdout is used only
						// when rc is 0.
						String cmd = "\"" + serverBinDir + "\\dsmserv.exe\" /P \"" + longPath + "\"";
						Trace("Issuing cmd: " + cmd);
						ProgramOutput po = wp.run(cmd);
						rc = po.getReturnCode();
						
						// If no error, take the return.  Else, set to the
						// path we gave...
						if (rc == 0)
						{
							result = po.getStdout();
						}
						
						// If we got an empty path, then change that to the long
						// path we called it by.
						if (result.trim().equals(""))
						{
							Trace(" Command returned empty path");
							Trace(" Setting result to " + longPath);
							result = longPath;
						}

						Trace("rc from cmd was " + rc);
						Trace("Stdout: " + po.getStdout());
						Trace("Stderr: " + po.getStderr());
					}
					else
					{
						Trace("Path doesn't exist on target");
					}
				}
				catch (Exception e)
				{
					// Exceptions are only logged. The value held so far, normally longPath, is
					// still returned.
					Trace(e);
				}
			}
			

			Trace("result: " + result);
	        return result;
	}

	/* **************************************************************
	 * Access methods for setting path data... all setXXX methods
	 * should validate that the data meets certain standards (that
	 * it exists, it is empty, it has enough space...). If validation
	 * fails, then an appropriate error code should be returned
	 * ************************************************************** */

	/**
	 * Retrieve the next instance that would be created in the registry, if the
	 * instance is a windows instance.  This method is a pass through to getWinInstanceDir.  
	 * @return The next instance that would be created in the registry
	 */
	public String getNextInstance()
	{
		String method = "getNextInstance";
	    String nextInstance = null;
        Trace.trEntry(Trace.CONFIG, this, method);
        
	    if (isWindows)
	    {
    	    boolean gotOne = false;
    	    int i=1;
    	    
    	    // Probes Server1, Server2, and so on, and returns the first name with no registry Path
    	    // value. With Server1 and Server2 registered it returns Server3. With only Server2
    	    // registered it returns Server1.
    	    while(!gotOne)
    	    {
    	        String s = "Server" + i;
    	        if (getWinInstanceDir(s) == null)
    	        {
    	            gotOne = true;
    	            nextInstance = s;
    	        }
    	        i++;
    	    }
	    }
	    
        Trace.trExit(Trace.CONFIG, this, method, "Returning " + nextInstance);
	    
	    // Always null when not on Windows.
	    return nextInstance;
	}
	
	/**
	 * Get the registry location of a windows instance
	 * @param inst The name of the instance
	 * @return The registry location of the instance
	 */
	private String getWinInstanceDir(String inst)
	{
		String method = "getWinInstanceDir";
	    String keyBase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\";
	    String result = null;
	    RemoteAccess localrootRA = getRootRA();
	    String systemName = null;
	    
		// A null hostname means the registry of the local machine is queried.
		if (hostname == null)
		{
		    systemName = "localhost";
		}
		else
		{
		    systemName = hostname;
		}
		
        Trace.trEntry(Trace.CONFIG, this, method, "Checking " + inst);

        // Returns null when the instance has no Path value; getNextInstance depends on this to
        // find a free name.
        result = getRegistryKey((WindowsProtocol)localrootRA, keyBase + inst, 
	        "Path", systemName, true);
	    
		Trace.trExit(Trace.CONFIG, this, method, "Returning " + result);
		
	    return result;
	}
	
	/**
	 * Set the instance directory to a given path<br>
	 * Note: this method has the side affect of opening the instance options file (dsmserv.opt)...  
	 * @param iDir Instance directory in which to set the instance directory
	 * @return rc If return code == 0, then the directory is valid.  
	 * 			  Otherwise, return code from validateDirectory
	 */
	public int setInstanceDir(String iDir)
	{
		return setInstanceDir(iDir, false, false);
	}

	/**
	 * Set the instance directory to a given path<br>
	 * Note: this method has the side affect of opening the instance options file (dsmserv.opt)...  
	 * @param iDir Instance directory in which to set the instance directory
	 * @param create Create the directory if it doesn't exist?
	 * @return rc If return code == 0, then the directory is valid.  
	 * 			  Otherwise, return code from validateDirectory
	 */
	public int setInstanceDir(String iDir, boolean create)
	{
		return setInstanceDir(iDir, create, false);
	}

	/**
	 * Set the instance directory to a given path<br>
	 * Note: this method has the side affect of opening the instance options file (dsmserv.opt)...  
	 * @param iDir Instance directory in which to set the instance directory
	 * @param createDir Create the directory if it doesn't exist?
	 * @param instanceExist Flag indicating if the instance already exist part of the given directory
	 * @return rc If return code == 0, then the directory is valid.  
	 * 			  Otherwise, return code from validateDirectory
	 */
	public int setInstanceDir(String iDir, boolean createDir, boolean instanceExist)
	{
	    String method = "setInstanceDir";
		Trace.trEntry(Trace.CONFIG, this, method, "Dir is " + iDir);

		//
		// First check to make sure that the directory we are pointing to is 
		// acceptable
		//

		int rc = validateDirectory(iDir, 0L, false, DirectoryType.SERVERINSTDIR, createDir);
		Trace.trPrintf(Trace.CONFIG, this, method, "rc " + rc);
		// A 701 from validateDirectory is accepted only when the caller says the instance already
		// exists, and it is then reported as 0. On any other non-zero rc, instanceDir and optFile
		// keep their previous values.
		if (rc == 0 || (rc == 701 && instanceExist))
		{
			rc = 0;
			instanceDir = iDir;
			
			// Options file needs to be read to set data in Page1...
			Trace.trPrintf(Trace.CONFIG, this, method, "Opening instance options file");
			// instanceDir is assigned before the options file is opened. The file is read through
			// the user connection, so connectAsUser should have succeeded first.
			optFile = new OptionsFile(iDir + fileSep + "dsmserv.opt", getUserRA(), platform);
			// The read flag is false only on a secondary node.
			optFile.read(!isSecondaryNode);
			
			// Update the data in ServerConfig (page1)
			if (serverConfig != null)
			{
			    Trace.trPrintf(Trace.CONFIG, this, method, "Updating ServerConfig object");
				serverConfig.setInstanceDir(iDir);
			}
		}
	        Trace.trExit(Trace.CONFIG, this, method, "rc: " + rc);
		return rc;
	}
	
	/**
	 * Get the options file (normally dsmserv.opt) for the current installation<br>
	 * Note: Typically the calling method only reads the file, not writes it...
	 * @return The OptionsFile object populated with data from the current installation
	 *         to make modifications and then write the data out to disk
	 */
	public OptionsFile getOptionsFile()
	{
		String method = "getOptionsFile";
		
	    Trace.trEntry(Trace.CONFIG, this, method);

		Trace.trExit(Trace.CONFIG, this, method, "Returning " + optFile);
		
		// Null until setInstanceDir succeeds.
		return optFile;
	}	

	/**
	 * Set the upgrade options file based on the name provided (this will get 
	 * the data from the target machine!)
	 * @param fileName The file name of the options file from which to load the
	 *                 data
	 * @return An OptionsFile object initialized with data from the filename
	 *         provided
	 */
	public OptionsFile setUpgradeOptionsFile(String fileName)
	{
	    String method = "setUpgradeOptionsFile";
	    
		RemoteAccess ra = getUpgradeRootRA();
		Trace.trEntry(Trace.CONFIG, this, method, "fileName is " + fileName);
		
		upgradeOptFile = new OptionsFile(fileName, ra, upgPlatform);
		// A read result of 0 discards the file, and callers get null from here and from
		// getUpgradeOptionsFile.
		if (upgradeOptFile.read(false) == 0)
		{
			upgradeOptFile = null;
		}
		
	    Trace.trExit(Trace.CONFIG, this, method, "returning " + upgradeOptFile);

		
		return upgradeOptFile;
	}
	
	public OptionsFile getUpgradeOptionsFile()
	{
		return upgradeOptFile;
	}
	//
	//  Overloaded method that takes a string
	//
	
	/**
	 *  Connect as user given an id and a password.
	 * @param userid The id to connect with
	 * @param password The password associated with the for the given id
	 * @return The return code from making the connect
	 */
	public int connectAsUser(String userid, String password)
	{
		// getBytes uses the platform default charset.
		return connectAsUser(userid, password.getBytes());
	}

	public int connectAsUser(String userid, char[] password)
	{
		String s = new String(password);
		
		return connectAsUser(userid, s.getBytes());
	}
	
	//
	//  Overloaded method that takes a byte array
	//
	
	/**
	 * Connect as user using an id and a password<br>
	 * If already connected, will destroy the previous connection and reattempt to connect
	 * using the new credentials
	 * @param userid The id of the user to connect as
	 * @param password The password of the user
	 * @return The Return code from trying to connect
	 */
	public int connectAsUser(String userid, byte[] password)
	{
	    String method = "connectAsUser";
	    
		int rc = 0;
		String passwd = new String(password);
		
		Trace.trEntry(Trace.CONFIG, this, method, "Connecting as user " + userid);
		// Any earlier user session is ended before the new credentials are tried, even if the new
		// attempt fails.
		if (_userRA != null)
		{
			_userRA.endSession();
		}
		_userRA = null;
		// userid must be non-null. The trimmed id is stored, but checkWinCred receives the
		// untrimmed one.
		this.userid = userid.trim();
	    this.password = password;
	    
	    if (isWindows)
	    {
	    	//
	    	// Windows:  Nothing happens on the target
	    	//
	        Trace.trPrintf(Trace.CONFIG, this, method, "Performing Windows checkWinCred");
	        
	    	// On Windows no user connection is kept, so _userRA stays null. Any credential failure
	    	// is reported as 100.
	    	rc = checkWinCred(userid, passwd);
	    	if (rc != 0)
	    	{
	    		rc = 100;
	    	}
	    }
	    else
	    {
	    	//
	    	// UNIX target:  Need to make connection to target
	    	//
            Trace.trPrintf(Trace.CONFIG, this, method, "Connecting to host " + hostname);
            _userRA = makeConnection(null, null, null);
            
            if (_userRA == null)
            {
                Trace.trPrintf(Trace.CONFIG, this, method, "userRA is null");
            	rc = 100;
            }
            else
            {
                Trace.trPrintf(Trace.CONFIG, this, method, "Connection established, setting home directory");
        	    if (!isWindows)
        	    {
        	    	// Only reached on UNIX, so homeDir is always set here after a connection.
        	    	rc = setHomeDirectoryUnix();
        	    }
            }
            
    		if (rc != 0)
    		{
    			// 
    			// Something went wrong... must not have had the right
    			// id or password
    			//
    			if (_userRA != null)
    			{
    				_userRA.endSession();
    			}
    			// A failed UNIX connect leaves no user connection. The stored userid and password,
    			// however, are already replaced.
    			_userRA = null;
    		}
	    }
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		
		return rc;
	}

	/**
	 * Make a connection using the protocol list
	 */
	public RemoteAccess makeConnection(String hostname, String userid,
			byte[] password) 
	{
		String method = "makeConnection";
		RemoteAccess result = null;
		
		Trace.trEntry(Trace.CONFIG, this, method);
		Trace.trEntry(Trace.CONFIG, this, "This method will scroll through connection protocols until one works.");

		//
		// If the parameters are null, it means that we are connecting locally.
		// If we are on Windows with all parameters given, we need to connect
		// to the target system.
		//
		if (userid == null || hostname == null || password == null || ! isWindows) 
		{
			//
			// Local Connection... use Local Protocol
			//
			if (isWindows)
			{
				// Any null argument, or a non-Windows local system, picks a local protocol
				// whatever hostname was passed. connectAsUser relies on this by passing three
				// nulls.
				result = new LocalWindowsProtocol();
			}
			else
			{
				result = new LocalUNIXProtocol();
			}
		} 

		// The protocol list is only walked when no local protocol was picked above. The order of
		// pt sets the preference. The first protocol whose session starts wins, and a failed one
		// is logged before the next is tried. If none succeeds, result stays null.
		for (int i = 0; result == null && i < pt.length; i++) 
		{
			if (pt[i] == ProtocolType.SSHProtocol) 
			{
			        Trace.trPrintf(Trace.CONFIG, this, method, "Attempting SSH connection");
				SSHProtocol sshp = new SSHProtocol(userid, password, hostname);

				//
				// Wrap SSH connection in case there is some serious network problem.
				//

				try {
					sshp.setTimeout(RXA_TIMEOUT);
					sshp.beginSession();
				    Trace.trPrintf(Trace.CONFIG, this, method, "SSH connection established");
					result = sshp;
				} catch (Exception cc) {
				    Trace.trPrintf(Trace.CONFIG, this, method, "Exception establishing SSH session.  Will try the next protocol in the list.");
				    Trace.trFFDC(Trace.CONFIG, this, method, cc);
				}
			} 
			else if (pt[i] == ProtocolType.RSHProtocol) 
			{
			    Trace.trPrintf(Trace.CONFIG, this, method, "Attempting RSH connection");
				
				// RSH is built without the password.
				RSHProtocol rshp = new RSHProtocol(userid, hostname);
				//
				// Wrap RSH connection in case there is some serious network problem.
				//
				try {
					rshp.setTimeout(RXA_TIMEOUT);
					rshp.beginSession();
				    Trace.trPrintf(Trace.CONFIG, this, method, "RSH connection established");
					result = rshp;
				} catch (Exception cc) {
				    Trace.trPrintf(Trace.CONFIG, this, method, "Exception establishing RSH session.  Will try the next protocol in the list.");

				    Trace.trFFDC(Trace.CONFIG, this, method, cc);
				}
			} 
			else if (pt[i] == ProtocolType.REXECProtocol)
			{
			    Trace.trPrintf(Trace.CONFIG, this, method, "Attempting REXEC connection.");
				
				REXECProtocol rexecp = new REXECProtocol(userid, password, hostname);
				//
				// Wrap REXEC connection in case there is some serious network problem.
				//
				try {
					rexecp.setTimeout(RXA_TIMEOUT);
					rexecp.beginSession();
				    Trace.trPrintf(Trace.CONFIG, this, method, "REXEC connection established.");
					result = rexecp;
				} catch (Exception cc) {
				    Trace.trPrintf(Trace.CONFIG, this, method, "Exception establishing REXEC session.  Will try the next protocol in the list.");
				    Trace.trFFDC(Trace.CONFIG, this, method, cc);
				}
			}
       		else if (pt[i] == ProtocolType.WindowsProtocol) 
       		{
       		    Trace.trPrintf(Trace.CONFIG, this, method, "Attempting Windows connection");
       			WindowsProtocol wp = new WindowsProtocol(userid, password, hostname);
       			try {
       				wp.setTimeout(RXA_TIMEOUT);
       				wp.beginSession();
       			    Trace.trPrintf(Trace.CONFIG, this, method, "WindowsProtocol connection established");
       				
       				result = wp;
       			}catch (Exception cc) {
       			    Trace.trPrintf(Trace.CONFIG, this, method, "Exception establishing WindowsProtocol session.  Will try the next protocol in the list.");
       			    Trace.trFFDC(Trace.CONFIG, this, method, cc);
       			}
       		}
		    else if (pt[i] == ProtocolType.LocalWindowsProtocol) 
            {
                Trace.trPrintf(Trace.CONFIG, this, method, "Attempting Local Windows Protocol connection");
                result = new LocalWindowsProtocol();
                result.setTimeout(RXA_TIMEOUT);
            }
			else
			{
		        Trace.trPrintf(Trace.CONFIG, this, method, "Unsupported Protocol Type: " + pt[i] );
			}
		}
       	
            
       	// Local protocols are created without a session, so one is started here. If that fails,
       	// the connection is dropped and null is returned.
       	if (result != null) {
			try {
				result.beginSession();
			} catch (Exception e) {
				Trace.trPrintf(Trace.CONFIG, this, method, "Attempt of a local connection failed... No connection made." );
				Trace.trFFDC(Trace.CONFIG, this, method, e);
				result = null;
			}
       	}

        Trace.trExit(Trace.CONFIG, this, method, "result: " + result);

		return result;
	}

	/**
	 * Make a user connection
	 */
	protected RemoteAccess makeUserConnection()
	{
	    return makeConnection(hostname, userid, password);
	}
	
	/**
	 * Establish a connection for use to connect to the new system
	 * for upgrade.  
	 * @param hostname
	 * @param userid
	 * @param password
	 * @return
	 */
	public int createUpgradeRootConnection(String hostname, 
			                               String userid, 
			                               char[] password)
	{
	    String method = "createUpgradeRootConnection";
        int rc = 0;
        String s = new String(password);
		RemoteAccess localrootRA = getRootRA();
		
		setUpgrade(true);
		
		boolean isWindows = false;
	
		boolean isPriv = false;
		
        Trace.trEntry(Trace.CONFIG, this, method, "Creating a connection to host " + 
            hostname + " with user " + userid);
        
	    // This local isWindows hides the field and reflects the JVM running this code, not the
	    // target host. It only chooses how the privilege check below is done.
	    Properties prop = System.getProperties();
	    if (prop.getProperty("os.name").toLowerCase().startsWith("windows"))
	    {
	        isWindows = true;
	    }

		// If we already made a connection earlier, end it now.
		if (_upgradeRootRA != null)
		{
			_upgradeRootRA.endSession();
		}
		_upgradeRootRA = null;
		
		// Set class level data from the parameters
		upgTgtId = userid;
		upgTgtHost = hostname;
		// These are kept so later upgrade calls reuse the same target credentials.
		upgTgtPw = s.getBytes();
		
		// Create the new connection
		_upgradeRootRA = makeConnection(upgTgtHost, upgTgtId, upgTgtPw);	

		
		//
		// Make sure that the remote server connection is in
		// a session.
		//
		
		if (_upgradeRootRA == null || 
			_upgradeRootRA.inSession() == false) 
		{
            Trace.trPrintf(Trace.CONFIG, this, method, "upgradeRootRA is null");
			// Return codes: 100 means no session, 101 means not privileged, 103 means the OS does
			// not match, and 10 means an exception was thrown during the checks.
			rc = 100;
		}
		else
		{
            Trace.trPrintf(Trace.CONFIG, this, method, "Connection established");
		    //
		    //  Verify that this is a privileged login on the remote host 
		    //
		    try
		    {
		        if (isWindows)
                {
                    // On Windows the check is checkPrivilegedLogin on the target; elsewhere the
                    // remote connection is asked directly.
                    isPriv = checkPrivilegedLogin(_upgradeRootRA);
                }
                else
                {
                    isPriv = 
                        _upgradeRootRA.isPrivilegedLogin(null);
                }
		        
                if (! isPriv)
                {
                    Trace.trPrintf(Trace.CONFIG, this, method, "User " + userid + " is not privileged");
                    rc = 101;
                    
                    // Basically, we don't want to hold here and try the user again... 
                    // we pretty much need to just bail...

                    // Close out the session
                    _upgradeRootRA.endSession();
                    // A non-privileged login is not retried. The session is closed so
                    // getUpgradeRootRA has no connection to reuse.
                    _upgradeRootRA = null;
                }
                else
                {
                    OSResourceType osrt = _upgradeRootRA.getOS().getOSResourceType();
                        
                    Trace.trPrintf(Trace.CONFIG, this, method, "OS Type: " + 
                        osrt.toString());

                    // The target OS must match the source platform. Platform 2 is the exception:
                    // it also accepts AIX, Solaris and HP-UX targets. For example, platform 2 with
                    // an AIX target gives upgPlatform 1, but platform 4 with an AIX target falls
                    // through to rc 103.
                    if (osrt.equals(OSResourceType.IBMAIX) &&
                        (platform == 1 || platform == 2))
                    {
                        upgPlatform = 1;
                    }
                    else if (osrt.equals(OSResourceType.SunSolaris) &&
                            (platform == 4 || platform == 2))
                    {
                        upgPlatform = 4;
                    }
                    else if (osrt.equals(OSResourceType.HPUX) &&
                            (platform == 3 || platform == 2))
                    {
                        upgPlatform = 3;
                    } 
                    else if ((osrt.equals(OSResourceType.SUSELinux) ||
                            osrt.equals(OSResourceType.RedHatLinux) ||
                            osrt.equals(OSResourceType.OtherLinux)) &&
                            platform == 2)
                    {
                        upgPlatform = 2;
                    }
                    else if ((osrt.equals(OSResourceType.MicrosoftWindows) ||
                            osrt.equals(OSResourceType.MicrosoftWindows2000) ||
                            osrt.equals(OSResourceType.MicrosoftWindows2003) ||
                            osrt.equals(OSResourceType.MicrosoftWindows2008) ||
                            osrt.equals(OSResourceType.MicrosoftWindows2008R2) ||
                            osrt.equals(OSResourceType.MicrosoftWindows2012) ||
                            osrt.equals(OSResourceType.MicrosoftWindows7) ||
                            osrt.equals(OSResourceType.MicrosoftWindowsXP) ||
                            osrt.equals(OSResourceType.MicrosoftWindowsNT) ||
                            osrt.equals(OSResourceType.MicrosoftWindowsVista)) &&
                            platform == 5)
                    {
                        upgPlatform = 5;
                    }
                    else
                    {
                        // On a mismatch upgPlatform keeps whatever value it had before (-1 if
                        // never set), and the upgrade connection stays open.
                        Trace.trPrintf(Trace.CONFIG, this, method, "OS Type of source system (" + 
                                localrootRA.getOS().getOSResourceType() +
                                ") does not match target system (" + 
                                _upgradeRootRA.getOS().getOSResourceType() + 
                                ")");
                        rc = 103;               
                    }
                }
		    }
		    catch (Exception e)
		    {
		        //
		        // Internal error.  Treat it as a connection error
		        //
		        Trace.trFFDC(Trace.CONFIG, this, method, e);
		        rc = 10;
		    }	        
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	/**
	 * Establish a connection for use to connect to the new system
	 * for upgrade.  Uses the current rootRA to get connection info
	 * to use for the upgrade connection.
	 * @return
	 */
	public int createUpgradeRootConnection()
	{
		String method = "createUpgradeRootConnection";
		
		Trace.trEntry(Trace.CONFIG, this, method, "Making connection based on current rootRA");
		
		RemoteAccess localrootRA = getRootRA();
		String host = localrootRA.getHostname();
		String user = localrootRA.getUsername();
		// A null root password becomes an empty one. It then goes through char[] and back to bytes
		// with the default charset.
		String pass = localrootRA.getPassword() == null ?
						"" : new String(localrootRA.getPassword());
		
		setUpgrade(true);
		
		return createUpgradeRootConnection(host, user, pass.toCharArray());
	}
	

    /*
     * Following are a number of methods that are used for Tracing.  They 
     * accept different parameters and instead of relying on the caller 
     * of the method to know the classname and methodname, the ServerDB methods
     * will discover it.  These methods will also account for discovering the
     * exception if it were passed in.
     * 
     * Typically it would be invoked correctly like:

	        Trace("Here is the message");

	        or if an exception had been passed into the method, it would look
	        like:
	
	        catch (Exception e)
	        {
	        	Trace(e);
	        }

     * 
     */
    
    public void Trace(Object cls, String method, String message)
    {
    	// cls may be a class name string when reached through Trace(Object).
    	Trace.trPrintf(Trace.CONFIG, cls, method, message);
    }

    public void Trace(Object message)
    {
    	Throwable t = new Throwable();
    	// Index 0 is this method and index 1 is whoever called Trace(Object), so the log names the
    	// real caller. Calling it through another helper would log that helper instead. A null
    	// message throws NullPointerException at toString.
    	String cls = t.getStackTrace()[1].getClassName();
    	String mthd = t.getStackTrace()[1].getMethodName();
    	
    	if (message instanceof Exception)
		{
			Trace(cls, mthd, (Exception)message);
		}
		else
		{
			Trace(cls, mthd, message.toString());
		}
    }

    public void Trace(Object cls, String method, Exception e)
    {
        Trace.trPrintf(Trace.CONFIG, cls, method, "Exception received: " + e.toString());
        Trace.trFFDC(Trace.CONFIG, cls, method, e);
    }

    /**
     * Read a file from the upgrade machine
     * @param filename
     * @return
     */
    public String[] readUpgradeFileAR(String filename)
    {
    	// Connect to the upgrade root RA
    	RemoteAccess ra = getUpgradeRootRA();
    	
    	return readRemoteFileAR(ra, filename);
    }
    
    /**
     * Read lines from a remote file and place them in a String array
     * @param filename
     * @return
     */
    private String[] readRemoteFileAR(RemoteAccess ra, String filename)
    {
    	String method = "readRemoteFileAR";
    	ArrayList<String> lines = new ArrayList<String>();
    	String[] result = null;

        Trace.trEntry(Trace.CONFIG, this, method, "Reading " + filename);

    	try 
    	{
    		// Read the file
			try (BufferedReader reader = new BufferedReader(ra.getFileReader(filename)))
			{
	    	for (String line = reader.readLine(); line != null;
	    		 line = reader.readLine())
	    	{
	    		// Zero-length lines are dropped; lines holding only spaces are kept. A file with
	    		// only empty lines gives an empty array, not null.
	    		if (line.length() > 0)
	    		{
	    			lines.add(line);
	    		}
	    	}

	    	// We have the data in the ArrayList lines...
	    	// To move it into the array,  first declare the array
	    	// to be of the correct size.  Then filling the array
	    	// will be done with the array.toArray methods.
	    	int arrSize = lines.size();
	    	result = new String[arrSize];
	    	// Returns null if the file is missing or cannot be read.
	    	result = lines.toArray(result);
			}
		} 
    	catch (FileNotFoundException fnfe) 
		{
			// File must not exist...
            Trace.trPrintf(Trace.CONFIG, this, method, "File not found");
	    	
            // It's not a problem for the upgrade my files might not all be present.
            // TODO:  Need to figure out how to alert the end-user?

            // null will be returned
		} 
    	catch (IOException ioe)
		{
			// Not able to read from the file
            Trace.trPrintf(Trace.CONFIG, this, method, "Received IOException reading file");
            Trace(this, method, ioe);
			
			// TODO:  Need to do something here to fail the upgrade option
		}
    	
        Trace.trExit(Trace.CONFIG, this, method);
    	
    	return result;
    }
    
    /**
     * Open a file for writing on the machine to which servers are 
     * being upgraded
     * @param filename
     * @return
     */
    public BufferedWriter openUpgradeFileForWritingAR(String filename)
    {
    	// Connect to the upgrade root RA
    	RemoteAccess ra = getUpgradeRootRA();
    	
    	return openFileForWritingEx(ra, filename);
    }
    
    /**
     * Open a file for writing as the target admin on the machine 
     * that is being setup for the server node
     * @param filename
     * @return
     */
    public BufferedWriter openFileForWritingAR(String filename)
    {
    	// Connect to the root RA
        RemoteAccess localrootRA = getRootRA();
        
    	return openFileForWritingEx(localrootRA, filename);
    }
    
    /**
     * Open a file for reading, but within the instance directory.  Do not
     * use any File separator... the instance dir will be prepended to the
     * provided filename
     * @param filename The name (relative to the instance directory) for the
     *                 file that is to be opened
     * @return
     */
    public Reader openFileForReading(String filename)
    {
    	// Connect to the user RA
    	RemoteAccess userRA = getUserRA();
    	
    	// Uses the instanceDir field set by setInstanceDir, not the default that getInstanceDir
    	// computes.
    	return openFileForReadingEx(userRA, instanceDir + fileSep + filename);
    }
    
    /**
     * Open a file for reading from the remote upgrade machine
     * @param filename
     * @return
     */
    public Reader openUpgradeFileForReadingAR(String filename)
    {
    	// Connect to the upgrade root RA
    	RemoteAccess ra = getUpgradeRootRA();
    	
    	return openFileForReadingEx(ra, filename);
    }
    
    /**
     * Return a reader for the specified file using the specified
     * RemoteAccess object.
     * @param filename
     * @return
     */
    private Reader openFileForReadingEx(RemoteAccess ra, String filename)
    {
    	String method = "openFileForReadingEx";
    	Reader reader = null;
        Trace.trEntry(Trace.CONFIG, this, method, "Filename is " + filename);

        try 
        {
            // Start session if not in session
            if (! ra.inSession())
            {
                ra.beginSession();
            }
            reader = ra.getFileReader(filename);
        } 
        catch (FileNotFoundException fnfe)
		{
            Trace.trPrintf(Trace.CONFIG, this, method, "File " + filename + " does not exist");
		} 
		catch (ConnectException ce) 
		{
            Trace.trPrintf(Trace.CONFIG, this, method, "Could not establish connection");
            Trace.trFFDC(Trace.CONFIG, this, method, ce);
		} 
		catch (Exception e) 
		{
            Trace.trPrintf(Trace.CONFIG, this, method, "Exception trying to read file " + filename);
            Trace.trFFDC(Trace.CONFIG, this, method, e);
        }

        Trace.trExit(Trace.CONFIG, this, method);

        // Null on any failure, including a missing file or a connect error.
        return reader;
    }
    
    /**
     * Remotely close a file...
     * @param reader
     */
    public void closeFile(Reader reader)
    {
        String method = "closeFile";
        
        Trace.trEntry(Trace.CONFIG, this, method);

        // Null-safe so it can take the result of the openFileForReading methods directly. A close
        // failure is logged, not thrown.
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException ioe)
            {
                Trace.trFFDC(Trace.CONFIG, this, method, ioe);
            }		
        }
        
        Trace.trExit(Trace.CONFIG, this, method);
    }
    
    /**
     * Opens a file for writing in the instance directory.  Do not
     * use any file separator... the instance directory will be prepended
     * to the provided filename.
     * @param filename
     * @return
     */
    public BufferedWriter openFileForWriting(String filename)
    {
    	// Connect to the user RA
    	RemoteAccess userRA = getUserRA();
    	
    	// As with openFileForReading, the path is built from the instanceDir field and the user
    	// connection.
    	return openFileForWritingEx(userRA, instanceDir + fileSep + filename);
    }
 
  /**
   * Opens a file for writing through the given remote access object, creating its parent directories.
   * @param ra The remote access object to use
   * @param filename The file to open
   * @return The writer, or null if the file could not be opened
   */
  
	/*
	 * Class to interact with the server (or to be more precise, the server code)
	 *
	 */
	protected BufferedWriter openFileForWritingEx(RemoteAccess ra, String filename){
		final String method = "openFileForWritingEx";
		BufferedWriter writer = null;
		Trace.trEntry(Trace.CONFIG, this, method, "Filename is " + filename);
		try{
      if (!ra.inSession()) {
        ra.beginSession();
      }
      String parentDir = (new File(filename)).getParent();
      ra.mkDirs(parentDir);
      writer = new BufferedWriter(ra.getFileWriter(filename, getLanguageEncoder(), ra.getLineSeparator(), false));
		} catch (ConnectException ce) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not establish connection");
			Trace.trFFDC(Trace.CONFIG, this, method, ce);
		} catch (Exception e){
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception trying to write file " + filename);
			Trace.trFFDC(Trace.CONFIG, this, method, e);
		}
		Trace.trExit(Trace.CONFIG, this, method);
		return writer;
	}

	public void closeFile(BufferedWriter writer){
		final String method = "closeFile";
		Trace.trEntry(Trace.CONFIG, this, method);
		if (writer != null) {
			try {
				writer.flush();
				writer.close();

			} catch (IOException ioe) {
				Trace.trFFDC(Trace.CONFIG, this, method, ioe);
			}
		}
		Trace.trExit(Trace.CONFIG, this, method);
	}

	public String getHomeDirectory(){
		return homeDir;
	}
	
	public String getstdOutput() {
	  return stdOutput;
	}
	
	public String[] getDbDirs() {
	  final String method = "getDbDirs";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "Returning " + dbDirs.length + " directories");
	  return dbDirs;
	}

	/**
	 * Sets the database directories.
	 * @param dirs - database directories to set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setDbDirs(String[] dirs) {
	  final String method = "setDbDirs";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);

    //Try and ensure we are not going to need to create the same directory.
      ArrayList<String> dirList = new ArrayList<String>();
      for (int i=0; i<dirs.length && rc==0; i++) {
      	if(dirs[i] == null || dirs[i].trim().length() == 0){
      		continue;
      	}
      	Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dirs[i]);
        File f = new File(dirs[i]);
        try {
          dirs[i] = f.getCanonicalPath();
        } catch (IOException e) {
          Trace.trFFDC(Trace.CONFIG, this, method, e);
        }
        Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dirs[i]);

        rc = validateDirectory(dirs[i], 0, true, DirectoryType.DBDIR);
        if (rc == 0) {
        	//The user input may have trailing spaces, so trim it.
        	dirList.add(dirs[i].trim());
        } else {
        	//Remember the one that was not OK
          failedDbDir = new String(dirs[i]);
        }
      }

      if (rc == 0) {
        if (dirList.size() == 0) { //all were null or empty, we have no dirs
          rc =  205;
          failedDbDir = "";
        } else {
          Trace.trPrintf(Trace.CONFIG, this, method, "Setting " + dirList.size() + " db directories.");
      
          for (int j=0; j<dirList.size()-1 && rc==0; j++) {
            for (int k=j+1; k<dirList.size() && rc==0; k++) {
              String dir1 = dirList.get(j);
              String dir2 = dirList.get(k);
              failedDbDir = dirList.get(j);
              if (isWindows) {
                dir1 = dir1.toUpperCase();
                dir2 = dir2.toUpperCase();
              }
              if (dir1.equals(dir2)) {
                Trace.trPrintf(Trace.CONFIG, this, method, "Dir at index " + j + " is the same as the dir at index " + k);
                rc = 206;
              }
            }
          }
          if (rc == 0) {			
            dbDirs = new String[dirList.size()];
            for (int i=0; i<dirList.size(); i++) {
              dbDirs[i] = dirList.get(i);
            }
          }
        }
      }

	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}

  /**
   * Returns the database directory that last failed validation
   * @return the database directory that last failed validation
   */
	public String getFailedDbDir() {
	  return failedDbDir;	  
	}
	
  /**
   * Sets the log file size. If it is too small it is set to the minimum; if it is too big its set to the maximum
   * @param logSizeGB The log size, in gigabytes.
   */
	public void setLogSize(long logSizeGB) {
    final String method = "setLogSize";
    Trace.trEntry(Trace.CONFIG, this, method, "Setting log to " + logSizeGB);
    // Make sure the log we will be given is within valid bounds (2GB -> 512GB)
    if(logSizeGB < MIN_LOG_SIZE){
      logSizeGB = MIN_LOG_SIZE;
    } else if(logSizeGB > MAX_LOG_SIZE){
      logSizeGB = MAX_LOG_SIZE;
    }

    logSize = logSizeGB;

    Trace.trExit(Trace.CONFIG, this, method, "Set log to " + logSize);
	}
	
	public String getActiveLogDir() {
	  final String method = "getActiveLogDirr";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "returning " + activeLogDir);
	  return activeLogDir;
	}
	
    public String getDbFileSystems() {
      return dbFileSystems;
    }

    public String getActiveLogFileSystem() {
      return activeLogFileSystem;
    }

    public String getArchLogFileSystem() {
      return archLogFileSystem;
    }

    public String getMirrorLogFileSystem() {
      return mirrorLogFileSystem;
    }

	/**
	 * Sets the active log directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setActiveLogDir(String dir) {
    String method = "setActiveLogDir";
        int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);
	  
      rc = validateDirectory(dir, logSize, true, DirectoryType.ACTIVELOGDIR);
      if (rc == 0) {
        activeLogDir = dir.trim();
      }
    }
	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}

	public String getMirrorLogDir() {
	  final String method = "getMirrorLogDirr";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "returning " + mirrorLogDir);
	  return mirrorLogDir;
	}

	/**
	 * Sets the mirror log directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setMirrorLogDir(String dir) {
    final String method = "setMirrorLogDir";
    int rc = 0;
    Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);

      if (dir != null) {
        rc = validateDirectory(dir, logSize, true, DirectoryType.MIRRORLOGDIR);
        if (rc == 0) {
          mirrorLogDir = dir.trim();
        }
      } else {
        mirrorLogDir = null;
      }
    } else {
      mirrorLogDir = null;
    }
	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}
	
	public String getArchiveLogDir() {
	  final String method = "getArchiveLogDir";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "Returning " + archLogDir);
	  return archLogDir;
	}

	/**
	 * Sets the archive log directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int setArchiveLogDir(String dir) {
	  final String method = "setArchiveLogDir";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);
    
      rc = validateDirectory(dir, 0, true, DirectoryType.ARCHIVELOGDIR);
      if (rc == 0) {
        archLogDir = dir.trim();
      }
    }
	  Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
	  return rc;
	}

	
	public String getArchFailLogDir() {
	  final String method = "getArchFailLogDir";
	  Trace.trEntry(Trace.CONFIG, this, method);
	  Trace.trExit(Trace.CONFIG, this, method, "Returning " + archFailDir);
	  return archFailDir;
	}

	/**
	 * Sets the archive failover directory.
	 * @param dir - directory to be set.
	 * @return Return code. 0 for success or an RC_ value.
	 */	
	public int setArchFailLogDir(String dir) {
	  final String method = "setArchFailLogDir";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method, "dir is " +  dir);
    if (dir != null) { 
      File f = new File(dir);
      try {
        dir = f.getCanonicalPath();
      } catch (IOException e) {
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
      Trace.trEntry(Trace.CONFIG, this, method, "canonical dir is " +  dir);

      if (dir != null) {
        rc = validateDirectory(dir, 0, true, DirectoryType.FAILARCHLOGDIR);
        if (rc == 0) {
          archFailDir = dir.trim();
        }
      } else {
        archFailDir = null;
      }
    } else {
      archFailDir = null;
    }
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return rc;
	}

	/**
	 * Formats the newly created database. 
	 * @param sn - an object through which the thread doing the format will supply status
   * @param createInstance - passed on to the format thread; if true, the instance is set up before the format
	 * @param forLoad - specifies whether we will use FORMAT or LOADFORMAT
	 * @return Return code. 0 for success or an RC_ value.
	 */
	public int format(StatusNotifier sn, boolean createInstance, boolean forLoad) {
	  final String method = "format";
	  int rc = 0;
	  Trace.trEntry(Trace.CONFIG, this, method);
    String formatCmd = "";
    String chownCmd = "";
    String dbStr;
    String archLogStr;
    String mirrorLogStr;
    String actLogStr;
    String logSizeStr;
    String archFailLogStr;

	  formatOutput = new ArrayList<String>();
	  Trace.trPrintf(Trace.CONFIG, this, method, "for load: " + (forLoad ? "yes" : "no"));
	  Trace.trPrintf(Trace.CONFIG, this, method, "logSize: " + logSize);
	  Trace.trPrintf(Trace.CONFIG, this, method, "dbDirs: " + (dbDirs == null ? 0 : dbDirs.length) + " directory(ies)");
	  Trace.trPrintf(Trace.CONFIG, this, method, "activeLogDir: " + activeLogDir);
	  Trace.trPrintf(Trace.CONFIG, this, method, "archLogDir: " + archLogDir);
    Trace.trPrintf(Trace.CONFIG, this, method, "instDir: " + instanceDir);
    
    String optionsFilePath = instanceDir + File.separator + "dsmserv.opt";
    //Set ownership of the options file to the instance user
    chownCmd = "/usr/bin/chown " + userid + " " + optionsFilePath;
    checkCmd(chownCmd);

	 if(dbDirs == null && isSecondaryNode){
      formatOutput.add("The database directory was not specified");
      rc = 204;
    } else if(dbDirs == null || activeLogDir == null || archLogDir == null || instanceDir == null){
      if(dbDirs == null) formatOutput.add("The database directory was not specified");
      if(activeLogDir == null) formatOutput.add("The active log directory was not specified");
      if(archLogDir == null) formatOutput.add("The archive log directory was not specified");
      if(instanceDir == null) formatOutput.add("The instance directory was not specified");
      rc = 204;
    }

    if(rc == 0){
      logSizeStr = " activelogsize=" + (logSize * 1024 );

      createDbFile();
      if ( dbFileFilename != null )
      {
        dbStr = " dbfile=\\\"" + dbFileFilename + "\\\"";
      } else {
        dbStr = " dbdir=\\\"" + dbDirs[0].trim();
        for (int i=1; i<dbDirs.length; i++) {
          dbStr = dbStr + "," + dbDirs[i].trim();
        }
        dbStr = dbStr + "\\\"";
      }

      actLogStr = " activelogdir=\\\"" + activeLogDir + "\\\"";
      archLogStr = " archlogdir=\\\"" + archLogDir + "\\\"";
      if(mirrorLogDir != null){
        mirrorLogStr = " mirrorlogdir=\\\"" + mirrorLogDir.trim() + "\\\"";
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogDir is: " + mirrorLogDir);
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogStr is: " + mirrorLogStr);
      } else {
        mirrorLogStr = "";
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogDIr is: null");
        Trace.trPrintf(Trace.CONFIG, this, method, "mirrorLogStr is: null");
      }
      if(archFailDir != null){
        archFailLogStr = " archfailoverlogdir=\\\"" + archFailDir.trim() + "\\\"";
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailDir is: " + archFailDir);
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailLogStr is: " + archFailLogStr);
      } else {
        archFailLogStr = "";
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailDir is: null");
        Trace.trPrintf(Trace.CONFIG, this, method, "archFailLogStr is: null");
      }
      
      if(rc == 0){
        try {
          if(isWindows){
            formatCmd = "\"" + serverBinDir + "\\dsmserv\" -k " + instance;
          } else {
            formatCmd = ". ~/sqllib/db2profile; "+String.format("cd %s; %s/server/bin/dsmserv",instanceDir, serverTsmDir);
          }
    
          if(forLoad){
            formatCmd += " LOADFORMAT ";
          } else {
            formatCmd += " FORMAT ";
          }
          
          formatCmd += dbStr + actLogStr + archLogStr + mirrorLogStr + archFailLogStr + logSizeStr;
          
          if(!isWindows){
            formatCmd = "su - " + userid + " -c  \"" + formatCmd + "\"";
          }
          
          
          // start the format thread
          Trace.trPrintf(Trace.CONFIG, this, method, "Spawning thread to do the [load]format");
          FormatThread ft = new FormatThread(formatCmd, sn, createInstance, forLoad, optFile.getLanguageDecoder());
          ft.start();
          Trace.trPrintf(Trace.CONFIG, this, method, "Format thread started");
        } catch (Exception e) {
          Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
          Trace.trFFDC(Trace.CONFIG, this, method, e);
          rc = 10;
        }
      }
    }
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return rc;
  }

	/**
	 * Sets up the secondary node for connecting to the primary node
	 * @param sn - an object through which the thread doing the SND setup will supply status
	 * @return Return code. 0 for success or an RC_ value.
	 */	
	
	public int setupSecondaryNode(StatusNotifier sn) {
    final String method = "setupSecondaryNode";
    int rc = 0;
    Trace.trEntry(Trace.CONFIG, this, method);

    // start the secondary node set up thread
    SecondaryNodeSetupThread sndsu = new SecondaryNodeSetupThread(sn);
    sndsu.start();
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return rc;
  }
 
  private void createDbFile() {
    final String base = instanceDir + fileSep + "dbfile.";
    final String method = "createDbFile";
    boolean fileExists = true;
    int idx = 0;
    RemoteAccess userRA = getUserRA();
   
    Trace.trEntry(Trace.CONFIG, this, method, "Looking for free file based on " + base);
    dbFileFilename = null;
    try {
      for (idx = 1; fileExists; idx++) {
        fileExists = userRA.exists(base + idx);
      }
      idx--;

      dbFileFilename = (base + idx);
      BufferedWriter writer = openFileForWritingEx(userRA, dbFileFilename);
      for (int i=0; i<dbDirs.length; i++) {
        Trace("addling line " + dbDirs[i]);
        writer.write(dbDirs[i].trim());
        writer.newLine();
      }
      closeFile(writer);
    } catch (Exception e) {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
    }
    Trace.trExit(Trace.CONFIG, this, method, "Created: " + dbFileFilename);
    return;
  }

  
  /**
   * Returns the charset encoding for this platform.
   * 
   * @return The charset encoding
   */
  public CharsetEncoder getLanguageEncoder() {
    CharsetEncoder result = null;
    try {
      Trace("Using default charset " + Charset.defaultCharset().name());
      result = Charset.defaultCharset().newEncoder();
    } catch (Exception e) {
      Trace("Default charset is null");
    }
     
    if(result != null){
      result.onUnmappableCharacter(CodingErrorAction.REPORT);
    }
    Trace("Returning " + (result==null ? "null" : result.charset().name()));
    return (result);
  }
  
  /**
   * Parses a Format.Out file and saves the format output in the formatOutput list.
   * Also determines the success or failure of the format / load format by looking for certain
   * strings within the output.
   * 
   * @return Return code. 0 for success or an RC_ value.
   */
  private int parseFormatOutput(CharsetDecoder decoder) {
    final String method = "parseFormatOutput";
    int rc = 0;
    String line = null;
    BufferedReader reader;
    String outFile = instanceDir + fileSep + "Format.Out";
    RemoteAccess userRA = getUserRA();

    Trace.trEntry(Trace.CONFIG, this, method);
    try {
      if (!userRA.inSession()) {
        userRA.beginSession();
      }
      if(!userRA.exists(outFile)){
        Trace.trPrintf(Trace.CONFIG, this, method, "File " + outFile + " not found.");
        rc = 10;
      } else {
        Trace.trPrintf(Trace.CONFIG, this, method, "Opening file Format.Out");
        if (decoder != null){
          reader = new BufferedReader(userRA.getFileReader(outFile, decoder, userRA.getLineSeparator()));
        } else {
          reader = new BufferedReader(userRA.getFileReader(outFile));          
        }
        while((line = reader.readLine()) != null){
        	line = line.trim();
          Trace.trPrintf(Trace.CONFIG, this, method, "Read line: " + line);
          formatOutput.add(line);
          //Look for indications that the format failed
          if( rc == 0
              && line.indexOf("ANR2678E") != -1 /* TSM */
              ){
                Trace.trPrintf(Trace.CONFIG, this, method, "Format failed");
                // Got a failure
                rc = 401;
          }
        }       
        reader.close();
      }
    } catch (IOException ioe) {
      Trace.trPrintf(Trace.CONFIG, this, method, "IOException received");
      Trace.trFFDC(Trace.CONFIG, this, method, ioe);
      rc = 10;
    } catch (RemoteAccessAuthException e) {
    	Trace.trFFDC(Trace.CONFIG, this, method, e);
    	rc = 10;
	}
    Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
    return (rc);
  }
/**
 * The method that takes a dsk file and an options file and prepares the db for 
 *  upgrade.  The upgrade tool is run in a separate thread.
 *
 * @param sn Object to report progress back to
 * @param dskFile The location of the db backup dsk file
 * @param optionsFile The location of the db options file
 *
 * @return An error code.  0=success.
 */
	public int prepare(StatusNotifier sn, String dskFile, String optionsFile)
	{
		String method = "prepare";
		int rc = 0;
		String prepareCmd = null;
		String upgradeDir = null;
		String systemName = null;
		RemoteAccess upgradeRootRA = getUpgradeRootRA();
		HashMap<String, String> env = new HashMap<String, String>();

		Trace.trEntry(Trace.CONFIG, this, "prepare");
		
		// if the machine name was not properly supplied, give the makeshift name
		if (hostname == null)
		{
			systemName = "localhost";
		}
		else
		{
			systemName = hostname;
		}
		
		Trace.trPrintf(Trace.CONFIG, this, method, "dskFile: " + dskFile);
		Trace.trPrintf(Trace.CONFIG, this, method, "optionsFile: " + optionsFile);
		Trace.trPrintf(Trace.CONFIG, this, method, "hostName: " + systemName);

		// Parse the upgrade options file
		setUpgradeOptionsFile(optionsFile);

		try
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Starting thread for prepare");
			// Get the directory name that holds the db dsk file
			String workingDir = new File(dskFile).getParent();
			
			// If we are on Windows, attempt to get the registry entry to see
			//   if we have an upgrade tool installed.
			// On other platforms the upgrade tool is in a fixed directory.
			if (isWindows)
			{
				WindowsProtocol wp = (WindowsProtocol) upgradeRootRA;
				upgradeDir = getRegistryKey(wp,
						"SOFTWARE\\IBM\\ADSM\\CurrentVersion\\UpgradeTool",
						"Path", systemName, true);
				
				// If the reg entry wasn't there, then we don't have an upgrade tool installed
				if (upgradeDir == null)
					rc = 406;
				else
				{
					prepareCmd = "\"" + upgradeDir + fileSep + "dsmupgrd\" " + "-k " + winInstanceKey + " PREPAREDB";
					
					//Populate the map with environment variables required for the program
					//  on Windows
					env.put("DSMSERV_DIR", upgradeDir);
					env.put("DSMSERV_CONFIG", optionsFile);
				}
			}
			else
			{
				switch(upgPlatform)
				{
					case 1:
						prepareCmd = "LIBPATH=/usr/lib:/lib ";
						upgradeDir = "/usr/tivoli/tsm/upgrade/bin";
						break;
					case 2:
					case 4:
						prepareCmd = "LD_LIBRARY_PATH=/usr/lib:/lib ";
						upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
						break;
					case 3:
						prepareCmd = "SHLIB_PATH=/usr/lib:/lib ";
						upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
						break;
					default:
						prepareCmd = "";
						upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
						break;
				}
				
				// Complete the command line for the prepare on non-windows systems
				prepareCmd += "DSMSERV_DIR=" + upgradeDir + " DSMSERV_CONFIG=" +
						optionsFile + " \"" + upgradeDir + fileSep + "dsmupgrd\" " +
						"PREPAREDB";
			}
			
			// Run the command async and create a thread to wait for an update
			if (rc == 0)
			{
				//Always pass the decoder if we have it.  We will assume that the 
				//  encoding will be the same for the Prepare and Extract commands.  If 
				//  not, there is a problem
				/* Start the prepare thread. */
				CharsetDecoder decoder = upgradeOptFile == null? null : upgradeOptFile.getLanguageDecoder();
				new GenericThread(sn, upgradeRootRA, prepareCmd, workingDir,
						"Prepare.Out", "prepareDbDone", this,
						decoder, env).start();
				Trace.trPrintf(Trace.CONFIG, this, method, "Prepare thread started");
			}
		} // try
		catch (Exception e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	/**
	 * Reads the Prepare.Out file in the working directory to determine
	 *  whether the prepare succeeded.
	 * 
	 * @param workingDir - The directory holding the Prepare.Out file
	 * @param decoder - The decoder used to read the file, or null for the default
	 * @return A return code:
	 *				0 = successful
	 *				402 = unsuccessful
	 * 				10 = The output file was not found or could not be read
	 */
	private int parsePrepareOutput(String workingDir, CharsetDecoder decoder)
	{
		final String method = "parsePrepareOutput";
		BufferedReader reader = null;
		int rc = 402;
		String outFile = workingDir + fileSep + "Prepare.Out";
		RemoteAccess upgradeRootRA = getUpgradeRootRA();

		Trace.trEntry(Trace.CONFIG, this, "parsePrepareOutput");
		try
		{
			if (!upgradeRootRA.inSession())
				upgradeRootRA.beginSession();
			
			if (!upgradeRootRA.exists(outFile))
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "File " + outFile +
						" not found.");
				rc = 10;
			}
			else
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "Opening file Prepare.Out");
				if (decoder != null)
				{
					reader = new BufferedReader(upgradeRootRA.getFileReader(outFile, decoder, upgradeRootRA.getLineSeparator()));
				}
				else
				{
					reader = new BufferedReader(upgradeRootRA.getFileReader(outFile));
				}

				//Loop through all lines in the output file
				String line;
				while ((line = reader.readLine()) != null)
				{
					line = line.trim();
					Trace.trPrintf(Trace.CONFIG, this, method, "Read line: " + line);
					if (line.indexOf("ANR0129I") != -1)
					{
						Trace.trPrintf(Trace.CONFIG, this, method, "Prepare succeeded");
						rc = 0;
					}		
				}
				reader.close();
			}
		} // try
		catch (ConnectException ce)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not establish connection");
			//The parent caller will handle the rc
			Trace.trFFDC(Trace.CONFIG, this, method, ce);
		}
		catch (IOException ioe)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, ioe);
			rc = 10;
		}
		catch (RemoteAccessAuthException e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}
	
/**
 * The method that runs the extract of the database with the given options file,
 *  devclass, list of vol names, scratch setting and manifest string.
 *
 * @param sn Object to report progress back to
 * @param workingDir The workingDir from which to run the command and where the output
 *	file is created.
 * @param optionsFile The location of the dsmserv.opt file during extract
 * @param devClass The device class to use with the extract
 * @param volumes An array of volume names to attempt to extract.  If null, no volume names are passed
 * @param scratchString The value passed to the SCRATCH parameter
 * @param manifest The manifest pathname string
 *
 * @return An error code.  0=success.
 */
	public int extract(StatusNotifier sn, String workingDir, String optionsFile, String devClass,
			String[] volumes, String scratchString, String manifest)
	{
		String method = "extract";
		int rc = 0;
		String cmd = null;
		String upgradeDir = null;
		String systemName = null;
		RemoteAccess upgradeRootRA = getUpgradeRootRA();
		HashMap<String,String> env = new HashMap<String,String>();

		if (hostname == null)
		{
			systemName = "localhost";
		}
		else
		{
			systemName = hostname;
		}
		
		Trace.trEntry(Trace.CONFIG, this, method);
		Trace.trPrintf(Trace.CONFIG, this, method, "hostname is: " + systemName);
		Trace.trPrintf(Trace.CONFIG, this, method, "workingDir: " + workingDir);
		Trace.trPrintf(Trace.CONFIG, this, method, "optionsFile: " + optionsFile);

		try
		{
			// If we are on Windows, attempt to get the registry entry to see
			//   if we have an upgrade tool installed.
			// On other platforms the upgrade tool is in a fixed directory.
			if (isWindows)
			{
				upgradeDir = getRegistryKey((WindowsProtocol) upgradeRootRA,
						"SOFTWARE\\IBM\\ADSM\\CurrentVersion\\UpgradeTool",
						"Path", systemName, true);
				Trace.trPrintf(Trace.CONFIG, this, method,  "upgrade dir is " + upgradeDir);
				
				// If the reg entry wasn't there, then we don't have an upgrade tool installed
				if (upgradeDir == null)
					rc = 406;
				else
				{
					cmd = "\"" + upgradeDir + fileSep + "dsmupgrd\" " + "-k " + winInstanceKey + " EXTRACTDB";
					env.put("DSMSERV_DIR", upgradeDir);
					env.put("DSMSERV_CONFIG", optionsFile);
				}
			}
			else
			{
				switch(upgPlatform)
				{
					case 1:
						cmd = "LIBPATH=/usr/lib:/lib ";
						upgradeDir = "/usr/tivoli/tsm/upgrade/bin";
						break;
					case 2:
					case 4:
						cmd = "LD_LIBRARY_PATH=/usr/lib:/lib ";
						upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
						break;
					case 3:
						cmd = "SHLIB_PATH=/usr/lib:/lib ";
						upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
						break;
					default:
						cmd = "";
						upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
						break;
				}
				
				// Complete the command line for the extract
				cmd += "DSMSERV_DIR=" + upgradeDir.trim() + " DSMSERV_CONFIG=" + optionsFile.trim() + " \"" + 
					upgradeDir + fileSep + "dsmupgrd\" " + "EXTRACTDB";
			}
			
			if (rc == 0)
			{
				// Append the devclass to use for extract
				cmd += " DEVCLASS=" + devClass.trim();

				// Append the manifest pathname -- make certain to escape the quotes if necessary
				cmd += " MANIFEST=\\\"" + manifest.trim() + "\\\"";

				// Append the scratch volume string
				cmd += " SCRATCH=" + scratchString.trim();

				// Append the volume names if not null
				if (volumes != null)
				{
					cmd += " VOLUMENAMES=";
					for (int i = 0; i < volumes.length; i++)
					{
						if (i > 0)
							cmd += ",";
						cmd += volumes[i];
					}
				}
				
				Trace.trPrintf(Trace.CONFIG, this, method, "Starting thread for extract");

				//Always pass the decoder if we have it.  We will assume that the 
				//  encoding will be the same for the Prepare and Extract commands.
				/* Start the extract thread. */
				CharsetDecoder decoder = upgradeOptFile == null? null : upgradeOptFile.getLanguageDecoder();
				new GenericThread(sn, upgradeRootRA, cmd, workingDir,
						"Extract.Out", "extractDbDone", this, 
						decoder, env).start();
				
				Trace.trPrintf(Trace.CONFIG, this, method, "Extract thread started");
			} // rc == 0
		} // try
		catch (Exception e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
}	
	/**
	 * Reads the Extract.Out file in the working directory to determine
	 *  whether the extract succeeded.
	 * 
	 * @param workingDir - The directory holding the Extract.Out file
	 * @param decoder - The decoder used to read the file, or null for the default
	 * @return A return code:
	 *				0 = successful
	 *				403 = unsuccessful
	 * 				10 = The output file was not found or could not be read
	 */
	private int parseExtractOutput(String workingDir, CharsetDecoder decoder)
	{
		final String method = "parseExtractOutput";
		BufferedReader reader = null;
		int rc = 403;
		String outFile = workingDir + fileSep + "Extract.Out";
		RemoteAccess upgradeRootRA = getUpgradeRootRA();

		Trace.trEntry(Trace.CONFIG, this, "parseExtractOutput");
		try
		{
			if (!upgradeRootRA.inSession())
				upgradeRootRA.beginSession();
			
			if (!upgradeRootRA.exists(outFile))
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "File " + outFile +
						" not found.");
				rc = 10;
			}
			else
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "Opening file Extract.Out");

				if (decoder != null)
				{
					reader = new BufferedReader(upgradeRootRA.getFileReader(outFile, decoder, upgradeRootRA.getLineSeparator()));
				}
				else
				{
					reader = new BufferedReader(upgradeRootRA.getFileReader(outFile));
				}

				//Loop through all lines in the output file
				String line = reader.readLine();
				while (line != null)
				{
					line = line.trim();
					Trace.trPrintf(Trace.CONFIG, this, method, "Read line: " + line);
					if (line.indexOf("ANR1382I") != -1)
					{
						Trace.trPrintf(Trace.CONFIG, this, method, "Extract succeeded");
						rc = 0;
					}		
					line = reader.readLine();
				}
				reader.close();
			}
		} // try
		catch (ConnectException ce)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not establish connection");
			//The parent caller will handle the rc
			Trace.trFFDC(Trace.CONFIG, this, method, ce);
		}
		catch (IOException ioe)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, ioe);
			rc = 10;
		}
		catch (RemoteAccessAuthException e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}
	
	/**
	 * Reads the InsertDB.Out file in the working directory to determine
	 *  whether the insert succeeded.
	 * 
	 * @param workingDir - The directory holding the InsertDB.Out file
	 * @param decoder - The decoder used to read the file, or null for the default
	 * @return A return code:
	 *				0 = successful
	 *				405 = unsuccessful
	 * 				10 = The output file was not found or could not be read
	 */
	private int parseInsertOutput(String workingDir, CharsetDecoder decoder)
	{
		final String method = "parseInsertOutput";
		BufferedReader reader = null;
		int rc = 405;		//Assume it failed
		String outFile = workingDir + fileSep + "InsertDB.Out";
		RemoteAccess userRA = getUserRA();

		Trace.trEntry(Trace.CONFIG, this, method);
		try
		{
			if (!userRA.inSession())
				userRA.beginSession();
			if (!userRA.exists(outFile))
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "File " + outFile +
						" not found.");
				rc = 10;
			}
			else
			{
				Trace.trPrintf(Trace.CONFIG, this, method, "Opening file InsertDB.Out");
					
				if (decoder != null)
				{
					reader = new BufferedReader(userRA.getFileReader(outFile, decoder, userRA.getLineSeparator()));
				}
				else
				{
					reader = new BufferedReader(userRA.getFileReader(outFile));
				}

				//Loop through all lines in the output file
				String line = reader.readLine();
				while (line != null)
				{
					line = line.trim();
					Trace.trPrintf(Trace.CONFIG, this, method, "Read line: " + line);
					if (line.indexOf("ANR1395I") != -1)
					{
						Trace.trPrintf(Trace.CONFIG, this, method, "Insert succeeded");
						rc = 0;
					}		
					line = reader.readLine();
				}
				reader.close();
			}
		} // try
		catch (ConnectException ce)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not establish connection");
			//The parent caller will handle the rc
			Trace.trFFDC(Trace.CONFIG, this, method, ce);
		}
		catch (IOException ioe)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, ioe);
			rc = 10;
		}
		catch (RemoteAccessAuthException e)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	
/**
 * Starts the load of the target database.
 * If no working directory is given, the insert is run directly on this server.
 * Otherwise the extract is run from the working directory, sending the database
 *  over the network to this machine's address and TCP port.
 * 
 * @param sn Object to report progress back to
 * @param workingDir - The directory with the extract files, or null
 * @param optionsFilename - The options file used for the extract
 * @return A return code:
 *				0 = successful
 *				406 = No upgrade tool installed
 * 				10 = Error
 */
	public int insertNetwork(StatusNotifier sn, String workingDir, String optionsFilename)
	{
		String method = "insertNetwork";
		int rc = 0;
		String systemName = null;
		if (hostname == null)
		{
			systemName = "localhost";
		}
		else
		{
			systemName = hostname;
		}
		RemoteAccess upgradeRootRA = getUpgradeRootRA();
		HashMap<String,String> env = new HashMap<String,String>();

		Trace.trEntry(Trace.CONFIG, this, method);
		Trace.trPrintf(Trace.CONFIG, this, method, "workingDir: " + workingDir);
		Trace.trPrintf(Trace.CONFIG, this, method, "optionsFile: " + optionsFilename);

		try
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Starting thread for load target");
			
			//If no working directory is given, run the insert directly
			if (workingDir == null)
			{
				String insertCmd = null;
				if (isWindows)
				{
					insertCmd = "\"" + serverBinDir + "\\dsmserv\" -k " + instance + " INSERTDB ";
					//On Windows, DB2 locates the instance through the DB2INSTANCE variable
					env.put("DB2INSTANCE", instance);
				}
				else
				{
					insertCmd = ". ~/sqllib/db2profile; " +
						String.format("%s/server/bin/dsmserv INSERTDB ", serverTsmDir);
				}
				
				// Run the insert from the instance directory
				CharsetDecoder decoder = optFile == null? null : optFile.getLanguageDecoder();
				new GenericThread(sn, getUserRA(), insertCmd, instanceDir, "InsertDB.Out",
						"insertDbDone", this, decoder, env).start();
				
			}
			else
			{
				// Run the extract, sending the database over the network to this machine
				String extractCmd = null;
				String upgradeDir = null;
	
				// If we are on Windows, attempt to get the registry entry to see
				//   if we have an upgrade tool installed.
				// On other platforms the upgrade tool is in a fixed directory.
				if (isWindows)
				{
					WindowsProtocol wp = (WindowsProtocol) upgradeRootRA;
					upgradeDir = getRegistryKey(wp,
							"SOFTWARE\\IBM\\ADSM\\CurrentVersion\\UpgradeTool",
							"Path", systemName, true);
					
					// If the reg entry wasn't there, then we don't have an upgrade tool installed
					if (upgradeDir == null)
						rc = 406;
					else
					{
						extractCmd = "\"" + upgradeDir + fileSep + "dsmupgrd\" " + "-k " + winInstanceKey + " EXTRACTDB";
						//Populate the map with environment variables required for the program
						//  on Windows
						env.put("DSMSERV_DIR", upgradeDir);
						env.put("DSMSERV_CONFIG", optionsFilename);
					}
				}
				else
				{
					switch(upgPlatform)
					{
						case 1:
							extractCmd = "LIBPATH=/usr/lib:/lib ";
							upgradeDir = "/usr/tivoli/tsm/upgrade/bin";
							break;
						case 2:
						case 4:
							extractCmd = "LD_LIBRARY_PATH=/usr/lib:/lib ";
							upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
							break;
						case 3:
							extractCmd = "SHLIB_PATH=/usr/lib:/lib ";
							upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
							break;
						default:
							extractCmd = "";
							upgradeDir = "/opt/tivoli/tsm/upgrade/bin";
							break;
					}
							
					// Complete the command line for the extract on non-windows systems
					extractCmd += "DSMSERV_DIR=" + upgradeDir + " DSMSERV_CONFIG=" +
							optionsFilename + " \"" + upgradeDir + fileSep + "dsmupgrd\" " +
							"EXTRACTDB";
				}
				
				if (rc == 0)
				{
					String tgtHost = resolveMyIP();
					
					//If all else fails, just pass the name of the host
					if (tgtHost == null)
						tgtHost = hostname;
						
					// Append the high and low level address of this machine
					String hl = " HLADDRESS=" + tgtHost;
					int tcpPort = optFile.getTcpPort();
					// Use the default port if none is set
					if (tcpPort == (-1))
					{
						tcpPort = 1500;
					}
					String ll = " LLADDRESS=" + tcpPort;
					extractCmd = extractCmd + hl + ll;
					
					CharsetDecoder decoder = upgradeOptFile == null? null : upgradeOptFile.getLanguageDecoder();
					new GenericThread(sn, upgradeRootRA, extractCmd, workingDir, "Extract.Out",
						"extractDbDone", this, decoder, env).start();
				}
			}
			
			Trace.trPrintf(Trace.CONFIG, this, method, "Insert thread started");
		} // try
		catch (Exception e)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}

		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

    /**********************************************************************************
     * Utility method to obtain the non-loop back adapter IP 
     *  address for this machine.  Falls back to nslookup and finally to the
     *  hostname if no such address is found.
     * 
     * @return IP Address as a String
     **********************************************************************************/
	private String resolveMyIP()
	{
		String method = "resolveMyIP";
		InetAddress[] addrs;
		
		//First attempt to get the hostname of this machine
		String hostname = null;
		String result = null;
		
		Trace.trEntry(Trace.CONFIG, this, method);
		
		try
		{ // hostname
			hostname = InetAddress.getLocalHost().getCanonicalHostName();
			
			/*****************************************************************
			 * Resolve the hostname and take the first address that is
			 * neither link local nor loopback.
			 ****************************************************************/
			addrs = InetAddress.getAllByName(hostname);
			for (InetAddress addr : addrs)
			{
				Trace("Found addr " + addr.getHostAddress());
				Trace("Addr is linkLocal? " + addr.isLinkLocalAddress());
				Trace("Addr is loopback? " + addr.isLoopbackAddress());
				if (!addr.isLinkLocalAddress() && !addr.isLoopbackAddress())
				{
					result = addr.getHostAddress();
					break;
				}
			}
		} // hostname
		catch (UnknownHostException uhe)
		{
			Trace.trFFDC(Trace.CONFIG, this, method, uhe);
			if (hostname == null)
				return null;
		}
		Trace.trPrintf(Trace.CONFIG, this, method, "hostname: " + hostname);
		Trace.trPrintf(Trace.CONFIG, this, method, "IP address: " + result);
		
    	/*********************************************************************
    	 * If the address is still null or loopback, attempt to use the
    	 * nslookup command to find the address.  If the address is not
    	 * returned properly, simply return with the hostname.
    	 ********************************************************************/
    	if (result == null || result.trim().startsWith("127."))
    	{  // addr is null or is loopback
    		Trace.trPrintf(Trace.CONFIG, this, method, "IP address is null or loopback");
    		// Attempt to get the correct address back from nslookup
    		UNIXProtocol up = new LocalUNIXProtocol();
    		try
    		{  // nslookup
    			up.beginSession();
    			String cmd = "LC_ALL=C nslookup " + hostname;
    			Trace.trPrintf(Trace.CONFIG, this, method, 
    					"Resolving hostname with cmd: " + cmd);
    			ProgramOutput po = up.run(cmd);
    			int rc = po.getReturnCode();
    			Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);
    			if (rc == 0)
    			{
    				// Loop through the lines and get IP
    				String[] out = po.getStdout().split("\n");
    				boolean foundName = false;
    				for (int i = 0;i < out.length;i++)
    				{
    					Trace.trPrintf(Trace.CONFIG, this, method, out[i]);
    					if (foundName && out[i].trim().toLowerCase().startsWith("address:"))
    					{
    						result = out[i].trim().substring(9).trim();
    					}
    					else if (out[i].trim().toLowerCase().startsWith("name:"))
    					{
    						// Set the flag that we have received
    						//	the lookup so we can search for the IP of our name
    						foundName = true;
    					}
    				} // for each line of output from nslookup
    				
    				
    				// If we could not find the name in the dns lookup,
    				//	we will need to report back a null -- which will
    				//  force the use of the hostname
    		        if (!foundName) 
    		        {
		        		Trace.trPrintf(Trace.CONFIG, this, method, 
		        				"nslookup didn't return IP");
		        		result = null;
		        	} // foundName
    	    	} // rc == 0
    			else
    			{ // rc != 0
    				Trace.trPrintf(Trace.CONFIG, this, method, 
    						"stderr: " + po.getStderr());
    				result = null;
    			} // rc != 0
    		} // nslookup
    		catch(Exception e)
    		{
    			Trace.trPrintf(Trace.CONFIG, this, method, 
    					"Exception resolving hostname");
    			Trace.trFFDC(Trace.CONFIG, this, method, e);
    			result = null;
    		}
    	} // addr is null or is loopback
    	
		if (result == null)
		{
			Trace.trPrintf(Trace.CONFIG, this, method, 
					"Setting IP to hostname");
			result = hostname; 
		}
		
		Trace.trExit(Trace.CONFIG, this, method, "returning " + result);
		return result;
	} // resolveMyIP()
	
	/*
	* Tivoli Storage Manager Server Instance Database
	*/
	/**
	 * Start a process to insert Media from the specified manifest
	 * file into the DB
	 * 
	 * The sn status notifier will be passed a message to look
	 * for when completion occurs
	 * @param sn
	 * @param manifest manifest file
	 * @return nonzero RC if a problem occurs
	 */
	public int insertMedia(StatusNotifier sn, String manifest) {
		String method="insertMedia";
		int rc = 0;
		String insertCmd = null;
		RemoteAccess ra = getUserRA();
		HashMap<String, String> env = new HashMap<String,String>();
		Trace.trEntry(Trace.CONFIG, this, method);
		try {
			Trace.trPrintf(Trace.CONFIG, this, method, "Starting thread for media insertion"); 
			if(isWindows) {
				insertCmd="\"" + serverBinDir + "\\dsmserv\" -k " +
					this.instance + " INSERTDB";
				env.put("DB2INSTANCE", this.instance);
			} else {
				insertCmd = ". ~/sqllib/db2profile; " +
					String.format("%s/server/bin/dsmserv INSERTDB ", serverTsmDir);
			}
			insertCmd = insertCmd + " MANIFEST=\\\"" + manifest + "\\\"";

			CharsetDecoder decoder = (optFile ==  null ? null : optFile.getLanguageDecoder());
			new GenericThread(sn, ra, insertCmd, instanceDir, "InsertDB.Out", "insertDbDone", this, decoder, env).start();
			Trace.trPrintf(Trace.CONFIG, this, method, "Insertion thread started");
		}
		catch (Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received"); 
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	public String[] getFormatOutput() {
		String[] s = null;
		if ( formatOutput == null) {
			s = new String[0];
		}
		else {
			int arrSize = formatOutput.size();
			String[] x = new String[arrSize];
			s = formatOutput.toArray(x);
		}
		return s;
	}
	
	
	
	
	/**Convenience wrapper to validateDirectory that sets createDir=false */
	private int validateDirectory(String dir, long minSizeGB, boolean mustBeEmpty,
			DirectoryType dirType) {
		return validateDirectory(dir, minSizeGB, mustBeEmpty, dirType, false);
	}
	
	/**
	 * Validate the specified directory:
	 * 1: if it exists:
	 *    - Ensure accessible by instance user
	 *    - Ensure minimum size
	 *    - Ensure that it is empty if required
	 * 2: if it doesn't exist, and createDir=false
	 *    - return failure
	 *    
	 * @param dir Directory to check
	 * @param minSizeGB Minimum size, in GB
	 * @param mustBeEmpty Whether the directory be already empty
	 * @param dirType Directory type
	 * @return non-zero if any problems occur
	 */
	private int validateDirectory(String dir, long minSizeGB, boolean mustBeEmpty,
			DirectoryType dirType, boolean createDir) {
		String method="validateDirectory";
		int rc = 0;
		RemoteAccess userRA = getUserRA();
		Trace.trEntry(Trace.CONFIG, this, method, "Validating dir: " + dir);
		Trace.trEntry(Trace.CONFIG, this, method, "MinSize: " + minSizeGB + "G, must be empty: " + mustBeEmpty);
		dir = dir.trim();
		try {
			try {
				if(!userRA.exists(dir)) {
					switch(dirType) {
					case SERVERINSTDIR:
						if(createDir)
							userRA.mkDirs(dir);
						break;
					default:
					}
				}
			} catch (FileNotFoundException e) {
				Trace.trPrintf(Trace.CONFIG, this, method, "FNF exception trying to create directory " + dir + " of type " + dirType.toString() + ".");
				Trace.trPrintf(Trace.CONFIG, this, method, "FNF exception text: " + e.getMessage());
			} catch (IOException e) {
				Trace.trPrintf(Trace.CONFIG, this, method, "IO exception trying to create directory " + dir + " of type " + dirType.toString() + ".");
				Trace.trPrintf(Trace.CONFIG, this, method, "IO exception text: " + e.getMessage());		    	
			}

			if(userRA.exists(dir)) {
				if(platform != 5 && dir.startsWith(serverTsmDir)) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Dir cannot start with " + serverTsmDir);
					rc = 207;
				}

				//see if the user can create a dir there, then delete it
				Trace.trPrintf(Trace.CONFIG, this, method, "Dir exists, checking writability");
				try {
					String newDir = userRA.mkRandomDirectory(dir);
					userRA.rm(newDir, true, true);
					Trace.trPrintf(Trace.CONFIG, this, method, "Dir " + newDir + " was created and deleted");
				} catch( FileNotFoundException fnfe) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Directory " + dir + " appears to not be a directory");
					rc = 202;
				} catch(IOException ioe) {
					//Problem is not exactly documented
					Trace.trPrintf(Trace.CONFIG, this, method, "Exception - assuming insufficient auth");
					Trace.trFFDC(Trace.CONFIG, this, method, ioe);
					rc = 101;
				}

				//See if empty, if required
				if(rc == 0 && mustBeEmpty) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Checking if dir is empty");
					try {
						FileInfo fi[] = userRA.listFiles(dir);
						if(fi != null) {
							for(int j = 0;j < fi.length; j++) {
								String fn = fi[j].getFilename();
								if(!(fn.equals(".") || fn.equals("..")
										|| fn.equals("lost+found") 
										|| fn.equalsIgnoreCase("$Recycle.Bin")))
									rc = 201;
							}
						}
						if(rc == 201)
							Trace.trPrintf(Trace.CONFIG, this, method, "Directory is not empty");
					} catch (FileNotFoundException e) {
						Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
						Trace.trFFDC(Trace.CONFIG, this, method, e);
						rc = 209;
					} 
				}

				if(rc == 0 && dirType == DirectoryType.SERVERINSTDIR) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Checking if dir is in use by another instance");
					try {
						FileInfo fi[] = userRA.listFiles(dir);
						if(fi != null) {
							for(int j = 0;j < fi.length; j++) {
								String fn = fi[j].getFilename();
								// type 2: directory
								if(fn.equalsIgnoreCase(instance) && fi[j].getFileType() == 2)
									rc = 701;
							}
							//on a failover node the instance must already be present
							if(rc == 0 && this.isSecondaryNode)
								rc = 703;
						}

					} catch (FileNotFoundException e) {
						Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
						Trace.trFFDC(Trace.CONFIG, this, method, e);
						rc = 209;
					} 
					if(rc == 701 && this.isSecondaryNode){
						Trace.trPrintf(Trace.CONFIG, this, method, "Found server instance");
						//reset rc. not an error on failovers
						rc = 0;
					}
				}

				//check free space on the target filesystem
				if(rc == 0 && minSizeGB > 0) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Checking free space");
					long freeSpace = userRA.getFreeSpace(dir); //in KB
					Trace.trPrintf(Trace.CONFIG, this, method, "Free space (KB): " + freeSpace);
					if(freeSpace < (minSizeGB*GB_CONVERTER))
						rc = 203;
				}
				if (WinClusterInfo.getInstance() != null) {
					WinClusterInfo wci = WinClusterInfo.getInstance();
					if (!wci.isValidSharedPath(dir)) 
				         rc = 717;
				}
			}
			else
				rc = 202;
		} catch (Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 100;
		}
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	/** 
	 * Test if AutoStart is supported on this platform and configuration
	 * @return true if AutoStart is supported
	 */
	public boolean isAutoStartSupported() {
		String method="isAutoStartSupported";
		boolean result = false;
		Trace.trEntry(Trace.CONFIG, this, method);
		if(this.platform == 1 || this.platform == 2)
			result = true;
		Trace.trExit(Trace.CONFIG, this, method, "result: " + result);
		return result;
	}

	/** 
	 * Set/reset autostart
	 */
	public void setAutoStart(boolean start) {
		String method="setAutoStart";
		AutoStarter as = null;
		boolean worked = false;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, method, "start: " + start);
		Trace.trPrintf(Trace.CONFIG, this, method, "Creating new AutoStarter");
		if(platform == 1)
			as = new AixAutoStarter(userid, instanceDir, localrootRA);
		else if(platform == 2)
			as = new LinuxAutoStarter(userid, instanceDir, localrootRA);
		if(as != null) {
			Trace.trPrintf(Trace.CONFIG, this, method, "AutoStarter created");
			if(start) {
				worked = as.add();
			}
			else 
				as.remove();
		}
		else
			Trace.trPrintf(Trace.CONFIG, this, method, "AutoStarter not created");
		if(!worked && start) {
			Trace.trFFDC(Trace.CONFIG, this, method, "AutoStart was requested but inittab was not updated");
			if(as != null)
				Trace.trFFDC(Trace.CONFIG, this, method, as.getErrorString());
		}
		Trace.trExit(Trace.CONFIG, this, method);
	}
	/** 
	 * Standard getter
	 * @return the ServerConfig
	 */
	public ServerConfig getServerConfig() {
		String method="getServerConfig";
		Trace.trEntry(Trace.CONFIG, this, method);
		if(serverConfig == null) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Creating new ServerConfig");
			try { 
				serverConfig = new ServerConfig(instanceDir);
			} catch(Exception e) {
				Trace.trFFDC(Trace.CONFIG, this, method, e);
				serverConfig = null;
			}
		}
		Trace.trExit(Trace.CONFIG, this, method);
		return serverConfig;
	}

	/**
	 * Set home directory for the userid, by querying 
	 * the OS files 
	 * @return tsm RC
	 **/
	private int setHomeDirectoryUnix() {
		String method="setHomeDirectoryUnix";
		int rc = 0;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, method);
		try {
			if(platform == 1) {
				String cmd = "LC_ALL=C lsuser -a home " + userid;
				Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				homeDir = po.getStdout(); //user:  home=XXX
				Trace.trPrintf(Trace.CONFIG, this, method, "Output from cmd: " + homeDir);
				homeDir = homeDir.substring(homeDir.indexOf('=')+1).trim();
			}
			else if(platform == 3 || platform == 4) {
				String cmd = "LC_ALL=C logins -xol " + userid + " 2>&1 | cut -d: -f6";
				Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				homeDir = po.getStdout().trim();
			}
			else if(platform == 2) {
				String cmd = "LC_ALL=C " + String.format("%s/server/bin/dsmfngr", serverTsmDir) + " " + userid;
				Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				homeDir = po.getStdout().trim();
			}
			else
				rc = 6;

			if(rc == 0)
				rc = validateDirectory(homeDir, 0, false /*mustBeEmpty*/,DirectoryType.HOMEDIR);

			if(rc == 0)
				instance = userid;
		} catch(Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			homeDir = null;
			rc = 10;
		}
		Trace.trPrintf(Trace.CONFIG, this, method, "homeDir: " + homeDir);
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}


	/**Validate the manifest file and be sure the volumes are accessible to the instance 
	 * user. Place any volumes in error into badFiles */
	public int validateManifest(String manifest ,ArrayList<String> badFiles) {
		String method="validateManifest";
		int rc = 0;
		String[] fileList = null;
		RemoteAccess userRA = getUserRA();
		boolean manifestExists = false;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, method, "manifest: " + manifest);

		//Validate that the file exists
		try {
			manifestExists = userRA.exists(manifest);
		} catch(Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception testing existence of manifest");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
		}
		if(manifestExists) {
			if(badFiles != null) {
				//read file and get volumes
				String files = null;
				// open file and read and parse until we find a complete record
				try (BufferedReader reader = new BufferedReader(new FileReader(manifest))) {
					//one record is -
					//VOLUMENAMES001=/opt/tsm/insttest/tsmdb003,/opt/tsm/insttest/tsmdb004
					for(String line = reader.readLine(); line != null && files == null; line = reader.readLine()) {
						if(line.startsWith("VOLUMENAMES00")) {
							int idx = line.indexOf("=");
							if(idx > 0)
								files = line.substring(idx+1);
						}
					}
				} catch(Exception e) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Error reading manifest file");
					Trace.trFFDC(Trace.CONFIG, this, method, e);
					rc = 407;
				}

				//populate output array
				if(files != null) {
					String uid = getInstanceUID();
					fileList = files.split(",");
					for(int i = 0; i < fileList.length; i++) {
						Trace.trPrintf(Trace.CONFIG, this, method, "Changing owner of " + fileList[i] + " to " + uid);
						int rc1 = 0;
						try {
							String cmd = "chown "+ uid + " " + shellQuote(fileList[i]) + " 2>&1";
							Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
							ProgramOutput po = localrootRA.run(cmd);
							rc1 = po.getReturnCode();
							Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc1);
							if(rc1 != 0) {
								Trace.trPrintf(Trace.CONFIG, this, method, "msgs: " + po.getStdout() );
								rc1 = -1;
							} else {
								// the volume must also be reachable by the instance user
								if(!userRA.exists(fileList[i])) {
									Trace.trPrintf(Trace.CONFIG, this, method, "One or more path elements not accessible by the instance userid");
									rc1 = -1;
								}
							}
						} catch(Exception e) {
							Trace.trFFDC(Trace.CONFIG, this, method, e);
						}
						if(rc1 != 0 ) {
							rc = 407;
							badFiles.add(fileList[i] );
						}
					}
				} else {
					Trace.trPrintf(Trace.CONFIG, this, method, "No volumes found in manifest file");
					rc = 407;
				}
			}
		} else {
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not open manifest file");
			rc = 407;
		}
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	/** Wrap a value in single quotes so the shell passes it as one literal argument */
	public static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * retrieves the registry key from HKEY_LOCAL_MACHINE for the
	 * input parameter key and value
	 * 
	 * 1) Try to use rxa api - getRegistryKeyString() 
	 * 2) If you get exception - ConnectException:CTGRI0012E, do this:
	 *    When running the REG command on a remote Windows machine, 
	 *    the shell executing the command must have registry monikers pointing to a remote registry.
	 *    To create a moniker to a registry on a remote computer with a Component Object Model (COM) 
	 *    application, specify the computer name on which the registry resides.
	 * @param key - Registry Sub Key
	 * @param value - value under key for which the data is to be retrieved
	 * @param hostName - hostname for which the registry k-v pair is to be queried
	 * @param keepWS - not used
	 * @return result.
	 */    
	public String getRegistryKey(WindowsProtocol wp, String key, String value, String hostName, boolean keepWS) {   	
		String cmd = null;
		String method="getRegistryKey";
		String result = null;
		Trace.trEntry(Trace.CONFIG, this, method, "For hostName: " + hostName);
		Trace.trEntry(Trace.CONFIG, this, method, "key: " + key + ", value: " + value);
		if(hostName == null || hostName.equals("localhost") || hostName.equals("127.0.0.1")){
			try {
				Trace.trPrintf(Trace.CONFIG, this, method, "Issing rxa function to get value");
				result = wp.getRegistryKeyString(key+"\\"+value);
			}catch(ConnectException ce) {
				if(!ce.getMessage().startsWith("CTGRI0012E")) {
					Trace.trFFDC(Trace.CONFIG, this, method, ce);
				}
			}
		}

		//result might be null because hostName is a remote system, or
		//because function threw exception
		if(result == null) {
			if (hostName == null || hostName.equals("localhost") || hostName.equals("127.0.0.1"))
				cmd = "REG QUERY HKLM\\"  + key + " /v " + value;
			else
				cmd = "REG QUERY \\\\"+ hostName + "\\HKLM\\"  +key + " /v " + value;
			int val = 1;
			for(int m = 0; m <= 2 && val != 0; m++) {
				try {
					Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
					ProgramOutput po = wp.run(cmd);
					int rc = po.getReturnCode();
					val = rc;
					Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);
					if(rc == 0) {
						String[] out = po.getStdout().split("\n");
						for(int i=0; i < out.length; i++){
							if(out[i].trim().length() > 0 && out[i].trim().startsWith(value)) {
								String[] tokens = out[i].split("\\s+");
								for(int j=0; j < tokens.length; j++) {
									if(tokens[j].equals("REG_SZ")) {
										for(int k=j+1;k<tokens.length;k++){
											if(k==j+1)
												result = tokens[k];
											else
												result = result + " " + tokens[k];
										}
										Trace.trPrintf(Trace.CONFIG, this, method, "From parsing, result: "+result);
									}
								}
							}
						}
					}
					else {
						Trace.trPrintf(Trace.CONFIG, this, method, "cmd stderr: " + po.getStderr() );
					}
				} catch(Exception e) {
					Trace.trFFDC(Trace.CONFIG, this, method, e);
				}
			}
		}
		Trace.trExit(Trace.CONFIG, this, method, "result: " + result);
		return result;
	}


	public Boolean addRegistryKey(WindowsProtocol wp,String key, String valueName, String dataType, String data, String hostName) {
		String method="addRegistryKey";
		String tmpKey=null;
		String cmd = null;
		Boolean status = false;
		int rc = 0;
		tmpKey = key +" /f ";
		if (valueName != null && dataType != null)
			tmpKey = tmpKey + " /v "+"\"" + valueName +"\"" + " /t "+"\"" + dataType+"\"";
		if (data != null)
			tmpKey = tmpKey + " /d "+"\"" + data+"\"";	
		Trace.trPrintf(Trace.CONFIG, this, method, "Issing rxa function to add reg value");
		Trace.trEntry(Trace.CONFIG, this, method, "key: " + tmpKey);
		if(hostName != null && !(hostName.equals("localhost") || hostName.equals("127.0.0.1")))
			cmd = "REG ADD \\\\" + hostName + "\\HKLM\\" +tmpKey + " ";
		else
			cmd = "REG ADD HKLM\\" + tmpKey + " ";
		try {
			Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
			ProgramOutput po = wp.run(cmd); 
			rc = po.getReturnCode();
			Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);
			Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout: " + po.getStdout() );
			Trace.trPrintf(Trace.CONFIG, this, method, "cmd stderr: " + po.getStderr() );
		} 
		catch(Exception e) {
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 1;
			
		}
		if(rc == 0)
			status = true;
		return status;
	}

	private int upgradeWindowsDb2Instance( StatusNotifier sn) {

		int rc = 0;
		WindowsProtocol wp = null;
		String cmd = null;
		Trace("Entry");

		sn.signalEvent("db2updateBegin", rc);

		cmd = String.format("%s %s /u:%s,%s", 
				"\"" + serverTsmDir + "\\db2\\bin\\db2iupdt\" ",
				instance, 
				userid,
				new String(password));

		// same command with the password masked, for tracing
		String traceCmd = String.format("%s %s /u:%s,%s", 
				"\"" + serverTsmDir + "\\db2\\bin\\db2iupdt\" ",
				instance, 
				userid,
				"********");

		Trace(" Command: " + traceCmd);

		wp = (WindowsProtocol) getUserRA();

		if (wp != null) {
			Trace("Issuing command " + traceCmd);
			try {
				ProgramOutput po = wp.run(cmd);
				if (po.getReturnCode() != 0) {
					rc = po.getReturnCode();
					Trace("Failed to upgrade db2 instance.");
					Trace("db2mscs may fail");
					Trace(po.getStdout());
					Trace(po.getStderr());
				}
				else
					Trace(" Upgrade worked");
				sn.addMessage(po.getStdout() + "\n");
				sn.addMessage(po.getStderr() + "\n");
			} 
			catch (Exception e) {
				Trace(e);   		
			}
		}
		else {
			Trace("wp was null");
			rc = 499;
		}
		sn.signalEvent("db2updateEnd", rc);
		return rc;
	}


  public synchronized void addConnectionToCleanup(RemoteAccess ra) {
    connections.add(ra);
  }
  
  /**
   * Each session is ended before its reference is dropped. The queue is emptied only after all of
   * its sessions have been ended.
   */
  public void cleanupConnections() {
    if (_rootRA != null) {
      if (_rootRA.inSession()) {
        _rootRA.endSession();
      }
      _rootRA = null;
    }
    if (_upgradeRootRA != null) {
      if (_upgradeRootRA.inSession()) {
        _upgradeRootRA.endSession();
      }
      _upgradeRootRA = null;
    }
    if (_userRA != null) {
      if (_userRA.inSession()) {
        _userRA.endSession();
      }
      _userRA = null;
    }
    for ( RemoteAccess ra : connections) {
      if (ra != null) {
        if (ra.inSession()) {
          ra.endSession();
        }
        ra = null;
      }      
    }
    connections.clear();
  }

  
  private class WinClusterSetupThread extends Thread {
    private StatusNotifier sn = null;
    public WinClusterSetupThread(StatusNotifier sn) {
      this.sn = sn;
    }
    /**
     * On failure, both the TSM resource and the DB2 clustering are removed again.
     */
    public void run() {
      Trace("Entry");
      int rc = doWindowsClusterConfig(sn, true);
      if (rc == 0) {
        Trace("Cluster config worked. Starting tsm resource");
        startWindowsTsmResource();
      } else {
        Trace("Cluster config failed. Cleanup up tsm/db2 resources");
        doWinClusterCleanup();
      }
      Trace("Exit");
    }
  }


  /**
   * Returns at once; the outcome is reported only through the StatusNotifier events.
   */
  public void doWindowsClusterConfigThreaded(StatusNotifier sn) {
    new WinClusterSetupThread(sn).start();
  }

  
  /**
   * Each removal has its own try block, so a failure removing the TSM resource does not skip
   * unclustering DB2.
   */
  public void doWinClusterCleanup() {
    WinClusterInfo wci = WinClusterInfo.getInstance();

    try {
      Trace("Removing TSM resource");
      wci.getPrimaryNode().removeTSMResource();
    } catch (Exception e) {
      Trace("Exception occured");
      Trace(e);
    }
    try {
      Trace("Removing DB2 resources");
      unClusterDb2Instance();
    } catch (Exception e) {
      Trace("Exception occured");
      Trace(e);
    }
  }

  public int doWindowsClusterConfig(StatusNotifier sn) {
    return doWindowsClusterConfig(sn, false);
  }

  /**
   * DB2 clustering is skipped when the DB2 server resource already exists. TSM clustering runs
   * only if that step returned 0. tsmResCreated is always signalled with the final rc.
   */
  public int doWindowsClusterConfig(StatusNotifier sn, boolean recluster) {
    int rc = 0;
    WinClusterInfo wci = WinClusterInfo.getInstance();
    Trace("Entry");
    if (wci.hasDb2ServerResource() == false) {
      rc = clusterDb2Instance(sn);
    }
    if (rc != 0) {
      Trace("ClusterDb2Instance failed");
    }
    if (rc == 0) {
      rc = clusterTSM(sn, recluster);
      if (rc != 0) {
        Trace("clusterTSM failed");
      }
    }
    Trace("Signalling event_tsm_res_created with rc " + rc);
    sn.signalEvent("tsmResCreated", rc);
    return rc;
  }





  /**
   * On Windows the instance name is compared in upper case. A line matches when it contains the
   * name anywhere. Returns false on connection or missing-file errors.
   */
  public boolean instanceExists() {
    RemoteAccess ra = getUserRA();
    String db2inst = isWindows ? getInstanceName().toUpperCase() : getInstanceName();

    String cmd = isWindows ? "cmd /c set DB2INSTANCE=" + db2inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2ilist\" " : String.format("LANG=C %s/db2/instance/db2ilist", serverTsmDir);

    boolean result = false;

    Trace("Checking if instance exists.");
    Trace(cmd);
    try {
      ProgramOutput po = ra.run(cmd);
      Trace(po.getStdout());
      Trace(po.getStderr());

      for (String s : po.getStdout().split(ra.getLineSeparator())) {
        if (s.trim().contains(db2inst)) {
          result = true;
          break;
        }

      }
    } catch (ConnectException e) {
      Trace(e);
    } catch (FileNotFoundException e) {
      Trace(e);
    }

    return result;
  }

  /**
   * Any exception while running db2set is traced and yields false.
   */
  public boolean instanceAlreadyClustered() {
    RemoteAccess ra = getUserRA();
    String db2inst = getInstanceName().toUpperCase();

    String cmd = String.format("cmd /c set DB2INSTANCE=%s&&\"%s%s%s", db2inst, serverTsmDir, "\\db2\\bin\\db2set\" -i ", db2inst);

    boolean result = false;
    Trace("Entry");

    try {
      Trace("Issuing: " + cmd);

      ProgramOutput po = ra.run(cmd);
      Trace("RC: " + po.getReturnCode());
      Trace("Stdout: " + po.getStdout());
      Trace("Stderr: " + po.getStderr());

      for (String line : po.getStdout().split(ra.getLineSeparator())) {
        if (line.contains("DB2CLUSTERLIST") || line.contains("DB2CLUSTER")) {
          Trace("Setting result to true based on this line: ");
          Trace(line);
          result = true;
          break;
        }
      }
    } catch (Exception e) {
      Trace("Got exception running command: ");
      Trace(e);
    }

    Trace("Exit: " + result);
    return result;
  }


  /**
   * Defaults to true and is always true off Windows. It turns false if db2nodes.cfg exists under
   * DB2INSTPROF, or if a service named <INSTANCE>-0 answers sc query with rc 0.
   */
  public boolean instanceIsWSE() {
    RemoteAccess ra = getUserRA();
    String db2inst = getInstanceName().toUpperCase();

    String cmd = "cmd /c set DB2INSTANCE=" + db2inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2set\" -i ";

    boolean result = true;
    String instProfPath = "";

    if (isWindows) {
      Trace("Checking for db2 profile path.");
      Trace(cmd);

      try {
        ProgramOutput po = ra.run(cmd);
        Trace("rc: " + po.getReturnCode());
        Trace(po.getStdout());
        Trace(po.getStderr());

        for (String s : po.getStdout().split(ra.getLineSeparator())) {
          if (s.indexOf("DB2INSTPROF=") >= 0) {
            // Takes the text after the first '='.
            instProfPath = s.split("=")[1];
            break;
          }

        }
        if ((instProfPath.equals("") == false) && (ra.exists(instProfPath + "\\" + db2inst + "\\db2nodes.cfg"))) {
          result = false;
        }

        cmd = "cmd /c sc.exe QUERY \"" + db2inst + "-0\"";
        Trace("Checking for partitioned service name");
        Trace(cmd);
        po = ra.run(cmd);
        Trace("rc: " + po.getReturnCode());
        Trace(po.getStdout());
        Trace(po.getStderr());
        if (po.getReturnCode() == 0) {
          result = false;
        }
      } catch (ConnectException e) {
        Trace(e);
      } catch (FileNotFoundException e) {
        Trace(e);
      }
    }

    return result;
  }


  /**
   * Returns the drive letters used for DB2 log paths, for example "D:" from OVERFLOWLOGPATH =
   * D:\logs. The result is cached in dbDisks and the same list is returned until forceRefresh is
   * true. An exception still caches whatever was collected before it.
   */
  public ArrayList<String> getDisksUsedByDatabase(boolean forceRefresh) {
    RemoteAccess ra = getUserRA();
    ArrayList<String> result = new ArrayList<String>();
    boolean foundO = false;
    boolean foundL = false;
    boolean foundF = false;

    String db2inst = getInstanceName().toUpperCase();

    if ((forceRefresh == false) && (dbDisks != null)) {
      return dbDisks;
    }

    try {
      String cmd = "cmd /c set DB2INSTANCE=" + db2inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2ilist\" ";

      Trace("Checking if instance exists.");
      Trace(cmd);
      ProgramOutput po = ra.run(cmd);
      Trace(po.getStdout());
      Trace(po.getStderr());

      // The instance is started before querying the db cfg and stopped afterwards, but only when
      // db2ilist lists it.
      if (po.getStdout().toUpperCase().contains(db2inst)) {
        cmd = "cmd /c set DB2INSTANCE=" + db2inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2start\" ";

        Trace("Starting db2");
        Trace(cmd);
        po = ra.run(cmd);
        Trace(po.getStdout());
        Trace(po.getStderr());


        cmd = "cmd /c set DB2INSTANCE=" + db2inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2cmd\" /i /c /w " + " db2 get db cfg for TSMDB1";
        Trace("Issuing cmd");
        Trace(cmd);
        po = ra.run(cmd);
        Trace(po.getStdout());
        Trace(po.getStderr());
        if (po.getReturnCode() == 0) {
          for (String line : po.getStdout().split(ra.getLineSeparator())) {
            if (line.contains("OVERFLOWLOGPATH")) {
              String path = line.substring(line.indexOf("=") + 1).trim();
              // The index must be greater than 0, so a value with no drive letter before the colon
              // is skipped. The same drive can be added more than once.
              if (path.indexOf(":") > 0) {
                result.add(path.substring(0, path.indexOf(":") + 1));
                Trace("Added of path - " + path.substring(0, path.indexOf(":") + 1));
                foundO = true;
              }
            } else if (line.contains("MIRRORLOGPATH")) {
              String path = line.substring(line.indexOf("=") + 1).trim();
              if (path.indexOf(":") > 0) {
                result.add(path.substring(0, path.indexOf(":") + 1));
                Trace("Added mirror path - " + path.substring(0, path.indexOf(":") + 1));
              }
            } else if (line.contains("LOGARCHMETH1")) {
              String path = line.substring(line.indexOf("=") + 1).trim();
              // For LOGARCHMETH1 the "DISK:" prefix is dropped first, so "DISK:E:\arch" yields
              // "E:".
              if (path.indexOf("DISK:") >= 0) {
                path = path.substring(path.indexOf("DISK:") + "DISK:".length());
                if (path.indexOf(":") > 0) {
                  result.add(path.substring(0, path.indexOf(":") + 1));
                  Trace("Added logarch path - " + path.substring(0, path.indexOf(":") + 1));
                  foundL = true;
                }
              }
            } else if (line.contains("FAILARCHPATH")) {
              String path = line.substring(line.indexOf("=") + 1).trim();
              if (path.indexOf(":") > 0) {
                result.add(path.substring(0, path.indexOf(":") + 1));
                Trace("Added fa path - " + path.substring(0, path.indexOf(":") + 1));
                foundF = true;
              }
            }
          }
        } else {
          Trace("Cmd failed:");
          Trace(po.getStdout());
          Trace(po.getStderr());
          Trace(po.getReturnCode());
        }

        cmd = "cmd /c set DB2INSTANCE=" + db2inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2stop\" ";

        Trace("Stopping db2");
        Trace(cmd);
        po = ra.run(cmd);
        Trace(po.getStdout());
        Trace(po.getStderr());
      }
    } catch (Exception e) {
      Trace("Finding log paths failed");
      Trace(e);

    }

    dbDisks = result;
    return result;
  }


  /**
   * Writes one PowerShell command line, overwriting the file unless append is true. When last is
   * true, it adds a check so the script exits with 1 if that last command failed. Returns 0, or 1
   * on any write error.
   */
  public int createPSFile(String fileName, String cmdString, Boolean append, Boolean last) {
    final String includeExitCode = "if ($? -eq $false) {\nexit 1\n}\n";

    File fp = new File(fileName);
    int rc = 0;

    Trace("append: " + append);
    Trace("Content: " + cmdString);
    Trace("last: " + last);
    try {
      FileWriter fpWriter = new FileWriter(fp, append);
      fpWriter.write(cmdString + "\n");
      if (last) {
        fpWriter.write(includeExitCode);
      }
      fpWriter.close();

    } catch (Exception e) {
      Trace("Failed to create and write the comment of file " + fileName);
      Trace(e);
      rc = 1;
    }

    return rc;
  }



  private int clusterDb2Instance(StatusNotifier sn) {
    int rc = 0;
    WinClusterInfo wci = WinClusterInfo.getInstance();
    String db2Inst = getInstanceName().toUpperCase();
    String db2mscsTrace = "db2mscs_trace.log";
    String db2mscsTraceDir = "";
    String psCmd = "";
    String psScriptName = "PSscript.ps1";
    String psFileName = "";

    Trace("db2Inst value: " + db2Inst);

    if(instanceDir != null && instanceDir.length() > 0) { 
      Trace("instanceDir is:  " + instanceDir); 
    }
    else {
      Trace("instanceDir is null"); 
      instanceDir = getInstanceDir();
      Trace("instanceDir is:  " + instanceDir);
    }
    db2mscsTraceDir = instanceDir + "\\" +db2mscsTrace;
    psFileName = instanceDir + "\\" + psScriptName;

    // The instance directory goes in front of the PATH of this Java process, and the script is
    // then run by name with instanceDir as the working directory.
    String _path = instanceDir+";"+System.getenv("PATH");

    try {
      File fp = new File(db2mscsTraceDir);
      if (fp.exists()) {
        // The previous db2mscs trace log is kept under a name with a millisecond timestamp suffix,
        // so this run's -d trace starts in a fresh file.
        File gp = new File(db2mscsTraceDir + "." + Long.toString(System.currentTimeMillis()));
        fp.renameTo(gp);
      }

    } catch (Exception e) {
      Trace("Failed to rename file " + db2mscsTraceDir);
      Trace(e);
    }

    sn.signalEvent("db2clusterBegin", rc);

    if (wci != null) {
      WindowsProtocol wp = wci.getPrimaryNode().getConnection();

      String configText = wci.getDb2mscsConfig();
      Trace("configText:  " + configText);

      String db2mscsPath = new File(instanceDir, "db2mscs.config").getPath();

      Trace("db2mscsPath: " + db2mscsPath);
      String cmd = "";

      try {
        // Any existing db2mscs.config on the primary node is renamed aside rather than
        // overwritten.
        if (wp.exists(db2mscsPath)) {
          wp.rename(db2mscsPath, db2mscsPath + "." + System.currentTimeMillis());
        }
        ConvertingWriter cw = wp.getFileWriter(new File(instanceDir, "db2mscs.config").getPath(), false);
        cw.write(configText);
        cw.flush();
        cw.close();
      } catch (Exception e) {
        Trace("Failed to create the db2mscs.config file");
        Trace(e);
        rc = 499;
      }
      if (rc == 0) {
        // A failed db2stop is only traced, and db2mscs is still attempted.
        try {
          cmd = "cmd /c set DB2INSTANCE=" + db2Inst + "&&\"" + serverTsmDir + "\\db2\\bin\\db2stop\" ";

          Trace("Stopping db2");
          Trace(cmd);
          ProgramOutput po = wp.run(cmd);
          Trace(po.getStdout());
          Trace(po.getStderr());
        } catch (Exception e) {
          Trace("Exception occured stopping db2 instance.");
          Trace(e);
        }

        try {
          cmd = String.format("cmd /c set DB2INSTANCE=%s&&\"%s\" -d \"%s\" -f:\"%s\" ", db2Inst, serverTsmDir + "\\db2\\bin\\db2mscs", db2mscsTraceDir, db2mscsPath);

          Trace("Command: " + cmd);
          // The password is appended after the trace call, so it never shows up in the traced
          // command. new String(byte[]) decodes it with the platform default charset.
          cmd += " -p " + quoteCmdArgument(new String(password));

          ProgramOutput po = wp.run(cmd, instanceDir, 0, false, false);
          // db2mscs return code 1500 is accepted as success, the same as 0.
          if ((po.getReturnCode() == 1500) || (po.getReturnCode() == 0)) {
            rc = 0;
            Trace("db2mscs worked");
          } else {
            rc = po.getReturnCode();
            Trace("db2mscs failed");
            Trace(po.getStdout());
            Trace(po.getStderr());
          }
          sn.addMessage(po.getStdout() + "\n");
          sn.addMessage(po.getStderr() + "\n");


          // The DB2 cluster resource is stopped once db2mscs succeeds. The Stop-ClusterResource
          // result is only traced and does not change rc.
          if (rc == 0) {
            psCmd = String.format("Stop-ClusterResource -Name \"%s\" -Cluster \"%s\"", db2Inst, wci.getClusterName());

            createPSFile(psFileName, psCmd, false, true);

            cmd = String.format("set PATH=%s && cmd /c powershell -command %s", _path, psScriptName);
            po = wp.run(cmd, instanceDir, 0, false, false);
            Trace(cmd);
            Trace("rc: " + po.getReturnCode());
            Trace(po.getStderr());
            Trace(po.getStdout());

          }

        } catch (Exception e) {
          Trace(e);
        }
      }
    } else {
      Trace(" WCI was null ");
      rc = 499;
    }

    // Every failure is reported as 724, so callers cannot tell the cause apart. The original code
    // is only in the trace above.
    if (rc != 0) {
      Trace("Rc is " + rc);
      Trace("Resetting it to 724");
      rc = 724;
    }
    sn.signalEvent("db2clusterDone", rc);
    return rc;
  }


  /**
   * Quotes one argument so that the program's argument parser and then cmd.exe both pass it
   * through unchanged. A run of backslashes is doubled only when a quote follows it, and every
   * quote gets one more backslash. Then every cmd metacharacter, the quotes included, gets a
   * caret. Example: a"b becomes "a\"b", which then becomes ^"a\^"b^".
   */
  private static String quoteCmdArgument(String value) {
    StringBuilder arg = new StringBuilder("\"");
    int backslashes = 0;
    for (char c : value.toCharArray()) {
      if (c == '\\') {
        backslashes++;
        continue;
      }
      int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
      for (int i = 0; i < count; i++) {
        arg.append('\\');
      }
      arg.append(c);
      backslashes = 0;
    }
    // Trailing backslashes are doubled because the closing quote comes right after them. For
    // example, a\ becomes "a\\".
    for (int i = 0; i < backslashes * 2; i++) {
      arg.append('\\');
    }
    arg.append('"');

    StringBuilder escaped = new StringBuilder();
    for (char c : arg.toString().toCharArray()) {
      if ("^&|<>()%!\"".indexOf(c) >= 0) {
        escaped.append('^');
      }
      escaped.append(c);
    }
    return escaped.toString();
  }

  public void unClusterDb2Instance() {
    int rc = 0;
    WinClusterInfo wci = WinClusterInfo.getInstance();

    if (wci != null) {
      WindowsProtocol wp = wci.getPrimaryNode().getConnection();
      try {
        String db2Inst = getInstanceName().toUpperCase();
        String cmd = String.format("cmd /c set DB2INSTANCE=%s&&\"%s\" -u:\"%s\" ", db2Inst, serverTsmDir + "\\db2\\bin\\db2mscs", getInstanceName());

        Trace("Command: " + cmd);
        ProgramOutput po = wp.run(cmd, instanceDir, 0, false, false);
        if ((po.getReturnCode() == 1500) || (po.getReturnCode() == 0)) {
          Trace("db2mscs -u worked");
        } else {
          rc = po.getReturnCode();
          Trace("db2mscs -u failed");
          Trace(po.getStdout());
          Trace(po.getStderr());
          Trace(rc);
        }
      } catch (Exception e) {
        Trace(e);
      }
    } else {
      Trace(" WCI was null ");
    }
  }

  /**
   * Returns 0, 499 when there is no cluster info or no nodes, 650 when a service could not be
   * created, or the createTsmResource result. 651 from service creation counts as success.
   */
  private int clusterTSM(StatusNotifier sn, boolean recluster) {
    WinClusterInfo wci = WinClusterInfo.getInstance();
    int rc = 0;

    Trace("Entry");
    if (wci == null) {
      Trace("wci is null");
      rc = 499;
    }

    if (rc == 0) {
      ArrayList<WinClusterNode> nodes = wci.getNodesForTSM();

      if ((nodes == null) || (nodes.size() == 0)) {
        Trace(" Nodes is either null or empty " + nodes);
        rc = 499;
      }

      if (rc == 0) {
        for (WinClusterNode node : nodes) {
          sn.signalEvent("setupWinNodeBegin", 0, node.getNodeName());
          if ((rc == 0) && (node.isPrimary() == false)) {
            node.setEnv();
          }

          // When recluster is true, createWindowsService runs on every pass through the loop, not
          // just once.
          if ((rc == 0) && (recluster)) {
            Trace("Creating / updating windows services on primary nodes.");
            rc = createWindowsService();
            if (rc == 651) {
              rc = 0;
            }
            if (rc != 0) {
              Trace("Failed to create/update service on primary node");
              rc = 650;
              break;
            }
            sn.signalEvent("winService", rc, node.getNodeName());

          }
	  

          if ((rc == 0) && (node.isPrimary() == false)) {
            Trace("Creating / updating windows services on secondary nodes.");
            rc = createWindowsServiceonSecondaryNode(node.getConnection());
            if (rc == 651) {
              rc = 0;
            }
            if (rc != 0) {
              Trace("Failed to create service on secondary node");
              rc = 650;
              break;
            }
            sn.signalEvent("winService", rc, node.getNodeName());
          }

          // Registry keys are written for every node, and their return code is only traced.
          int tmpRc = node.writeRegistryKeys();
          Trace(" Update to registry keys finished with rc: " + tmpRc);
        }
      }

      if (rc == 0) {
        WinClusterNode wcn = wci.getPrimaryNode();


        // The TSM resource is created only if the group does not already hold one.
        if (wci.hasTsmResource() == false) {
          rc = wcn.createTsmResource(sn);
        } else {
          Trace(" TSM Resource already in group. Not doing anything.");
        }
        if (rc != 0) {
          Trace("Create of tsm resource failed");
        }
      }
    }

    return rc;
  }


  public boolean isWindowsCluster() {
    return isWindowsCluster;
  }

  public void setIsWindowsCluster(boolean b) {
    isWindowsCluster = b;
  }

        /**
         * Overwrites PSscript.ps1 in the instance directory. The local instanceDir is not stored
         * in the field.
         */
        public void startWindowsTsmResource() {
            WinClusterInfo wci = WinClusterInfo.getInstance();
            String clusterName = wci.getClusterName();
            // The resource name is built from the instance, for example "IBM Spectrum Protect X
            // Group Server" for instance X.
            String tsmResourceName = "IBM Spectrum Protect "+instance+" Group Server";

            WinClusterNode wcn = wci.getPrimaryNode();
            WindowsProtocol wp = wcn.getConnection();

            String psCmd = "";

            String instanceDir = getInstanceDir();
            String psScriptName = "PSscript.ps1";
            String psFileName = instanceDir+"\\"+psScriptName;
            String _path = instanceDir+";"+System.getenv("PATH");

            Trace("Got wp: "+wp);
            Trace("Got wcn: "+wcn);
            Trace("Got WCI: "+wci);
            Trace("Got clusterName: "+clusterName+" And resName: "+tsmResourceName);
            Trace("Instance Directory: "+instanceDir);
            Trace("psFileName: "+psFileName);
            Trace("_path: "+_path);

            try {
              psCmd = String.format("Start-ClusterResource -Name \"%s\" -Cluster \"%s\"", tsmResourceName, clusterName);
              createPSFile(psFileName, psCmd, false, true);

              ProgramOutput po = wp.run(String.format("set PATH=%s && cmd /c powershell -command %s", _path, psScriptName), null, 0, false, false);
              Trace("Cmd: "+po.getCommandLine());
              Trace("stdout: "+po.getStdout());
              Trace("stderr: "+po.getStderr());
              Trace("RC: "+po.getReturnCode());
            } catch (Exception e) {
              Trace(e);
            }
        }	


  protected void startWindowsService() {
    String method = "startWindowsService";
    String serviceName = "IBM Spectrum Protect " + instance;
    RemoteAccess localrootRA = getRootRA();
    Trace.trEntry(Trace.CONFIG, this, method);
    // In a cluster, the cluster resource is started instead of the service. A root connection that
    // is not a WindowsProtocol does nothing.
    if (isWindowsCluster) {
      startWindowsTsmResource();
    } else if (localrootRA instanceof WindowsProtocol) {
      WindowsProtocol wp = (WindowsProtocol) localrootRA;
      try {
        Trace.trPrintf(Trace.CONFIG, this, method, "Starting windows service: " + serviceName);
        wp.serviceControl(serviceName, 0);
      } catch (Exception e) {
        Trace.trPrintf(Trace.CONFIG, this, method, "Error starting windows service: " + serviceName);
        Trace.trFFDC(Trace.CONFIG, this, method, e);
      }
    }

    Trace.trExit(Trace.CONFIG, this, method);
  }

	////////////////////////////////////////////////////////////
	// createWindowsService
	////////////////////////////////////////////////////////////

	// This part of the ServerDB class builds the Windows service for the database instance,
	// dispatches parsed command output, and runs the format, secondary node setup,
	// generic command and cluster setup work on worker threads.
	////////////////////////////////////////////////////////////
	// CLASS ATTRIBUTES
	////////////////////////////////////////////////////////////
	private int createWindowsService()
	{
		// On non-Windows hosts no service is made and 0 is returned.
		if( !isWindows )
			return 0;
		return createWindowsService( (WindowsProtocol) getRootRA() );
	}

	private int createWindowsServiceonSecondaryNode( WindowsProtocol wp )
	{
		if( !isWindows )
			return 0;
		return createWindowsService( wp );
	}

	/**
	 * Returns 0 when sc created the service, 652 when sc failed and serviceCreate was used
	 * instead, 651 when the service already existed, and 650 on any exception. On a cluster the
	 * service gets start type demand, otherwise auto.
	 */
	private int createWindowsService( WindowsProtocol rootRa )
	{
		final String method = "createWindowsService";
		int result = 0;
		String escapePWD = null;
		String shell = "cmd /c ";
		Trace.trEntry( Trace.CONFIG, this, method );
		WindowsService svc = null;
		String serviceName = "IBM Spectrum Protect " + instance;
		String servicePath = null;

		// The service runs dsmsvc.exe with -k and the instance name
		servicePath = ( getShortPath( serverBinDir ) + fileSep + "dsmsvc.exe -k " + instance );
		Trace.trPrintf( Trace.CONFIG, this, method, "Creating windows service: " + serviceName );
		try
		{
			// First see if the service already exists
			stopRXALogging();
			// A null result or an exception from the lookup both lead to the create branch.
			svc = rootRa.getService( serviceName );
			startRXALogging();
		}
		catch ( Exception e )
		{
			// If we get an exception looking up a service, it probably doesn't exist
			// which will force us into the create block below
		}

		try
		{
			if( svc == null )
			{
				String cmd = rootRa.getSystemRoot();
				String cmd1 = rootRa.getSystemRoot();
				String svcUser = ( userid.indexOf( "\\" ) > 0 ) ? userid : ".\\" + userid;
				// Create a new service
				cmd = cmd + "\\system32\\sc.exe create \"" + serviceName + "\" binPath= \"";
				cmd = cmd + servicePath;
				cmd1 = cmd1 + "\\system32\\sc.exe config \"" + serviceName + "\" binPath= \"";
				cmd1 = cmd1 + servicePath;
				if( isWindowsCluster )
				{
					cmd = cmd + "\" start= demand obj= " + svcUser;
					cmd1 = cmd1 + "\" start= demand obj= " + svcUser;
				}
				else
				{
					cmd = cmd + "\" start= auto obj= " + svcUser;
					cmd1 = cmd1 + "\" start= auto obj= " + svcUser;
				}
				Trace.trPrintf( Trace.CONFIG, this, method, "Issuing command to create service: " + cmd );
				// cluster_summary and cluster_summary1 hold the create and config commands with
				// the literal text "<user> password" in place of the real password, so they can be
				// traced and shown; the escaped password is appended to cmd only afterwards.
				cluster_summary = cmd + " password= \"" + svcUser + " password\"";
				cluster_summary1 = cmd1 + " password= \"" + svcUser + " password\"";
				Trace.trPrintf( Trace.CONFIG, this, method, "Setting variable $cluster_summary$ to: " + cluster_summary );
				Trace.trPrintf( Trace.CONFIG, this, method, "Setting variable $cluster_summary1$ to: " + cluster_summary1 );
				// Escape the password for the command shell
				escapePWD = windowsShellEscape( new String( password ) );
				// logCmd must be built before the password is appended to cmd, so the traced
				// command shows asterisks instead of the password.
				String logCmd = shell + "\"" + cmd + " password= ********\"";
				cmd = cmd + " password= " + escapePWD;

				// cmd /c gets the whole sc command inside one outer pair of quotes so the quoted
				// service name and binPath pass through the shell; the password was escaped above
				// for the same shell.
				cmd = shell + "\"" + cmd + "\"";
				Trace.trPrintf( Trace.CONFIG, this, method, "cmd: " + logCmd );
				stopRXALogging();
				ProgramOutput po = rootRa.run( cmd );
				int rc = po.getReturnCode();
				startRXALogging();
				Trace.trPrintf( Trace.CONFIG, this, method, "cmd rc: " + po.getReturnCode() );
				Trace.trPrintf( Trace.CONFIG, this, method, "stdout: " + po.getStdout().trim() );
				Trace.trPrintf( Trace.CONFIG, this, method, "stderr: " + po.getStderr().trim() );
				if( rc != 0 )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "Command failed - using old method" );
					rootRa.serviceCreate( serviceName, serviceName, 16, 2, 1, servicePath );
					result = 652;
				}
			}
			// Update an existing service
			else
			{
				Trace.trPrintf( Trace.CONFIG, this, method, "Service exists - updating it" );
				// An existing service always reports 651, whether sc config or the direct modify
				// is used; only an exception changes it to 650.
				result = 651;

				String cmd = rootRa.getSystemRoot();
				String cmd1 = rootRa.getSystemRoot();
				String svcUser = ( userid.indexOf( "\\" ) > 0 ) ? userid : ".\\" + userid;
				cmd = cmd + "\\system32\\sc.exe create \"" + serviceName + "\" binPath= \"";
				cmd = cmd + servicePath;
				cmd1 = cmd1 + "\\system32\\sc.exe config \"" + serviceName + "\" binPath= \"";
				cmd1 = cmd1 + servicePath;
				if( isWindowsCluster )
				{
					cmd = cmd + "\" start= demand obj= " + svcUser;
					cmd1 = cmd1 + "\" start= demand obj= " + svcUser;
				}
				else
				{
					cmd = cmd + "\" start= auto obj= " + svcUser;
					cmd1 = cmd1 + "\" start= auto obj= " + svcUser;
				}
				Trace.trPrintf( Trace.CONFIG, this, method, "Issuing command to update service: " + cmd );
				cluster_summary = cmd + " password= \"" + svcUser + " password\"";
				cluster_summary1 = cmd1 + " password= \"" + svcUser + " password\"";
				Trace.trPrintf( Trace.CONFIG, this, method, "Setting variable $cluster_summary$ to: " + cluster_summary );
				Trace.trPrintf( Trace.CONFIG, this, method, "Setting variable $cluster_summary1$ to: " + cluster_summary1 );
				// Escape the password for the command shell
				escapePWD = windowsShellEscape( new String( password ) );
				String logCmd1 = shell + "\"" + cmd1 + " password= ********\"";
				cmd1 = cmd1 + " password= " + escapePWD;

				cmd1 = shell + "\"" + cmd1 + "\"";
				Trace.trPrintf( Trace.CONFIG, this, method, "cmd1: " + logCmd1 );
				// Try to change the service config with sc commands
				stopRXALogging();
				// Only cmd1, the sc config form, is run for an existing service; cmd, the create
				// form, is kept just for cluster_summary.
				ProgramOutput po = rootRa.run( cmd1 );
				int rc = po.getReturnCode();
				startRXALogging();
				Trace.trPrintf( Trace.CONFIG, this, method, "cmd1 rc: " + po.getReturnCode() );
				Trace.trPrintf( Trace.CONFIG, this, method, "stdout: " + po.getStdout().trim() );
				Trace.trPrintf( Trace.CONFIG, this, method, "stderr: " + po.getStderr().trim() );
				// sc failed - modify the service directly
				if( rc != 0 )
				{
					svc.setDisplayName( serviceName );
					svc.setPath( servicePath );
					svc.setType( 16 );
					rootRa.serviceModify( svc );
				}

			}
		}
		catch ( Exception e )
		{
			Trace.trPrintf( Trace.CONFIG, this, method, "Error creating windows service" );
			Trace.trFFDC( Trace.CONFIG, this, method, e );
			result = 650;
		}
		Trace.trExit( Trace.CONFIG, this, method, "result is " + result );
		return result;
	}

	////////////////////////////////////////////////////////////
	// parse
	////////////////////////////////////////////////////////////

	// @return 0 if all is well
	public int parse( String event, String workingDir, CharsetDecoder decoder )
	{
		final String method = "parse";
		int rc = 0;
		Trace.trEntry( Trace.CONFIG, this, method, "Event: " + event );
		if( event.equals( "prepareDbDone" ) )
		{
			rc = parsePrepareOutput( workingDir, decoder );
		}
		else if( event.equals( "extractDbDone" ) )
		{
			rc = parseExtractOutput( workingDir, decoder );
		}
		else if( event.equals( "insertDbDone" ) )
		{
			rc = parseInsertOutput( workingDir, decoder );
		}
		else
			rc = -1;
		Trace.trExit( Trace.CONFIG, this, method, "rc " + rc );
		return rc;
	}

	private void setUpgrade( boolean isUpgrd )
	{
		isUpgrade = isUpgrd;
	}

	public boolean isUpgrade()
	{
		return isUpgrade;
	}

	////////////////////////////////////////////////////////////
	// FormatThread

	private class FormatThread extends Thread
	{
		private String formatCmd = null;
		private StatusNotifier sn = null;
		private RemoteAccess myRA = null;
		private RemoteAccess monitorRA = null;
		private boolean createInstance = false;
		private CharsetDecoder decoder = null;

		public FormatThread( String formatCmd, StatusNotifier sn, boolean createInstance, boolean forLoad, CharsetDecoder decoder )
		{
			this.formatCmd = formatCmd;
			this.sn = sn;
			this.createInstance = createInstance;
			this.decoder = decoder;
		}

		public void run()
		{
			final String method = "run";
			ProcessMonitor monitor = null;
			ProgramOutput po = null;
			int formatStatus = 0;
			int createStatus = 0;
			Trace.trEntry( Trace.CONFIG, this, method );

			if( createInstance )
			{
				sn.signalEvent( "createInstanceStart", 0 );
				createStatus = createDb2Instance();
				// If this is a windows cluster and the instance is not a
				// WSE instance, make it one
				if( ( createStatus == 301 ) && isWindowsCluster && !instanceIsWSE() )
				{
					Trace( "Found ESE instance" );
					Trace( "Dropping instance" );
					dropDb2Instance();
					Trace( "Recreating instance" );
					createStatus = createDb2Instance();
				}
				sn.signalEvent( "createInstanceDone", createStatus );
			}

			// 301 from createDb2Instance counts as usable, the same as 0; any other value ends the
			// thread after createInstanceDone, with no formatDone.
			if( ( createStatus == 0 ) || ( createStatus == 301 ) )
			{
				formatCmd = formatCmd + " >Format.Out 2>&1";

				try
				{
					// Use one session to monitor the output and a separate one
					// to run the format command
					monitorRA = makeUserConnection();
					if( monitorRA == null )
					{
						// 401 marks a failed connection; 499 below marks a nonzero format return
						// code or a failed run.
						formatStatus = 401;
						Trace.trPrintf( Trace.CONFIG, this, method, "Failed to create monitor session" );
						throw new ConnectException( "Failed to create monitor session" );
					}

					myRA = makeUserConnection();
					if( myRA == null )
					{
						formatStatus = 401;
						Trace.trPrintf( Trace.CONFIG, this, method, "Failed to create userRA session" );
						throw new ConnectException( "Failed to create userRA session" );
					}

					Trace.trPrintf( Trace.CONFIG, this, method, "Starting remote session for format for user " + myRA.getUsername() );
					if( !myRA.inSession() )
						myRA.beginSession();
					myRA.setCurrentDirectory( instanceDir );
					try
					{
						// Format.Out is removed first so the monitor does not read output left by
						// an earlier run; the command redirects stdout and stderr into it.
						myRA.rm( "Format.Out", false, true );
					}
					catch ( FileNotFoundException fne )
					{
						// if there was no file then no reason to delete it and continue
						Trace.trPrintf( Trace.CONFIG, this, method, "File Format.Out did not exist. " );
					}
					catch ( ConnectException ce )
					{
						// connection lost - attempt a reconnect
						Trace.trPrintf( Trace.CONFIG, this, method, "Lost connection, attempt a reconnect." );
						myRA.beginSession();
					}
					catch ( IOException ioe )
					{
						// if there was no file then no reason to delete it and continue
						Trace.trPrintf( Trace.CONFIG, this, method, "File Format.Out did not exist. " );
					}
					Trace.trPrintf( Trace.CONFIG, this, method, "Starting remote session for monitor for user " + monitorRA.getUsername() );
					monitorRA.beginSession();
					monitorRA.setCurrentDirectory( instanceDir );
					// On Windows, set DB2INSTANCE in the session that runs the command
					if( isWindows )
						( (WindowsProtocol) myRA ).setEnv( "DB2INSTANCE", instance );
					monitor = new ProcessMonitor( monitorRA, ( instanceDir + fileSep + "Format.Out" ), sn, decoder );
					monitor.start();
					Trace.trPrintf( Trace.CONFIG, this, method, "Issuing cmd: " + formatCmd + " on id " + myRA.getUsername() );
					if( isWindows )
					{
						// Both branches wait at most one hour (FORMAT_TIMEOUT).
						po = ( (WindowsProtocol) myRA ).run( formatCmd, null, FORMAT_TIMEOUT, false, false );
					}
					else
					{
						po = myRA.run( formatCmd, FORMAT_TIMEOUT );
					}
					int rc = po.getReturnCode();
					Trace.trPrintf( Trace.CONFIG, this, method, "Format rc: " + rc );
					if( rc != 0 )
					{
						Trace.trPrintf( Trace.CONFIG, this, method, "format stderr: " + po.getStderr() );
						formatStatus = 499;
					}
					// The file named by dbFileFilename is removed after the format run and the
					// name cleared, whatever the return code.
					if( dbFileFilename != null )
						myRA.rm( dbFileFilename, false, true );
					dbFileFilename = null;

				}
				catch ( Exception ce )
				{
					Trace.trFFDC( Trace.CONFIG, this, method, ce );
					if( formatStatus == 0 )
						formatStatus = 499;
				}
				// The monitor is cancelled and joined before parseFormatOutput reads Format.Out,
				// so the monitor has stopped reading the file by then.
				if( monitor != null )
				{
					monitor.cancel();
					try
					{
						monitor.join();
					}
					catch ( InterruptedException e )
					{
						Trace.trPrintf( Trace.CONFIG, this, method, "Got an intexcep during monitor join. Continuing." );
					}
				}
				// If there was no problem running the command, parse the output
				if( formatStatus == 0 )
				{
					formatStatus = parseFormatOutput( decoder );
					// If we're running on Windows, create the Service as well
					int rc = 0;
					int rc1 = 0;
					if( isWindows )
					{
						rc = createWindowsService();
						rc1 = grantDBPermissions();
						if( sn != null )
						{
							if( isWindowsCluster )
							{
								String primaryNode = WinClusterInfo.getInstance().getPrimaryNode().getNodeName();
								// The winService event carries only the service creation rc; rc1
								// from grantDBPermissions is not reported here. On a cluster the
								// primary node name goes with it.
								sn.signalEvent( "winService", rc, primaryNode );
							}
							else
								sn.signalEvent( "winService", rc );
						}
						if( isWindowsCluster )
						{
							// Always try to set up the cluster
							rc = doWindowsClusterConfig( sn );
							if( rc != 0 )
							{
								Trace( "Cleaning up after failed cluster attempt rc:" + rc );
								doWinClusterCleanup();
							}
						}
					}
				}
				// always signal formatDone
				if( myRA != null )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "Ending remote session for format" );
					myRA.endSession();
					myRA = null;
				}
				if( monitorRA != null )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "Ending remote session for format" );
					monitorRA.endSession();
					monitorRA = null;
				}
				if( sn != null )
					sn.signalEvent( "formatDone", formatStatus );
			}
			Trace.trExit( Trace.CONFIG, this, method );
		}
	}

	private class SecondaryNodeSetupThread extends Thread
	{
		private StatusNotifier sn = null;

		public SecondaryNodeSetupThread( StatusNotifier sn )
		{
			this.sn = sn;
		}

		/**
		 * sn must not be null; it is used without a check. Each step runs only when the one before
		 * succeeded: catalogDatabase after a 0 or 301 create, findAllFs after a 0 catalog.
		 */
		public void run()
		{
			final String method = "run";
			int rc = 0;
			Trace.trEntry( Trace.CONFIG, this, method );
			Trace.trPrintf( Trace.CONFIG, this, method, "Starting createInstance" );
			sn.signalEvent( "createInstanceStart", 0 );
			rc = createDb2Instance();
			sn.signalEvent( "createInstanceDone", rc );
			Trace.trPrintf( Trace.CONFIG, this, method, "createInstance done with rc:" + rc );
			if( ( rc == 0 ) || ( rc == 301 ) )
			{
				Trace.trPrintf( Trace.CONFIG, this, method, "Starting catalogDatabase" );
				sn.signalEvent( "catalogDatabaseStart", 0 );
				rc = catalogDatabase( sn );
				sn.signalEvent( "catalogDatabaseDone", rc );
				Trace.trPrintf( Trace.CONFIG, this, method, "catalogDatabase done with rc:" + rc );
			}
			// A successful cluster config starts the tsm resource; any nonzero rc removes the tsm
			// and db2 resources instead.
			if( rc == 0 )
			{
				Trace.trPrintf( Trace.CONFIG, this, method, "Starting dsmclustfs" );
				sn.signalEvent( "find_all_fs_begin", 0 );
				rc = findAllFs( sn );
				// Any nonzero findAllFs result is reported as 704.
				if( rc != 0 )
					rc = 704;
				sn.signalEvent( "find_all_fs_done", rc );
				Trace.trPrintf( Trace.CONFIG, this, method, "dsmclustfs done with rc:" + rc );
			}
			Trace.trExit( Trace.CONFIG, this, method );
		}
	}

	////////////////////////////////////////////////////////////
	// GenericThread is used for dsmserv prepare, dsmserv extract and
	// dsmserv insert db
	//
	////////////////////////////////////////////////////////////
	private class GenericThread extends Thread
	{
		private StatusNotifier sn = null;
		private RemoteAccess myRA = null;
		private RemoteAccess monitorRA = null;
		private String cmd = null;
		private String workingDir = null;
		private String outputFile = null;
		private String event = null;
		private OutputParser parser = null;
		private CharsetDecoder decoder = null;
		private String host = null;
		private String user = null;
		private byte[] pw = null;
		HashMap<String, String> envVars = null;

		public GenericThread( StatusNotifier sn, RemoteAccess myRA, String cmd, String workingDir, String outputFile, String event, OutputParser parser, CharsetDecoder decoder, HashMap<String, String> env )
		{
			this.sn = sn;
			this.cmd = cmd;
			this.workingDir = workingDir;
			this.outputFile = outputFile;
			this.event = event;
			this.parser = parser;
			this.decoder = decoder;
			this.envVars = env;

			// create the connection later in run
			host = myRA.getHostname();
			user = myRA.getUsername();
			pw = myRA.getPassword();
		}

		public void run()
		{
			final String method = "run";
			ProcessMonitor monitor = null;
			ProgramOutput po = null;
			int cmdStatus = 0;

			Trace.trEntry( Trace.CONFIG, this, method );
			try
			{
				// Use one session to monitor the output and a separate one
				// to run the command
				monitorRA = makeConnection( host, user, pw );
				if( monitorRA == null )
				{
					cmdStatus = 499;
					Trace.trPrintf( Trace.CONFIG, this, method, "Failed to create monitor session" );
					throw new ConnectException( "Failed to create monitor session" );
				}
				myRA = makeConnection( host, user, pw );
				if( myRA == null )
				{
					cmdStatus = 499;
					Trace.trPrintf( Trace.CONFIG, this, method, "Failed to create myRA session" );
					throw new ConnectException( "Failed to create myRA session" );
				}

				myRA.beginSession();
				myRA.setCurrentDirectory( workingDir );

				try
				{
					myRA.rm( outputFile, false, true );
				}
				catch ( FileNotFoundException xe )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "File " + outputFile + " did not exist." );
				}
				catch ( ConnectException e )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "Lost connection to server, try to reestablish it" );
					myRA.beginSession();
				}
				catch ( IOException e )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "Could not remove " + outputFile + ".  Continuing anyway" );
				}
				if( !monitorRA.inSession() )
				{
					monitorRA.beginSession();
					Trace.trPrintf( Trace.CONFIG, this, method, "Remote session for monitor started" );
				}
				monitorRA.setCurrentDirectory( workingDir );
				cmd = cmd + " >" + outputFile + " 2>&1";
				Trace.trPrintf( Trace.CONFIG, this, method, "Issuing cmd: " + cmd );
				monitor = new ProcessMonitor( monitorRA, ( workingDir + fileSep + outputFile ), sn, this.decoder );
				monitor.start();

				if( myRA instanceof WindowsProtocol )
				{
					WindowsProtocol wp = (WindowsProtocol) myRA;
					// With no variables given, DSMSERV_DEFAULT is set to its own name instead.
					if( this.envVars == null || this.envVars.size() == 0 )
					{
						wp.setEnv( "DSMSERV_DEFAULT", "DSMSERV_DEFAULT" );
					}
					else
					{
						for( String envName : envVars.keySet() )
						{
							wp.setEnv( envName, envVars.get( envName ) );
						}
					}
					po = wp.run( cmd, workingDir, 0, false, false );
				}
				else
				{
					po = myRA.run( cmd );
				}
				int rc = po.getReturnCode();
				Trace.trPrintf( Trace.CONFIG, this, method, "cmd rc: " + rc );
				if( rc != 0 )
				{
					String err = po.getStderr();
					if( err != null )
					{
						if( err.length() > 0 )
							Trace.trPrintf( Trace.CONFIG, this, method, "cmd stderr: " + err );
					}
					cmdStatus = 499;
				}
			}
			catch ( Exception e )
			{
				Trace.trFFDC( Trace.CONFIG, this, method, e );
				cmdStatus = 499;
			}
			if( monitor != null )
			{
				monitor.cancel();
				try
				{
					monitor.join();
				}
				catch ( InterruptedException e )
				{
					Trace.trPrintf( Trace.CONFIG, this, method, "Got an intexcep during monitor join. Continuing." );
				}
			}
			// If the cmd was successful, parse the output
			if( cmdStatus == 0 )
			{
				// The parser's return replaces cmdStatus, so a parse failure reaches sn through
				// the same event; the event name also picks the branch in parse.
				cmdStatus = parser.parse( event, workingDir, decoder );
			}
			// always signal the result
			if( sn != null )
				sn.signalEvent( event, cmdStatus );

			// Always end the session
			if( monitorRA != null )
			{
				Trace.trPrintf( Trace.CONFIG, this, method, "Ending Monitor remote session" );
				monitorRA.endSession();
				monitorRA = null;
			}
			if( myRA != null )
			{
				Trace.trPrintf( Trace.CONFIG, this, method, "Ending myRA remote session" );
				myRA.endSession();
				myRA = null;
			}
			Trace.trExit( Trace.CONFIG, this, method );
		}
	}
} // end class ServerDB
