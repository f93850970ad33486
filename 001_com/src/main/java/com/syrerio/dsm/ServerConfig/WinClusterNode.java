/*
 * Sets up one Windows failover-cluster node for a server instance, running commands, PowerShell
 * scripts and registry writes through the node's WindowsProtocol session. getConnection opens and
 * caches that session, and every other operation fetches it first. createTsmResource copies and
 * registers the resource DLLs, then adds the cluster resource type, the resource, its dependencies
 * and its parameters, turning any failure into 499 and reporting it to a StatusNotifier.
 * tsmDllsNeedUpdate compares the files and registry levels that writeRegistryKeys records, and
 * writeRegistryKeys also copies server keys from the primary node to secondaries. Instance names,
 * directories, cluster data, tracing and the registry and script helpers all come from the
 * ServerDB and WinClusterInfo singletons.
 */
package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.LocalWindowsProtocol;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HexFormat;

/**
 * Each instance holds one node's name, its status code, whether it is the primary node, and a
 * lazily opened session. WinClusterInfo returns these objects from getPrimaryNode and
 * getNodesForTSM, and the methods below act on the node they belong to.
 */
public class WinClusterNode implements ServerConfigConstants
	{
	private String nodeName;
	/**
	 * Status code supplied by the caller. isUp treats only 0 as up, so any other value, negative
	 * ones included, means down.
	 */
	private int status;
	/**
	 * Session cached by getConnection and reused across calls. It is null until the first call,
	 * and it is set back to null when a cached session fails its probe.
	 */
	private WindowsProtocol myConnection = null;
        /**
         * Set to false by the constructor. writeRegistryKeys copies server keys onto this node
         * only while this is false, so setIsPrimary(true) must be called on the primary node
         * before that method runs.
         */
        private boolean isPrimary;
        /**
         * Prefix joined with the instance name to build three cluster names. For example, instance
         * SERVER1 gives the resource name prefix + "SERVER1 Group Server", the service name prefix
         * + "SERVER1" and the network-name resource prefix + "SERVER1 Network Name".
         */
        private static final String SERVICE_BASE = "IBM Spectrum Protect ";
	
	public WinClusterNode(String name, int status)
		{
		this.nodeName = name;
		this.status = status;
                this.isPrimary = false;
		}
	public String getNodeName()
		{
		return nodeName;
		}
	public boolean isUp()
		{
		return (status == 0);
		}
        public boolean isPrimary()
                {
                return isPrimary;
                }
        public void setIsPrimary(boolean b)
                {
                isPrimary = b;
                }
	public String toString()
		{
		// Produces text such as "node1 - 0 ", with a trailing space after the status code.
		return String.format("%s - %d ", nodeName, status);
		}
	/**
	 * Returns the cached session when it is still in session and answers a probe; otherwise it
	 * builds a new one. The result is never null. After a beginSession failure, however, it is a
	 * fresh LocalWindowsProtocol on which no session was started.
	 */
	public WindowsProtocol getConnection()
		{
		ServerDB sdb = ServerDB.getInstance();
                boolean haveConnection = false;
                sdb.Trace("Entry");

                // An open session is probed by asking whether its own temp directory exists. Only
                // an exception marks the session as dead; a false answer from exists still counts
                // as alive.
                if (myConnection != null && myConnection.inSession())
                        {
                        try
                                {
                                myConnection.exists(myConnection.getTempDir());
                                sdb.Trace(" Returning existing connection");
                                haveConnection = true;
                                }
                        catch (Exception e)
                                {
                                sdb.Trace("Creating new connection");
                                }
                        if (!haveConnection)
                                {
                                // A dead session is ended and dropped before a replacement is
                                // built, so it is never handed out again.
                                myConnection.endSession();
                                myConnection = null;
                                }
                        }
                 if (!haveConnection)
                        {
                        sdb.Trace("Attempting Windows connection");
                        WindowsProtocol wp = new LocalWindowsProtocol();
                        try
                                {
                                wp.setTimeout(360000); //Allow 6 minutes before timeout
                                wp.beginSession();
                                // The upper-cased instance name is put into DB2INSTANCE for this
                                // session, so every command later run through it sees that
                                // instance.
                                wp.setEnv("DB2INSTANCE",sdb.getInstanceName().toUpperCase());
                                sdb.Trace("WindowsProtocol connection established");
                                myConnection = wp;
                                }
                        catch (Exception cc)
                                {
                		sdb.Trace("Exception establishing WindowsProtocol session");
                                sdb.Trace(cc);
                                myConnection =null;	
                                }
                        // This fallback keeps callers from ever getting null. beginSession was
                        // never called on this object, so commands run through it may fail, and
                        // callers only trace such failures.
                        if (myConnection == null)
                                myConnection = new LocalWindowsProtocol();
                        if (myConnection != null)
                                {
                                sdb.Trace("Adding connection to the list");
                                // Each newly built connection, the fallback included, is
                                // registered with ServerDB for cleanup. A reused connection is not
                                // registered again.
                                sdb.addConnectionToCleanup(myConnection);
                                }
                        }
                        sdb.Trace("Exit - result:" + myConnection);
                        return myConnection;
                
		}
	/**
	 * Returns 0 on success and 499 once a step fails. If WinClusterInfo is null, all work is
	 * skipped and 0 is returned. Steps run in order: resource type, resource, dependencies,
	 * parameters. The last two run only while rc is still 0.
	 */
	public int createTsmResource(StatusNotifier sn)
		{
		int rc = 0;
		WinClusterInfo wci = WinClusterInfo.getInstance();
                ServerDB sdb = ServerDB.getInstance();
                WindowsProtocol wp = getConnection();
		String winDir = null;
                sdb.Trace("Entry");

		try
			{
			// SystemRoot is read through the session. A null value and an exception both fall back
			// to C:\Windows, so the DLL path is always built.
			winDir = wp.getEnvValue("SystemRoot");
			if (winDir==null) 
				winDir = "C:\\Windows";
			}
		catch (Exception e)
                        {
                        sdb.Trace(e);
                        sdb.Trace("An exception occurred");
			winDir = "C:\\Windows"; 
                        }
		// Path of the resource-type DLL in the Windows cluster folder, the same folder copyTSMDlls
		// copies the file into.
		String tsmDLL = 	winDir + "\\cluster\\tsmsvrrscX64.dll";
		
		if (wci != null)
			{
                        String groupName = wci.getTsmResourceGroup().getGroupName();
                        ArrayList<WinClusterResource> tsmDisks = wci.getTsmGroupDiskResources();
                        String instanceName = sdb.getInstanceName();
                        // Dependency provider: the cluster's db2 server resource when
                        // WinClusterInfo reports one, otherwise the bare instance name.
                        String db2Server = wci.hasDb2ServerResource() ? wci.getDb2ServerResource().getResourceName() : instanceName;
                        String resourceName = SERVICE_BASE + instanceName + " Group Server";
                        String serviceName = SERVICE_BASE + instanceName ;
                        String netName = SERVICE_BASE + instanceName + " Network Name";
			String instanceDir = sdb.getInstanceDir();
                        String consoleLog = instanceDir + "\\console.log";
                        String clusterName = wci.getClusterName();
                        String cmd = "";
                        String psCmd = "";
                        String psScriptName = "PSscript.ps1";
                        String psFileName = instanceDir + "\\" + psScriptName;
                        // Putting the instance directory at the front of PATH lets the bare script
                        // name in each powershell command resolve to the file written there,
                        // whatever the working directory is. The set PATH inside the command line
                        // changes only that cmd process.
                        String _path = instanceDir + ";" + System.getenv("PATH");
                        sdb.Trace("group: " + groupName);
			sdb.Trace("net: " + netName);
			sdb.Trace("db2Server: " + db2Server);
                        sdb.Trace("instName: " + instanceName);
                        sdb.Trace("resName: " + resourceName);
                        sdb.Trace("svcName: " + serviceName);
                        sdb.Trace("instDir: " + instanceDir);
                        sdb.Trace("consoleLog: " + consoleLog);
                        sdb.Trace("clusterName: " + clusterName);
                        sdb.Trace("tsmDLL: " + tsmDLL);
                        sdb.Trace("psFileName: " + psFileName);
                        sdb.Trace("_path: " + _path);
			try
				{
                                // Before the type is added, the DLLs are copied. registerDll runs
                                // only when copyTSMDlls returns 0; a return of 1 (all three files
                                // already present) or 499 skips registration, and the resource
                                // type is still added either way.
                                sdb.Trace("Create the resource type ");
                                // Copy dlls to proper directory
                                if (copyTSMDlls() == 0)
                                        registerDll();
                                psCmd = String.format("Add-ClusterResourceType -Name \"TSM Server\" -Dll \"%s\" -DisplayName \"TSM Server\" -Cluster \"%s\"",
                                                      tsmDLL, clusterName);
                                sdb.Trace(psCmd);
                                sdb.createPSFile(psFileName, psCmd, false, true);
                                cmd = String.format("set PATH=%s && cmd /c powershell -command %s",_path, psScriptName);
                                sdb.Trace(cmd);
                                // Runs with no working directory, unlike the later steps that pass
                                // instanceDir, so locating the script here depends only on the
                                // PATH prefix.
                                ProgramOutput po = wp.run(cmd, null, 0, false, false);
                                // A powershell return code of 1 is treated as success here.
                                rc = po.getReturnCode();
                                sdb.Trace("RC: " + rc);
                                if (rc == 1)
                                        rc = 0;
                                if (rc == 0)
                                        {
                                        sdb.Trace("Resource type was created.");
                                        }

				sdb.Trace("Cmd: " + cmd);
                                sdb.Trace(po.getStdout());
                                sdb.Trace(po.getStderr());
				sdb.Trace("rc:" + rc);
				// A failure becomes 499 and is reported with the command and both output streams.
				// The resource step below still runs afterwards, and its own return code replaces
				// rc.
				if (rc != 0)
					{
				    	sdb.Trace("Failed to create tsm resource type");
				    	sn.addMessage("Error occurred while issueing command:\r\n");
				    	sn.addMessage(cmd + "\r\n");
				    	sn.addMessage(po.getStdout() + "\r\n");
				    	sn.addMessage(po.getStderr() + "\r\n");
				    	sn.addMessage("RC: " + rc);
				    	rc = 499;
                                    	}
				}
			catch (Exception e) 
                            {
                            sdb.Trace(e);
			    rc = 499;
                            }
                        try
				{
                                sdb.Trace("Create the resource");
                                psCmd = String.format("Add-ClusterResource -Name \"%s\" -ResourceType \"TSM Server\" -Group \"%s\" -Cluster \"%s\"",
                                                      resourceName, groupName, clusterName);
                                sdb.createPSFile(psFileName, psCmd, false, true);
                                cmd = String.format("set PATH=%s && cmd /c powershell -command %s",_path, psScriptName);
				sdb.Trace(cmd);
                                // In this step only 0 counts as success; a return code of 1 is not
                                // accepted as it is in the type and dependency steps.
                                ProgramOutput po = wp.run(cmd, instanceDir, 0, false, false);
                                rc = po.getReturnCode();
				sdb.Trace("Cmd: " + cmd);
                                sdb.Trace(po.getStdout());
                                sdb.Trace(po.getStderr());
				sdb.Trace("rc: " + rc);
                                if (rc == 0)
                                        {
                                        sdb.Trace("TSM Resource was created successfully.");
                                        }
				if (rc != 0)
					{
				    	sdb.Trace("Failed to create tsm resource");
				    	sn.addMessage("Error occurred while issuing command:\r\n");
				    	sn.addMessage(cmd + "\r\n");
				    	sn.addMessage(po.getStdout() + "\r\n");
				    	sn.addMessage(po.getStderr() + "\r\n");
				    	sn.addMessage("RC: " + rc);
				    	rc = 499;
                                	}
				}
			catch (Exception e) 
                            {
                            sdb.Trace(e);
			    rc = 499;
                            }
                        // Dependencies are added only when the resource step succeeded. They make
                        // the new resource depend on the network-name resource, the db2 provider
                        // and every disk resource in the group.
                        if (rc == 0)
                            {
                            sdb.Trace("Add network as dependent");
                            psCmd = String.format("Add-ClusterResourceDependency -Resource \"%s\" -Cluster \"%s\" -Provider \"%s\"",
                                                  resourceName, clusterName, netName);
                            // Each dependency command is passed to createPSFile for the same
                            // script file. The script runs once, after the final call with an
                            // empty command. An empty disk list leaves only the network and db2
                            // dependencies.
                            sdb.createPSFile(psFileName, psCmd, false, false);
                            sdb.Trace("Add db2 as dependent");
                            psCmd = String.format("Add-ClusterResourceDependency -Resource \"%s\" -Cluster \"%s\" -Provider \"%s\"",
                                                  resourceName, clusterName, db2Server);
                            sdb.createPSFile(psFileName, psCmd, true, false);
                            sdb.Trace("add disks as dependents");
                            for(WinClusterResource wcr : tsmDisks)
                                {
                                psCmd = String.format("Add-ClusterResourceDependency -Resource \"%s\" -Cluster \"%s\" -Provider \"%s\"",
                                                      resourceName, clusterName, wcr.getResourceName());
                                sdb.createPSFile(psFileName, psCmd, true, false);
                                }
                            // We must now execute the file
                            sdb.createPSFile(psFileName, "", true, true);
                            try
                                {
                                cmd = String.format("set PATH=%s && cmd /c powershell -command %s", _path, psScriptName);
                                sdb.Trace(cmd);
                                // One run covers every dependency, so this return code reflects
                                // the script as a whole rather than each command in it.
                                ProgramOutput po = wp.run(cmd, instanceDir, 0, false, false);
                                rc = po.getReturnCode();
                                sdb.Trace("Cmd: " + cmd);
                                sdb.Trace(po.getStdout());
                                sdb.Trace(po.getStderr());
                                sdb.Trace("rc: " + rc);
                                // A powershell return code of 1 is treated as success here.
                                if (rc == 1)
                                        rc = 0;
                                if (rc == 0)
                                        {
                                        sdb.Trace("Dependecies added successfully.");
                                        }
                                if (rc != 0)
                                        {
                                        sdb.Trace("Failed to add dependencies");
                                        sn.addMessage("Error occurred while issuing command:\r\n");
                                        sn.addMessage(cmd + "\r\n");
                                        sn.addMessage(po.getStdout() + "\r\n");
                                        sn.addMessage(po.getStderr() + "\r\n");
                                        sn.addMessage("RC: " + rc);
                                        rc = 499;
                                        }
                                }
                            catch (Exception e) 
                                {
                                sdb.Trace(e);
                                rc = 499;
                                }
                            }
                        // Runs only if every earlier step left rc at 0.
                        if (rc == 0)
				{
				try
					{
                                        sdb.Trace("Set properties");
                                        // Sets four private parameters on the new resource in one
                                        // call: the service to control, the instance name as
                                        // ServerKey, the console log path, and LogToFile as 1. For
                                        // example, instanceDir D:\inst gives ConsoleLogFile
                                        // D:\inst\console.log.
                                        psCmd = String.format("Get-ClusterResource -Name \"%s\" | Set-ClusterParameter -Multiple @{\"service\"=\"%s\";\"ServerKey\"=\"%s\";\"ConsoleLogFile\"=\"%s\";\"LogToFile\"=\"1\"}",
                                                              resourceName, serviceName, instanceName, consoleLog);
                                        sdb.createPSFile(psFileName, psCmd, false, true);
                                        cmd = String.format("set PATH=%s && cmd /c powershell -command %s", _path, psScriptName);
                                        sdb.Trace(cmd);
                                        ProgramOutput po = wp.run(cmd, instanceDir, 0, false, false);
                                        rc = po.getReturnCode();
                                        sdb.Trace("Cmd: " + cmd);
                                        sdb.Trace(po.getStdout());
                                        sdb.Trace(po.getStderr());
                                        sdb.Trace("rc:" + rc);
                                        if (rc == 0)
                                                {
                                                sdb.Trace("Resource properties added successfully.");
                                                }
                                        if (rc != 0)
                                                {
                                                sdb.Trace("Failed to set tsm resource properties");
                                                sn.addMessage("Error occurred while issuing command:\r\n");
                                                sn.addMessage(cmd + "\r\n");
                                                sn.addMessage(po.getStdout() + "\r\n");
                                                sn.addMessage(po.getStderr() + "\r\n");
                                                sn.addMessage("RC: " + rc);
                                                rc = 499;
                                                }
					}
				catch (Exception e) 
                                    {
                                    sdb.Trace(e);
				    rc = 499;
                                    }
				}
			}
		// Here rc is 0 when every step ran and succeeded or when WinClusterInfo was null, and 499
		// otherwise.
		return rc;
		}

    /*
     * Copies the TSM dlls from the server installation directory to the cluster
     * directory on the target node. Also copies the DB2 security dll to the correct
     * directory path under the new db2 install.
     */
    public int copyTSMDlls ()
        {
        // Returns 0 after copying whatever is missing, 1 when all three targets already exist, the
        // nonzero exit code of the first failed copy, or 499 on an exception. createTsmResource
        // registers the DLL only when this returns 0.
        WindowsProtocol wp = getConnection();
        int rc = 0;
		ServerDB sdb = ServerDB.getInstance();
        String keyBase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server";
                                
        
		// The plugin source sits in the server bin directory, and its target is a fixed subpath
		// under the server's install directory.
		String db2plugin = sdb.getServerBinDir() + "\\dsmdb2pw64.dll";
		String pluginTarget = sdb.getServerTsmDir() + "\\db2\\security\\plugin\\IBM\\server";

        sdb.Trace("Entry for " + nodeName);

        try
            {
            // Read the dll path from the registry.
			String dllPath = sdb.getRegistryKey(wp, keyBase, "Path", getNodeName(), true);
			// Both cluster DLL sources are read from the directory stored as the Path value of the
			// server key on this node.
			String tsmDllSource = dllPath + "\\" + "tsmsvrrscX64.dll";
			String tsmExtDllSource = dllPath + "\\" + "tsmsvrrscexX64.dll";
            // getEnvValue is called twice, once to test the value and once to use it. A null
            // result falls back to C:\Windows.
            String winDir = wp.getEnvValue("SystemRoot")==null?"C:\\Windows":wp.getEnvValue("SystemRoot");
            String tsmDllTarget = winDir + "\\cluster";
            String tsmExtDllTarget = winDir + "\\cluster";
			// These checks use java.io.File, so they test paths in this JVM's own file system,
			// while the copies run through the session.
			File db2pluginTargetFile = new File(pluginTarget + "\\dsmdb2pw64.dll");
			File tsmDllTargetFile = new File(tsmDllTarget + "\\" + "tsmsvrrscX64.dll");
			File tsmExtDllTargetFile = new File(tsmExtDllTarget + "\\" + "tsmsvrrscexX64.dll");
			
			//
			// If the dlls already exist on the cluster node then consider the job done
			//
			if(tsmDllTargetFile.exists() && tsmExtDllTargetFile.exists() && db2pluginTargetFile.exists())
			{
				sdb.Trace("DLL files exist: " + tsmDllTargetFile + "  " + tsmExtDllTargetFile + "  and  "+ db2pluginTargetFile);
				sdb.Trace("DLL do not need to be copied");
				rc=1;
			} 
			// Each missing file is copied in turn, and the first nonzero copy result stops the
			// rest. When only some files exist, rc stays 0 and just the missing ones are copied.
			// An rc of 1 from the all-present check skips all three.
			if(rc==0 && !tsmDllTargetFile.exists()) rc = copyFile(tsmDllSource,tsmDllTarget);
			if(rc==0 && !tsmExtDllTargetFile.exists()) rc = copyFile(tsmExtDllSource,tsmExtDllTarget);
			if(rc==0 && !db2pluginTargetFile.exists()) rc  = copyFile(db2plugin,pluginTarget);
			
            }
        catch (Exception e)
                {
                sdb.Trace(e);
                sdb.Trace("An exception occurred");
				rc = 499; 
                }
        return rc;
        }

    /** Copies a file from source to target
     * @param source The file to copy
     * @param target The target directory
	 *
	 * @return The result code
     */
    private int copyFile (String source, String target)
        {
        // Returns the exit code of the copy, or 499 after an exception is traced.
        int rc=0;
		// The target is a directory and is created first when it does not exist.
		WindowsProtocol wp = getConnection();
        ServerDB sdb = ServerDB.getInstance();
		ProgramOutput po = null;
		
        try
            {
			
            // Ensure destination exists
            if (!wp.exists(target))
                wp.mkDirs(target);
            sdb.Trace("Copying " + source + " to " + target );
			// copy /B copies in binary mode and /Y overwrites without prompting, so an existing
			// file of the same name in the target is replaced. Both paths are quoted, so they may
			// contain spaces.
			po = wp.run("cmd /c copy /B /Y \""+source+"\" \""+target+"\"");
			rc = po.getReturnCode();
			
			// Output is traced only on failure, and the nonzero exit code is returned unchanged.
			if(po.getReturnCode() != 0)
			{	
				sdb.Trace("Error copying file");
				sdb.Trace(po.getCommandLine());
				sdb.Trace(po.getStdout());
				sdb.Trace(po.getStderr());
			} 
			else
			{
				sdb.Trace("Copy of file " + source + " worked\n");
			}
        }
        catch (Exception e)
        {
            sdb.Trace("Error copying file " + source);
            sdb.Trace(e);
            rc = 499;
        }
        return rc;
    }

	/** This method checks to see that the TSM cluster dlls are available and have the current VRMF. 
	 *
	 * @return False if no update required
*/
    public boolean tsmDllsNeedUpdate()
		{
		/*
		 * Check to see that the DLs exist. 
		 */
		WindowsProtocol wp = getConnection();
		// Returns true when any of the three files is missing, when either registry level is
		// absent, has no dot or does not parse, or when the ClusterDll level is older than
		// PTFLevel, comparing version first and then release.
		ServerDB sdb = ServerDB.getInstance();
		String keyBase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server";
		String clusterVal = "ClusterDll";
		String ptfLevelVal = "PTFLevel";
		String winDir = "";
		boolean result = false;

		int clusterVer = 0;
		int clusterRel = 0;
		int ptfVer = 0;
		int ptfRel = 0;
		/*
		 * Dll check.
		 */
		
		String currentVRMF = sdb.getRegistryKey(wp, keyBase, clusterVal, getNodeName(), false);
		// Both registry values are read before the file check, with false as the last argument,
		// whereas copyTSMDlls passes true for its Path read.
		String ptfLevel = sdb.getRegistryKey(wp, keyBase, ptfLevelVal, getNodeName(), false);

		try
			{		
			winDir = wp.getEnvValue("SystemRoot");
			if (winDir == null)
			    winDir = "C:\\Windows";
			    
			sdb.Trace("Windir: " + winDir);
			String tsmDll = winDir + "\\Cluster\\" + "tsmsvrrscX64.dll";
			String tsmExtDll = winDir + "\\Cluster\\" + "tsmsvrrscexX64.dll";
			String plugin = sdb.getServerTsmDir() + "\\db2\\security\\plugin\\IBM\\server\\dsmdb2pw64.dll";
			
			sdb.Trace("DLL1: " + tsmDll);
			sdb.Trace("DLL2: " + tsmExtDll);
			sdb.Trace("Plugin: " + plugin);
			
			// Checks stop at the first missing file. An exception while checking also counts as
			// needing an update.
			if (!wp.exists(tsmDll))
				{
				sdb.Trace(tsmDll + " does not exist");
				result = true;
				}
			else if (!wp.exists(tsmExtDll))
				{
				sdb.Trace(tsmExtDll + " does not exist");
				result = true;
				}
			else if (!wp.exists(plugin))
				{
				sdb.Trace(" db2 plugin missing");
				result = true;
				}
			}
		catch (Exception e) 
		    {
		    sdb.Trace("Got an exception trying to check for files ");
		    sdb.Trace(e);
		    result = true;
		    }
		/*
		 * Registry check.
		 */
		if (!result && (currentVRMF == null || currentVRMF.equals("") || (currentVRMF.indexOf(".")<0)))
			{
			result = true;
			}
		else
			try
				{
				clusterVer = Integer.parseInt(currentVRMF.split("[.]")[0]);
				clusterRel = Integer.parseInt(currentVRMF.split("[.]")[1]);
				}
			catch (Exception e)
				{
				sdb.Trace("Failed parsing VR for cluster dlls.  " + currentVRMF);
				sdb.Trace(e);
				result = true;
				}
		if (!result && (ptfLevel == null || ptfLevel.equals("") || (ptfLevel.indexOf(".")<0)))
			{
			result = true;
			}
		else
			try
				{
				// A value with a dot but non-numeric fields, such as "a.b", throws
				// NumberFormatException, which is caught and sets result to true.
				ptfVer = Integer.parseInt(ptfLevel.split("[.]")[0]);
				ptfRel = Integer.parseInt(ptfLevel.split("[.]")[1]);
				}
			catch (Exception e)
				{
				sdb.Trace("Failed parsing ptfLevel.  " + ptfLevel);
				sdb.Trace(e);
				result = true;
				}		
		if (!result)
			{	// Update needed when the cluster dll level is older than the PTF level
			// Example: ClusterDll 8.1 and PTFLevel 8.2 have equal versions and release 1 < 2, so
			// the result is true. 8.2 against 8.1, or two equal levels, leave it false.
			if (clusterVer < ptfVer)
				{
				result = true;
				}
			else if (clusterVer == ptfVer)
				if (clusterRel < ptfRel)
					{
					result = true;
					}
			}
		return result;
		}
    /** deleteTsmResourceType - Deletes the TSM resource type from the cluster.
     * @return the return code of the delete command
     */
    public int deleteTsmResourceType()
		{
        // Deletes the resource type with the cluster command-line tool, run from the cluster
        // folder. An exception is only traced, and the method then returns 0.
        WindowsProtocol wp = getConnection();
        int rc = 0;
		ServerDB sdb = ServerDB.getInstance();

        sdb.Trace("Entry for " + nodeName);

        try
            {
            String winDir = wp.getEnvValue("SystemRoot");
			if (winDir == null)
			    winDir = "C:\\Windows";
			sdb.Trace("Windir: " + winDir);
            // The working directory is set both on the session and as the argument to run.
            wp.setCurrentDirectory(winDir + "\\cluster");
            ProgramOutput po = wp.run("cmd /c cluster resourcetype \"TSM Server\" /delete", winDir + "\\cluster",0, false, false);
            rc = po.getReturnCode();
			if (rc != 0)
				sdb.Trace("ResourceType delete Failed");
            else
				sdb.Trace("ResourceType delete succeeded");
            sdb.Trace(po.getStderr());            
            sdb.Trace(po.getStdout());            
			}
        catch (Exception e)
                {
                sdb.Trace(e);
                }
         sdb.Trace("Exit Rc:" + rc);
         return rc;
		}

    public int unRegisterDll()
		{
        // Unregisters only the extension DLL, using regsvr32 with /u and with /s for silent mode,
        // so no dialog waits for input. The exit code is returned, and an exception leaves the
        // result at 0.
        WindowsProtocol wp = getConnection();
        int rc = 0;
		ServerDB sdb = ServerDB.getInstance();

        sdb.Trace("Entry for " + nodeName);

        try
            {
            String winDir = wp.getEnvValue("SystemRoot");
			if (winDir == null)
			    winDir = "C:\\Windows";
				
			sdb.Trace("Windir: " + winDir);
            // The cd inside the command lets regsvr32 find the bare DLL name in the cluster
            // folder.
            ProgramOutput po = wp.run("cmd /c cd " + winDir + "\\cluster" + " && regsvr32.exe /s /u " + "tsmsvrrscexX64.dll", winDir + "\\cluster",0, false, false);
            rc = po.getReturnCode();
			if (rc != 0)
				sdb.Trace("Unregister Failed");
            else
				sdb.Trace("Unregister succeeded");
            sdb.Trace(po.getStderr());            
            sdb.Trace(po.getStdout());            
			}
        catch (Exception e)
                {
                sdb.Trace(e);
                }
         sdb.Trace("Exit Rc:" + rc);
         return rc;
		}

    public int registerDll()
		{
        // Registers the same single DLL silently, as the counterpart of unRegisterDll.
        // createTsmResource calls this after a successful copy. An exception is traced and 0 is
        // returned.
        WindowsProtocol wp = getConnection();
        int rc = 0;
	ServerDB sdb = ServerDB.getInstance();

        sdb.Trace("Entry for " + nodeName);

        try
            {
            String winDir = wp.getEnvValue("SystemRoot");
            if (winDir==null)
                winDir = "C:\\Windows";
			sdb.Trace("Windir: " + winDir);
            // Passes null as the working directory; the cd in the command line supplies the folder
            // instead.
            ProgramOutput po = wp.run("cmd /c cd " + winDir + "\\cluster" + " && regsvr32.exe /s " + "tsmsvrrscexX64.dll", null,0, false, false);
            rc = po.getReturnCode();
			if (rc != 0)
				sdb.Trace("register Failed");
            else
				sdb.Trace("register succeeded");
            sdb.Trace(po.getStderr());            
            sdb.Trace(po.getStdout());            
			}
        catch (Exception e)
                {
                sdb.Trace(e);
                }
         sdb.Trace("Exit Rc:" + rc);
         return rc;
		}
    public int writeRegistryKeys()
        {
        // Returns 499 only when either singleton is null. Registry failures inside are traced one
        // value at a time, and the method still returns 0.
        ServerDB sdb = ServerDB.getInstance();
        WinClusterInfo wci = WinClusterInfo.getInstance();
        int rc = 0;
		
		if (sdb != null && wci != null)
			{
			sdb.Trace("Entry");
			String _keybase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server";
			String clusterVal = "ClusterDll";
			String groupName = wci.getTsmResourceGroup().getGroupName();
			// WinClusterInfo must already know the resource group and the primary node, because
			// both are dereferenced before any other check.
			String primaryNode = wci.getPrimaryNode().getNodeName();
			String netWorkName = wci.getClusterNetworkName();
			String clusterName = wci.getClusterName();
			String ipAddress = wci.getClusterIPAddress();
			String subnetMask = wci.getClusterIpSubnet();
			String inst = sdb.getInstanceName();
			ArrayList<WinClusterNode> nodes = wci.getNodesForTSM();
			WindowsProtocol wp = getConnection();
			
			if (!this.isPrimary)
                                {       // Write the server keys under this instance and all the other keys.
                                String keyBase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\" + inst;
                                String nodesBase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Nodes";
                                String nodeBase = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Nodes\\$$_TSMDBMGR_$$";
                                String nodesKey = nodeBase + "\\Password";
                                String acctkey = keyBase + "\\Accounting";
                                String optkey = keyBase + "\\Options";
                                String svcKey = keyBase + "\\Service";
                                // Values are read through the primary node's own connection using
                                // the host "localhost", then written to this node by its name.
                                WindowsProtocol primaryConnection = wci.getPrimaryNode().getConnection();
                                // Get all the values from the primary to write to the secondary nodes 
				String tsmPath = sdb.getRegistryKey(primaryConnection, keyBase, "Path", "localhost", true);
				String acctFile = sdb.getRegistryKey(primaryConnection, acctkey, "Filename", "localhost", true);
				String optFile = sdb.getRegistryKey(primaryConnection, optkey, "Filename", "localhost", true);
				String logFile = sdb.getRegistryKey(primaryConnection, svcKey, "LogFile", "localhost", true);
				sdb.Trace("KeyBase: " + keyBase);
				sdb.Trace("nodesKey: " + nodesKey);
				sdb.Trace("acctkey: " + acctkey);
				sdb.Trace("optkey:" + optkey);
				sdb.Trace("svcKey:" + svcKey);
				sdb.Trace("tsmPath: " + tsmPath);
				sdb.Trace("acctFile: " + acctFile);
				sdb.Trace("optFile: " + optFile);
				sdb.Trace("logFile: " + logFile);
				try
					{
					sdb.Trace("Checking secondary node: " + getNodeName() + " registry keys.");
                                        // When this node already has a Path value, the four values
                                        // are compared with the primary's, ignoring case. The
                                        // first mismatch found is traced and ends the checks, and
                                        // the writes below overwrite the values regardless.
                                        if (sdb.getRegistryKey(wp, keyBase, "Path", getNodeName(), true) != null)
						{
                                                sdb.Trace("Key already on secondary node. Ensure it is the same");
                                                String pathValue = sdb.getRegistryKey(wp, keyBase, "Path", getNodeName(), true);
                                                String acctValue = sdb.getRegistryKey(wp, acctkey, "Filename", getNodeName(), true);
                                                String optValue = sdb.getRegistryKey(wp, optkey, "Filename", getNodeName(), true);
                                                String logValue = sdb.getRegistryKey(wp, svcKey, "LogFile", getNodeName(), true);
                                                if (pathValue != null && !pathValue.equalsIgnoreCase(tsmPath))
                                                    sdb.Trace("Secondary Node path doesnt match. Current Value: " + pathValue);
                                                else if (acctValue != null && !acctValue.equalsIgnoreCase(acctFile))
                                                    sdb.Trace(" Secondary Node acct doesnt match. Current Value: " +        acctValue);
                                                else if (optValue != null && !optValue.equalsIgnoreCase(optFile))
                                                    sdb.Trace(" Secondary Node opt doesnt match. Current Value: " + optValue);
                                                else if (logValue != null && !logValue.equalsIgnoreCase(logFile))
                                                    sdb.Trace(" Secondary Node log doesnt match. Current Value: " + logValue);
                                             }
                                    		  // Each key is created before its values are set, in
                                    		  // the order server, accounting, options, service.
                                    		  sdb.addRegistryKey(wp, keyBase, null, null, null, getNodeName());
						    sdb.addRegistryKey(wp, acctkey, null, null, null, getNodeName());
						    sdb.addRegistryKey(wp, optkey, null, null, null, getNodeName());
						    sdb.addRegistryKey(wp, svcKey, null, null, null, getNodeName());
                                                // Double a single trailing backslash in the path.
                                                if (tsmPath.endsWith("\\") && !tsmPath.endsWith("\\\\"))
                                                    {
                                                     // Example: C:\srv\ ends in one backslash and becomes
                                                     // C:\srv\\, while a path already ending in two
                                                     // backslashes is left unchanged. tsmPath must be
                                                     // non-null at this point.
                                                     sdb.Trace("Adding \\ to the end of tsmPath: " + tsmPath);
                                                     tsmPath += "\\";
                                                     sdb.Trace("New tsmPath is: " + tsmPath);
                                                    }
						   sdb.Trace("Setting Path to " + tsmPath);
						   sdb.addRegistryKey(wp, keyBase, "Path", "REG_EXPAND_SZ", tsmPath, getNodeName());
						   sdb.Trace("Setting Acct file to " + acctFile);
						   sdb.addRegistryKey(wp, acctkey, "Filename", "REG_EXPAND_SZ", acctFile, getNodeName());
						   sdb.Trace("Setting opt file to " + optFile);
						   sdb.addRegistryKey(wp, optkey, "Filename", "REG_EXPAND_SZ", optFile, getNodeName());
						   sdb.Trace("Setting log file to " + logFile);
						   sdb.addRegistryKey(wp, svcKey, "LogFile", "REG_EXPAND_SZ", logFile, getNodeName());
						   // The password value is copied only when the primary has both the node
						   // key and the binary value; otherwise a trace records which one is
						   // missing.
						   if (primaryConnection.registryKeyExists(nodeBase))
                                                            {
                                                            byte[] password = primaryConnection.getRegistryKeyBin(nodesKey);
                                                            if (password!= null)
                                                                {
                                                                   try
                                                                       {
                                                                        // This read only traces whether the value already
                                                                        // exists on this node; the value is written below in
                                                                        // either case.
                                                                        String tgtPass = sdb.getRegistryKey(wp, nodeBase, "Password",getNodeName(),true);
                                                                        if (tgtPass != null)
                                                                          {
                                                                          sdb.Trace("Nodes key already exists. Dumping it to file");
                                                                          }
                                                                        }
                                                                    catch (Exception e)
                                                                        {
                                                                        sdb.Trace("Nodes Key does not exist on secondary node.");
                                                                        }
                                                                    sdb.Trace("Setting nodes key on secondary node.");                                                                   
                                                                    sdb.addRegistryKey(wp, nodesBase, null,null,null,getNodeName());
                                                                    sdb.Trace("Created nodes " + nodesBase);
                                                                    sdb.addRegistryKey(wp, nodeBase, null,null,null,getNodeName());
                                                                    sdb.Trace("Created " + nodeBase);
                                                                    // The raw bytes from the primary are passed as a
                                                                    // lowercase hex string from java.util.HexFormat with
                                                                    // type REG_BINARY. For example, bytes 0x0A and 0xFF
                                                                    // become "0aff".
                                                                    sdb.addRegistryKey(wp, nodeBase, "Password", "REG_BINARY", HexFormat.of().formatHex(password), getNodeName());
                                                                    sdb.Trace("Wrote password key");
                                                                    }
                                                                else
                                                                    sdb.Trace("Nodes base key exists but the password value is missing");
                                                            }
                                                        else
                                                            sdb.Trace("Nodes key does not exist on primary. Can not copy to secondary node(s).");
                                                }
				catch (Exception e)
					{
					sdb.Trace("Failed to set key on " + getNodeName());
					sdb.Trace(e);
					}
				}
			// Runs for primary and secondary nodes alike. It records the DLL level and the cluster
			// settings under the instance's Cluster subkey on this node.
			if (rc == 0)
				{
				try
					{
					// Copy the PTF level into the cluster dll value on this node.
					sdb.Trace("Setting: " + clusterVal);
					// ClusterDll is set to this node's PTFLevel, the value that tsmDllsNeedUpdate
					// later compares it with. A missing or empty PTFLevel leaves ClusterDll
					// unchanged.
					String ptfLevel = sdb.getRegistryKey(wp, _keybase, "PTFLevel", getNodeName(), false);
					sdb.Trace("ptfLevel:  " + ptfLevel);
					
					if (ptfLevel != null && !ptfLevel.equals(""))
						{
						sdb.addRegistryKey(wp, _keybase, clusterVal, "REG_EXPAND_SZ", ptfLevel, getNodeName());
						sdb.Trace("Updated " + clusterVal + " to " + ptfLevel);
						}
					}
				catch (Exception e)
					{
					sdb.Trace("Got an exception while updating the registry value ");
					sdb.Trace(e);
					}
				try
					{
					// The subkey is created first. Each value below has its own try block, so one
					// failed write does not stop the others.
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), null, null, null, getNodeName());
					}
				catch (Exception e)
					{
					sdb.Trace(e);
					}
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "GroupName", "REG_EXPAND_SZ", groupName, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set group Name on " + getNodeName());
					sdb.Trace(e);
					}
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "PrimaryNode", "REG_EXPAND_SZ", primaryNode, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set primaryNode Name on " + getNodeName());
					sdb.Trace(e);
					}
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "NetworkName", "REG_EXPAND_SZ", netWorkName, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set network Name on " + getNodeName());
					sdb.Trace(e);
					}
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "clusterName", "REG_EXPAND_SZ", clusterName, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set cluster Name on " + getNodeName());
					sdb.Trace(e);
					}
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "IPAddress", "REG_EXPAND_SZ", ipAddress, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set ipaddress on " + getNodeName());
					sdb.Trace(e);
					}
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "SubnetMask", "REG_EXPAND_SZ", subnetMask, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set subnet mask on " + getNodeName());
					sdb.Trace(e);
					}
				String nodeList = "";
				// Node names are joined with the separator |:|, and the last three characters are
				// then cut off. For example, node1 and node2 give node1|:|node2. An empty node
				// list stays an empty string.
				for (WinClusterNode wcn : nodes)
					nodeList += wcn.getNodeName() + "|:|";
				if (!nodeList.equals(""))
					nodeList = nodeList.substring(0, nodeList.length() - 3);
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "NodeList", "REG_EXPAND_SZ", nodeList, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set nodeList on " + getNodeName());
					sdb.Trace(e);
					}
				String diskList = "";
				// The disk resource names of the group are joined the same way, giving an empty
				// string when there are no disks.
				for (WinClusterResource wcn : wci.getTsmGroupDiskResources())
					diskList += wcn.getResourceName() + "|:|";
				if (!diskList.equals(""))
					diskList = diskList.substring(0, diskList.length() - 3);
				try        
					{
					sdb.addRegistryKey(wp, String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster", inst), "DiskList", "REG_EXPAND_SZ", diskList, getNodeName());
					}
				catch (Exception e) 
					{
					sdb.Trace("Failed to set diskList on " + getNodeName());
					sdb.Trace(e);
					}
				}
			}
		else
			rc = 499;
        sdb.Trace("Exit RC:" + rc);
        return rc;    
        }
    public void removeTSMResource()
		{
		// Removes the resource whose name is built the same way as in createTsmResource. A failure
		// is only traced, and nothing is returned to the caller.
		ServerDB sdb = ServerDB.getInstance();
		WinClusterInfo wci = WinClusterInfo.getInstance();
		// WinClusterInfo is dereferenced here without a null check, so it must exist before this
		// method is called.
		String clusterName = wci.getClusterName();
		String instanceName = sdb.getInstanceName();
		String resourceName = SERVICE_BASE + instanceName + " Group Server";
		String instanceDir = sdb.getInstanceDir();
		String psScriptName = "PSscript.ps1";
		String psFileName = instanceDir + "\\" + psScriptName;
		String _path = instanceDir + ";" + System.getenv("PATH");
		WindowsProtocol wp = getConnection();
		
		sdb.Trace("instDir: " + instanceDir);
		sdb.Trace("psFileName: " + psFileName);
		sdb.Trace("_path: " + _path);
		
		try
            {
			sdb.Trace("Delete the resource");
            String psCmd= String.format("Remove-ClusterResource -Name \"%s\" -cluster \"%s\"",
				resourceName,clusterName);
            sdb.createPSFile(psFileName, psCmd, false, true);
            String cmd = String.format("set PATH=%s && cmd /c powershell -command %s",_path, psScriptName);
                      
            sdb.Trace(cmd);
            // Runs with no working directory, relying on the PATH prefix to find the script.
            ProgramOutput po = wp.run(cmd, null, 0, false, false);
			int rc = po.getReturnCode();
			sdb.Trace("RC: " + rc);
			if (rc != 0)
				{
				sdb.Trace("Failed to delete tsm resource");
				sdb.Trace("Cmd: " + cmd);
				sdb.Trace(po.getStdout());
				sdb.Trace(po.getStderr());
				sdb.Trace("rc:" + rc);
				}
			}
		catch (Exception e)
			{
			sdb.Trace(e);
			}   
		}
    /** Set the DB2INSTANCE variable for the current node
     *  But only if it is set neither as a system nor as a user variable
     */
    public void setEnv()
        {
		ServerDB sdb = ServerDB.getInstance();
        WindowsProtocol wp = getConnection();
        sdb.Trace("Entry");
        try
            {
            String db2instSys = wp.getEnvValue("DB2INSTANCE");
            String db2instUser = wp.getEnvValueUser("DB2INSTANCE");
            sdb.Trace("sys: " + db2instSys);
            sdb.Trace("user: " + db2instUser);
            // Empty strings count as unset, so SETX runs only when neither the system value nor
            // the user value has any content.
            if ((db2instSys == null || db2instSys.equals("")) && (db2instUser == null || db2instUser.equals("")))
                {   // set it
                sdb.Trace("Setting DB2INSTANCE to " + sdb.getInstanceName());
                // SETX without /M stores the variable in the user environment for later processes.
                // It does not change this session's environment, where getConnection has already
                // set DB2INSTANCE.
                ProgramOutput po = wp.run("cmd /c SETX DB2INSTANCE " + sdb.getInstanceName());
                sdb.Trace("STDOUT: " + po.getStdout());
                sdb.Trace("STDERR: " + po.getStderr());
                sdb.Trace("RC: " + po.getReturnCode());
                }
            }
        catch (Exception e)
            {
            sdb.Trace("failed to set db2instance on secondary node");
            sdb.Trace(e);
            }
        }
    }
