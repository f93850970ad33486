/*
 * Configures a server instance by writing a runfile of commands into the instance directory over
 * the user's remote-access connection, then running dsmserv against it on a separate thread. The
 * constructor resolves the server bin directory, the remote path separator and whether the host is
 * Windows. The name and credential setters feed writeConfigFile, so they have to be called before
 * doConfig for their lines to appear. ConfigThread runs the command with output redirected to
 * Runfile.Out and starts a ProcessMonitor on a second connection with that file's path. Afterwards
 * it deletes the runfile, runs changeOwnership, starts the server in the background on success and
 * signals "configDone" to the StatusNotifier.
 */
package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.CharsetDecoder;
import java.util.Locale;

/**
 * Configures a server instance by running dsmserv with a runfile.
 */
public class ServerConfig implements ServerConfigConstants 
{
	// Return codes
	public final static int RC_IO_ERROR = 100;
	/**
	 * Nonzero results of writeConfigFile; 0 means the runfile was written and found.
	 */
	public final static int RC_NO_CONNECTION = 101;
	
	@SuppressWarnings("unused")
	private String 	instanceDir;	// Drive and directory where instance is
	@SuppressWarnings("unused")
	private String 	serverName;
	@SuppressWarnings("unused")
	private String 	adminName;
	@SuppressWarnings("unused")
	private String 	adminPassword;
	private String	serverBinDir = null;
	/**
	 * Field initializers run before the constructor body, so userid below is read from this same
	 * singleton when the object is created.
	 */
	private ServerDB 	sdb = ServerDB.getInstance();
	
	/**
	 * Separator reported by the remote OS, used for the path handed to the output monitor, whereas
	 * other paths use the local File.separator.
	 */
	private char	fileSep;
	private boolean isWindows = false;
	
	// Name of files used to do configuration
	private static final String RUNFILE_FILE 		= "Runfile.In";
	private static final String RUNFILE_OUT 		= "Runfile.Out";
	/**
	 * Format arguments are the quoted instance directory and then the quoted bin directory; the
	 * quoted runfile path is appended after the trailing space. The command sources the profile
	 * under ~/sqllib, changes to the instance directory and lifts the core, file-size and
	 * open-file limits before running dsmserv.
	 */
	private static final String RUNFILE_CMD_UNIX 	= ". ~/sqllib/db2profile; cd %s; ulimit -c unlimited; ulimit -f unlimited; ulimit -n unlimited; %s/dsmserv runfile ";
	private static final int RUNFILE_TIMEOUT = 600000;	// 10 minutes			
	/**
	 * Read once at construction and used for every su and chown below.
	 */
	private String userid = sdb.getInstanceUser();
	
	/**
	 * Constructor. 
	 * 
	 * @param instanceDir
	 * @throws RemoteAccessAuthException 
	 */
	ServerConfig(String instanceDir) throws RemoteAccessAuthException
	{
		String m = "Constructor";

		Trace.trEntry(Trace.CONFIG, this, m, "Instance Dir: "+ instanceDir );
		
		// A null instanceDir throws NullPointerException on trim.
		this.instanceDir = instanceDir.trim(); 
		serverName  = null;
		adminName  = null;
		adminPassword  = null;
		// Get directory where TSM is installed
		getInstallPath();
			
		Trace.trExit(Trace.CONFIG, this, m);

	}
	
	/**
	 * Get method
	 */
	public String getServerName()
	{
		String m = "getServerNamer";
		Trace.trEntry(Trace.CONFIG, this, m);
		
		Trace.trExit(Trace.CONFIG, this, m, "Returning: "+ serverName);

		return serverName;
	}
	
	/**
	 * Set method
	 * @param name
	 */
	public void setServerName( String name )
	{
		String m = "setServerName";
		
		Trace.trEntry(Trace.CONFIG, this, m);
		
		// Upper-casing with Locale.ENGLISH keeps the result independent of the default locale,
		// where letters such as i can map differently; a null name throws NullPointerException.
		this.serverName = name.trim().toUpperCase(Locale.ENGLISH);
		
		Trace.trExit(Trace.CONFIG, this, m, "Set server name to: "+ this.serverName );
	}
	
	/**
	 * Get method
	 */
	public String getAdminName()
	{
		String m = "getAdminName";
	
		Trace.trEntry(Trace.CONFIG, this, m);
		
		Trace.trExit(Trace.CONFIG, this, m, "Returning: "+ adminName );

		return adminName;
	}
	
	/**
	 * Set method
	 * @param name
	 */
	public void setAdminName( String name )
	{
		String m = "setAdminName";
		
		Trace.trEntry(Trace.CONFIG, this, m);

		this.adminName = name.trim().toUpperCase(Locale.ENGLISH);
		
		Trace.trExit(Trace.CONFIG, this, m, "Set admin name to: "+ this.adminName );
	}
	
	/**
	 * Set method
	 * @param password
	 */
	public void setAdminPassword( String password )
	{
		String m = "setAdminPassword";

		Trace.trEntry(Trace.CONFIG, this, m);

		// The encryption is keyed on adminName, so setAdminName must come first; the encrypted
		// form is what REGISTER ADMIN writes as ENCPASSWORD.
		adminPassword = EncryptPW.encrypt( adminName, password );

		Trace.trExit(Trace.CONFIG, this, m);
	}
	
	/**
	 * Get install location of TSM server.
	 * @throws RemoteAccessAuthException 
	 */
	private void getInstallPath() throws RemoteAccessAuthException
	{
		String m = "getInstallPath";

		RemoteAccess userRA = sdb.getUserRA();

		try
		{
			this.fileSep = userRA.getOS().getSeparator();
			OSResourceType osrt = userRA.getOS().getOSResourceType();
			Trace.trPrintf(Trace.CONFIG, this, m, "OS Type: " +osrt.toString());

			// Set install directory: windows stores it in the registry
			if ( sdb.isWindows() )
			{
				String key = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\" + "Path"; 
				this.serverBinDir = ((WindowsProtocol) userRA).getRegistryKeyString( key );
				isWindows = true;
			}
			else
			{		
				isWindows = false;
				serverBinDir = sdb.getServerBinDir();
			}
			
		}
		catch (ConnectException ce)
		{
			String msg = "Error connecting to host";
			Trace.trPrintf(Trace.CONFIG, this, m, msg );
			
			RemoteAccessAuthException re = new RemoteAccessAuthException(msg); 
			re.fillInStackTrace();
			throw re;
		}
}
	
	/**
	 * Quotes a value as a single word for a POSIX shell.
	 */
	private static String shellQuote(String s)
	{
		// Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen), e.g. it's becomes 'it'\''s', so the shell expands nothing inside.
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	protected void setInstanceDir(String iDir)  {
		
		String m = "setInstanceDir";
		
		Trace.trEntry(Trace.CONFIG, this, m);
		
		// A null argument keeps the previous directory.
		if (iDir != null) {
			instanceDir = new String(iDir.trim());
		}
		Trace.trExit(Trace.CONFIG, this, m);
		
	}
	
	/**
	 * Write out runfile commands to runfile
	 */
	private int writeConfigFile()
	{
		String m = "writeConfigFile";
		String dir = "";
		BufferedWriter writer = null;
		int rc = 0;
		RemoteAccess userRA = sdb.getUserRA();
		
		Trace.trEntry(Trace.CONFIG, this, m);
		
		// Set CWD in order to open runfile
		try
		{
			Trace.trPrintf(Trace.CONFIG, this, m, "Setting current directory to " + instanceDir);
			// The runfile is opened by its bare name below, so the working directory must be the
			// instance directory; any failure yields RC_NO_CONNECTION and skips writing.
			userRA.setCurrentDirectory(instanceDir);
		}
		catch (Exception ce)
		{
			Trace.trFFDC(Trace.CONFIG, this, m, ce);
			rc = RC_NO_CONNECTION;
		}

		if ( rc == 0 )
		{
			try 
			{
				dir = instanceDir + File.separator;
				Trace.trPrintf(Trace.CONFIG, this, m, "Opening runfile " + dir + RUNFILE_FILE);
				
				writer = new BufferedWriter( userRA.getFileWriter( RUNFILE_FILE, false ) );
				
				// Write "set server" command
				if ( this.serverName != null )
				{
					writer.write("SET SERVERNAME " + serverName );
					writer.newLine();
				}
				
				// Write register and grant
				if ( this.adminName != null && this.adminPassword != null )
				{
					writer.write("REGISTER ADMIN " + adminName +" ENCPASSWORD=" + adminPassword + " SESSIONSECURITY=TRANSITIONAL");
					writer.newLine();
					
					writer.write("GRANT AUTH " + adminName +" CL=SYS");
					writer.newLine();
				}
				
				
				writer.flush();
				// Closed before the existence check; the second close in finally then has no
				// effect on an already closed BufferedWriter.
				writer.close();
				
				Trace.trPrintf(Trace.CONFIG, this, m, "Closed runfile "+ dir + RUNFILE_FILE );
				
				// Make sure runfile is readable/writeable/executable 
				Trace.trPrintf(Trace.CONFIG, this, m, "Setting permissions for runfile " + dir + RUNFILE_FILE);
				
				File file = new File( dir + RUNFILE_FILE );
				if ( userRA.exists( dir + RUNFILE_FILE ) )
				{
					if ( !isWindows )
					{
					
						// The runfile holds a credential, so only the owner keeps access, and the
						// instance user is made the owner so dsmserv can read it.
						file.setWritable (false, false);
						// Passing false with ownerOnly=false clears each bit for everyone, then
						// true with ownerOnly=true sets it back for the owner only, leaving rwx
						// for the owner alone.
						file.setReadable (false, false);
						file.setExecutable (false, false);
						file.setWritable (true, true);
						file.setReadable (true, true);
						file.setExecutable (true, true);
						sdb.checkCmd(new String[] { "chown", userid, dir + RUNFILE_FILE }, true);
					}
				}
				else
				{
					Trace.trPrintf(Trace.CONFIG, this, m, "Runfile " + dir + RUNFILE_FILE + " does not exist." );
					// A runfile that cannot be found after writing is reported as an I/O error.
					rc = RC_IO_ERROR;
				}
			} 
			catch (IOException ioe)
			{
				Trace.trFFDC(Trace.CONFIG, this, m, ioe);
				rc = RC_IO_ERROR;
			}			
			finally
			{
				if ( writer != null ) try { writer.close(); } catch (IOException cioe) {}
			}
		
		}
		Trace.trExit(Trace.CONFIG, this, m,"rc " + rc);

		return rc;

	}
	
	
	/**
	 * Kick off a new thread to run the dsmserv runfile.In, setting up the
	 * server.
	 * 
	 * @param sn
	 */
	public void doConfig(StatusNotifier sn, CharsetDecoder decoder)
	{
		String m = "doConfig";
		String cmd = null;

		Trace.trEntry(Trace.CONFIG, this, m);

		// Write out the runfile to run
		if ( this.writeConfigFile() == 0 )
		{
			// Create the cmd 
			Trace.trPrintf(Trace.CONFIG, this, m, "Spawning thread to do the config");
			if ( isWindows )
			{
				// The bare runfile name is resolved in the instance directory, which ConfigThread
				// passes as the working directory.
				cmd = "cmd /c \"" + serverBinDir + "\\" + "dsmserv" + "\" -k " + ServerDB.getInstance().getInstanceName() +" runfile "+ RUNFILE_FILE;
			}
			else
			{
				// With instanceDir /inst and bin /bin the result is cd '/inst'; ... '/bin'/dsmserv
				// runfile, followed by '/inst/Runfile.In'. The whole string is then quoted again
				// for su -c, so it runs in the instance user's login shell.
				cmd = String.format(RUNFILE_CMD_UNIX, shellQuote(instanceDir), shellQuote(serverBinDir));

				cmd = "su - " + shellQuote(userid) + " -c  " + shellQuote(cmd + shellQuote(instanceDir + File.separator + RUNFILE_FILE));
			}

			// Issue command on different thread.
			new ConfigThread( this, cmd, sn, decoder ).start();
			Trace.trPrintf(Trace.CONFIG, this, m, "Config thread started");
		}
		else 
		{
			// Notify caller that config failed.
			sn.signalEvent( "configDone", -1, "Failed to write Runfile.In");
		}
		
		Trace.trExit(Trace.CONFIG, this, m);

	}
    
    /*
     * Change ownership for all the files in the instance directory.
     */
    public void changeOwnership(String _instanceDir) {
		String m = "changeOwnership";
		String cmd = "";
		int rc = 0;
		Trace.trEntry(Trace.CONFIG, this, m);

    	// On Windows nothing is done.
    	if ( !isWindows)
    	{
    		String dir = _instanceDir + File.separator;
    		
   			// Make sure files are owned by instance owner.
			// Get list of ALL the files in the instance directory.
			File f = new File(_instanceDir);
			String[] pathnames = f.list();
			// File.list returns null when the path is not a readable directory, which is treated
			// as an empty directory.
			if ( pathnames == null ) pathnames = new String[0];
			
			for (String pathname : pathnames ) 
			{
		    	// The test matches a substring, so any name containing TSM.PWD is skipped too.
		    	if( !pathname.contains("TSM.PWD") )//not change owership for TSM.PWD
		    	{
				cmd = "chown "+ shellQuote(userid) + " " + shellQuote(dir + pathname);
				Trace.trPrintf(Trace.CONFIG, this, m, "Running command: " + cmd);
				// The return code is only traced; a failed chown does not stop the loop.
				rc = sdb.checkCmd(cmd);
				Trace.trPrintf(Trace.CONFIG, this, m, "RC: " + rc);
				}
			}
		}
		
		Trace.trExit(Trace.CONFIG, this, m);
			
    }
	
	/*
     * Start the server in the background.
     */
	public void startServerInBackground()
	{
		String m = "startServerInBackground";
		// A null bin directory puts the literal word null in place of the path.
		String START_CMD_UNIX =  (serverBinDir == null ? "null" : shellQuote(serverBinDir)) + "/dsmserv -q &";
		String START_FILE_UNIX = "StArTSeRvEr";
		BufferedWriter writer = null;
		RemoteAccess userRA = sdb.getUserRA();
		ProgramOutput po = null;
		String dir = instanceDir + File.separator;
        String cdCmd = "cd " + shellQuote(this.instanceDir);

		Trace.trEntry(Trace.CONFIG, this, m, "RA: " + userRA );
		String startCMD = null;
		
		if (isWindows)
		{
			ServerDB.getInstance().startWindowsService();
		}
		else
		{
			try
			{
				// A session is opened only if one is not already active on this connection.
				if ( !userRA.inSession() )
				{
					userRA.beginSession();
				}

	        	Trace.trPrintf(Trace.CONFIG, this, m,   "Setting current directory to " + this.instanceDir); 
	        	userRA.setCurrentDirectory(this.instanceDir);

	        	// The script holds two lines: change to the instance directory, then start dsmserv
	        	// in quiet mode with a trailing & so it runs in the background.
	        	writer = new BufferedWriter( userRA.getFileWriter( START_FILE_UNIX,false ) );
	        	writer.write(cdCmd); 
				writer.newLine();
	    		writer.write(START_CMD_UNIX);
	    		writer.newLine();

	    		writer.flush();
	    		writer.close();
        
	    		// Make sure file is executable
	    		userRA.chmod(START_FILE_UNIX, "755");
	    		
	    		Trace.trPrintf(Trace.CONFIG, this, m, "Starting new server in background");
        		
			
        		// The script runs as the instance user after sourcing the profile, with stdout and
        		// stderr sent to StArTSeRvEr.OuT in the instance directory.
        		startCMD = ". ~/sqllib/db2profile; " +
        		cdCmd + "; " +
        		shellQuote(dir + START_FILE_UNIX) + " > " + shellQuote(dir + START_FILE_UNIX 
            + ".OuT") + " 2>&1";

        		startCMD = "su - " + shellQuote(userid) + " -c  " + shellQuote(startCMD);

        		Trace.trPrintf(Trace.CONFIG, this, m,   "Running command: " + startCMD);

        		po = userRA.run(startCMD);
        		
        		int rc = po.getReturnCode();
        		Trace.trPrintf(Trace.CONFIG, this, m,   "rc: " + rc);
        		
        		// A nonzero code is only traced; nothing reports it back to the caller.
        		if ( rc != 0 )
        		{
        			Trace.trPrintf(Trace.CONFIG, this, m,   "stderr: " + po.getStderr());
        		}
			
			}
			catch (Exception e)
			{
           Trace.trFFDC(Trace.CONFIG, this, m, e);
			}
			finally
			{
				if ( writer != null ) try { writer.close(); } catch (IOException cioe) {}
			}
		}
			
		Trace.trExit(Trace.CONFIG, this, m );
	}

    /**
     * An inner class, so it reads the enclosing config's instanceDir, isWindows, fileSep and sdb
     * and calls its changeOwnership and startServerInBackground.
     */
    private class ConfigThread extends Thread
    {
		String configCmd;
		CharsetDecoder decoder;
		StatusNotifier sn;
		
		RemoteAccess userRA;
		RemoteAccess monitorRA;
		/**
		 * @param configCmd
		 */
		public ConfigThread( ServerConfig sc, String configCmd, StatusNotifier sn, CharsetDecoder decoder )
		{
			
			String m = "Constructor";
			
			this.configCmd = configCmd;
			this.sn = sn;
			this.decoder = decoder;
			
			Trace.trEntry(Trace.CONFIG, this, m);
			
			Trace.trExit(Trace.CONFIG, this, m );
		}
	
	    
	    @Override
	    public void run()
		{
			String m = "run";
			ProcessMonitor monitor = null;
			ProgramOutput po = null;
			
			int configStatus = 0;
						
			Trace.trEntry(Trace.CONFIG, this, m);
			
			// The relative output name lands in the working directory, which both connections set
			// to instanceDir below, matching the path handed to the monitor.
			configCmd += " >" + RUNFILE_OUT + " 2>&1";
            
      Trace.trPrintf(Trace.CONFIG, this, m,   "Issuing cmd: " + this.configCmd);
	
      try 
			{
        /*
              * One connection runs the config while a second one monitors
              * the Runfile.Out file.
              */
             userRA = sdb.makeUserConnection();
             if (userRA == null) {
                 configStatus = 499;
                 Trace.trPrintf(Trace.CONFIG, this, m,
                         "Failed to create user session");
                 // The catch below sets configStatus to 404, so a failed connection is reported as
                 // 404 rather than 499.
                 throw new ConnectException("Failed to create user session");
             } else {
                 // Set working directory to the instance directory
                 userRA.setCurrentDirectory(instanceDir);
             }

             monitorRA = sdb.makeUserConnection();
             if (monitorRA == null) {
                 configStatus = 499;
                 Trace.trPrintf(Trace.CONFIG, this, m,
                         "Failed to create monitor session");
                 throw new ConnectException("Failed to create monitor session");
             } else {
                 // Set working directory to the instance directory
                 monitorRA.setCurrentDirectory(instanceDir);
             }

             // Remove any leftover Runfile.Out from a previous run
             userRA.rm(RUNFILE_OUT, false, true);

             // Start another thread to monitor output of Runfile.out file.
             monitor = new ProcessMonitor(monitorRA, instanceDir + fileSep
                     + RUNFILE_OUT, sn, decoder);
             monitor.start();

             if (isWindows) {
                 po = ((WindowsProtocol) userRA).run(this.configCmd,
                         instanceDir, RUNFILE_TIMEOUT, false, false);
             } else {
                 // The call blocks until the command ends or RUNFILE_TIMEOUT passes.
                 po = userRA.run(this.configCmd, RUNFILE_TIMEOUT);

             }

             sdb.Trace("Stdout: " + po.getStdout());
             sdb.Trace("Stderr: " + po.getStderr());
             sdb.Trace("RC: " + po.getReturnCode());
             sdb.Trace("cmd: " + po.getCommandLine());

             int rc = po.getReturnCode();
             Trace.trPrintf(Trace.CONFIG, this, m,
                     "rc from config: " + rc);

             if (rc != 0) {
                 Trace.trPrintf(Trace.CONFIG, this, m,
                         "Config stdout: " + po.getStdout());
                 Trace.trPrintf(Trace.CONFIG, this, m,
                         "Config stderr: " + po.getStderr());

                 // A nonzero exit from the config command is reported as 499.
                 configStatus = 499;
             }
			}
        catch (Exception ce)
        {
            Trace.trFFDC(Trace.CONFIG, this, m, ce);
            configStatus = 404;
        }

        if ( monitor != null )
        {
            // Cancelled once the run has returned or failed, whatever the outcome.
            monitor.cancel();
        }

			// Clean up afterwards
			try { userRA.rm(RUNFILE_FILE,false,true); } catch (Exception e) {}
		
			/*
			 * Update the file ownership and start the server if the config succeeded.
      */
      changeOwnership( instanceDir);
      
      // Start server in the background
	    if ( configStatus == 0 )
	    {
	      startServerInBackground();
	    }

			
			// Both sessions are ended before the notifier is called, so "configDone" is the last
			// step.
			if (userRA != null) userRA.endSession();
			userRA = null;
 
			if (monitorRA != null) monitorRA.endSession();
			monitorRA = null;

			// Notify caller that config is done.
			if ( sn != null )
			{
				// The status sent is 0 on success, 499 when the command exits nonzero and 404 when
				// an exception was caught.
				sn.signalEvent( "configDone", configStatus);			
			}
			
			Trace.trExit(Trace.CONFIG, this, m );
	    }
    }

    
}
