package com.syrerio.dsm.ServerConfig;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.Locale;

public class ServerDB implements ServerConfigConstants, OutputParser {

  //***********************************************************************
  //** Instance Variables
  //***********************************************************************
	public String instance = null; //$NON-NLS-1$
  private String userid = null; //$NON-NLS-1$
  private byte[] password = null;
  private int upgPlatform = -1;
  
  public String hostname;
  private boolean isRemoteUpgrade = false;
  
  
  private String serverBinDir = null;
  private String serverTsmDir = null;
  private int platform = -1;
  private boolean isUnix, isWindows;
  private boolean isSecondaryNode;
  private char fileSep;
  private String traceFile = null;
  
  public String cluster_summary = null;
  public String cluster_summary1 = null;

  
  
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
	 String returnStr = instStr.trim();
	 return returnStr;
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

} // end ServerDB
