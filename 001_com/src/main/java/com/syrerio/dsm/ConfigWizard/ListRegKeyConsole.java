/*
 * Lists the API keys held in the instance user's service configuration and shows them on the
 * console before the wizard exits. executeConsoleAction derives the tool's bin directory from the
 * extractor executable's path and the config file from the instance user's home directory. It then
 * builds a shell command that sources the DB2 profile, pipes the instance password into ossmctl
 * and drops the first output line. The command runs under su as the instance user; the collected
 * output is printed, and the method waits for Enter. getTitle supplies the console heading from
 * the message file, with an English fallback.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.Console;
import java.io.File;

/**********************************************************************************************
 * DESCRIPTION: Console action that lists the OSSM API keys of the instance user
 *
 **********************************************************************************************/

public class ListRegKeyConsole extends CustomCodeConsoleAction
{
	private static final long serialVersionUID = 1L;
	public CustomCodeConsoleProxy proxy = null;
	public ServerDB sdb = null;
	
	public static final int OSSM_REVOKE_REG_KEY = 5;
	public static final int OSSM_INSTANCE_CREATE = 1 ;
	public static final int OSSM_SYNC_ADMIN = 2;
	
	public int actionType = -1;
	
	public String getTitle()
	{
	      sdb = ServerDB.getInstance();
	      String PanelTitle = consoleProxy.getValue("_ia.Ossm.List.Reg.Key.title");

	      if (PanelTitle == null || PanelTitle.length() == 0)
	      {
	         sdb.Trace("_ia.Ossm.List.Reg.Key.title not found in msg file.");
	         PanelTitle = "List API Key"; // Fallback value
	      }

	      return PanelTitle;
	}
	
	public void executeConsoleAction() throws PreviousRequestException
	{
		int rc = 0;
		String spInstanceUser = "";
		String execName = "";
		String currentDir = "";
		String ossmBinDir = "";
		String topDir = "";
		String homeDir = "";
		String ossmPath = "";
		String ossmCfg = "";
		String ossmDirName = "ossm";
		String db2Source = "";
		String ossmJsonName = "config_primary.json";
		String sp_pwd_escape = "";
		String sp_pwd = "";
		String cmd = "";

		Console console = null;
		String enterPrompt = consoleProxy.getValue("_ia.Ossm.press.enter.prompt");
		if (enterPrompt == null || enterPrompt.length() == 0)
		{
			sdb.Trace("_ia.Ossm.press.enter.prompt not found in msg file.");
			enterPrompt = "Press Enter to exit the wizard";
		}

		// Without an interactive console there is nowhere to print the keys or wait for Enter, so
		// the action returns without running anything.
		console = System.console();
		if (console == null) {
			System.err.println("Could not get a system console.");
			return;
		}

		try
		{
			sdb = ServerDB.getInstance();    // Singleton
		}
		catch (Exception e)
		{
			System.err.println("Exception thrown:\n" + e.toString());
			return;
		}

		sdb.Trace("Enter");
		
		spInstanceUser = consoleProxy.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
		execName = consoleProxy.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", "");
		// Two parents up from the executable is taken as the tool's top directory. For example, an
		// executable at /a/b/c/tool gives currentDir /a/b, topDir /a and ossmBinDir /a/b/bin.
		currentDir = new File(execName).getParentFile().getParentFile().toString();
		topDir = new File(currentDir).getParentFile().toString();
		ossmBinDir = currentDir + File.separator + "bin";
		
		homeDir = sdb.getUserHomeDir(spInstanceUser);
		// The leading dot-space sources db2profile from the user's sqllib directory, so the DB2
		// environment is set before ossmctl runs.
		db2Source = " . " + homeDir + File.separator + "sqllib" + File.separator + "db2profile; ";

		ossmPath = homeDir + File.separator + ossmDirName;
		ossmCfg = ossmPath + File.separator + ossmJsonName;
		
		sp_pwd = consoleProxy.substitute("$SP_INSTANCE_USER_PWD$").trim();
		// The password is quoted because it is echoed inside the shell string passed to su.
		sp_pwd_escape = ServerDB.shellQuote(sp_pwd);
		
		sdb.Trace("SP Instance User: " + spInstanceUser);
		sdb.Trace("Exec Name: " + execName);
		sdb.Trace("Top Directory: " + topDir);
		sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
		sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
		sdb.Trace("Ossm Path: " + ossmPath);
		sdb.Trace("ossmCfg: " + ossmCfg);
		sdb.Trace("DB2 Profile Source String: " + db2Source);
		sdb.Trace("spInstanceUser: " + spInstanceUser);

		
		// The quoted password is echoed into the standard input of ossmctl, and tail -n +2 drops
		// the first line of its output.
		cmd = db2Source + "echo " + sp_pwd_escape + " | " + ossmBinDir + File.separator + "ossmctl service ls-keys"
				+ " -c " + ossmCfg
				+ " -u " + ServerDB.nonWindowsShellEscape(spInstanceUser)
				+ " | tail -n +2"
				;
	
		// The instance user is handed to the shell as positional parameter $1
		cmd = "su - \"$1\" -c  " + ServerDB.shellQuote(cmd);
		// Passing the user name as an extra argument after "sh" makes it $1 inside the command
		// string, so the name is never spliced into the shell text itself.
		String cmdStr[] = {"/bin/sh", "-c", cmd, "sh", spInstanceUser};
		// Same command with the password masked, for the trace only
		String tracedCmd = "su - " + spInstanceUser + " -c " + db2Source 
				+ "echo " + "<admin's password>" + " | " + ossmBinDir + File.separator + "ossmctl service ls-keys"
				+ " -c " + ossmCfg
				+ " -u " + spInstanceUser
				+ " | tail -n +2"
				;

		sdb.Trace("Running command: " + tracedCmd);
			
		// checkCmd collects the command's output, which is then read from sdb.stdTotalOutputLF for
		// printing below.
		rc =  sdb.checkCmd(cmdStr, false, false);
		
		console.writer().println(sdb.stdTotalOutputLF);
		console.writer().println(enterPrompt);
		console.readLine();  // Just to pause at this prompt. No data expected.
		
		return;
	}
}
