package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ConvertingWriter;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ServerDB implements ServerConfigConstants, OutputParser {

  public String instance = null;
  private byte[] password = null;

  private RemoteAccess _rootRA = null;
  private RemoteAccess _upgradeRootRA = null;
  private RemoteAccess _userRA = null;
  private String serverTsmDir = null;
  private String instanceDir = null;
  private boolean isWindows;

  private boolean isWindowsCluster = false;
  private ArrayList<String> dbDisks = null;

  private ConcurrentLinkedQueue<RemoteAccess> connections = new ConcurrentLinkedQueue<RemoteAccess>();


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
}
