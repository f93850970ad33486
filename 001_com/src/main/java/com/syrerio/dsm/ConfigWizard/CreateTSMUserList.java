/*
 * Installer action that runs db2ilist and publishes its output as the list of server instance
 * users. It locates db2ilist relative to the running executable, runs it through
 * ServerDB.checkCmd, and reads the captured standard output. $TSM_INSTANCE_LIST$ receives that
 * text, and $CreatUserList$ is OK only when the command exits with 0 and prints something.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/*
 * Builds the list of server instance users from the db2ilist output.
 */
public class CreateTSMUserList extends CustomCodeAction
{
	public void  install(InstallerProxy ip)
	{
		ServerDB sdb = null;
		int rc = 0;
		String execName = "";
		String cmd = "";
		String currentDir = "";
		String topDir = "";
		String db2Dir = "";
		String db2iListCmd = "";
		
		try
		{
			sdb = ServerDB.getInstance();
		}
		catch (Exception e)
		{
			System.err.println("Exception thrown:\n" + e.toString());
			// Failed to connect to the ServerDB class
			ip.setVariable("$CreatUserList$", "NOTOK");
			rc=1;
			return;
		}
		
		sdb.Trace(this,"install","enter");
		
		// get the executable name of this program
    	execName = ip.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
    	// For an executable at /a/b/bin/x, currentDir is /a/b, topDir is /a, and the command is
    	// /a/db2/instance/db2ilist.
    	currentDir = new File (execName).getParentFile().getParentFile().toString();
    	topDir = new File (currentDir).getParentFile().toString();
    	db2Dir  = topDir + File.separator + "db2/instance";
		db2iListCmd = db2Dir + File.separator + "db2ilist";
    	sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("db2Dir: " + db2Dir);
		sdb.Trace("db2iListCmd: " + db2iListCmd);
		// get the list of TSM  Instance Users
		cmd = db2iListCmd;
		sdb.Trace("Running command: " + cmd);
		rc = sdb.checkCmd(cmd);
		if (rc!= 0)
		{
			sdb.Trace("Command: " + cmd + " failed with return code: " + rc);
			ip.setVariable("$CreatUserList$", "NOTOK");
		}
		if (rc == 0)
		{
			String tempString;
			// stdTotalOutput is read from ServerDB right after checkCmd, so it holds that
			// command's output. Null or empty output counts as failure even when the exit code was
			// 0.
			tempString = sdb.stdTotalOutput;
			sdb.Trace("StdOutput: " + tempString);
			if (tempString != null && tempString.length() > 0) {
				ip.setVariable("$TSM_INSTANCE_LIST$",tempString);
			} else {
				sdb.Trace("db2ilist return no data.");
				ip.setVariable("$CreatUserList$", "NOTOK");
				rc=1;
			}
		}
		if (rc == 0)
		{
			sdb.Trace("All is good.");
			ip.setVariable("$CreatUserList$", "OK");			
		}
		sdb.Trace(this,"install","exit");
		
	} 
	

	public void uninstall(UninstallerProxy up)
	{
		
	}
	

	public String getInstallStatusMessage()
	{
		return null;
	} 
	
	
	public String getUninstallStatusMessage()
	{
		return null;
	} 
}
