package com.syrerio.dsm.ServerConfig;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.ibm.tivoli.remoteaccess.WindowsService;
import com.syrerio.dsm.ServerConfig.util.Trace;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;

// This part of the ServerDB class builds the Windows service for the database instance,
// dispatches parsed command output, and runs the format, secondary node setup,
// generic command and cluster setup work on worker threads.
public class ServerDB implements ServerConfigConstants, OutputParser
{
	////////////////////////////////////////////////////////////
	// CLASS ATTRIBUTES
	////////////////////////////////////////////////////////////

	public String instance = null;
	private String userid = null;
	private byte[] password = null;
	private String serverBinDir = null;
	private String instanceDir = null;
	private boolean isWindows;
	private boolean isWindowsCluster = false;
	private char fileSep;
	private String dbFileFilename = null;
	private boolean isUpgrade = false;
	public String cluster_summary = null;
	public String cluster_summary1 = null;

	////////////////////////////////////////////////////////////
	// createWindowsService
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
					cmd1 = cmd1 + "\" start= demand obj= " + svcUser;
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
						// code.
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
						// Both branches wait at most one hour: 3600000 ms equals 60 * 60 * 1000.
						po = ( (WindowsProtocol) myRA ).run( formatCmd, null, 3600000, false, false );
					}
					else
					{
						po = myRA.run( formatCmd, ( 60 * 60 * 1000 ) );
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
						for( String s2 : envVars.keySet() )
						{
							wp.setEnv( s2, envVars.get( s2 ) );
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

	private class WinClusterSetupThread extends Thread
	{
		private StatusNotifier sn = null;

		public WinClusterSetupThread( StatusNotifier sn )
		{
			this.sn = sn;
		}

		public void run()
		{
			Trace( "Entry" );
			int rc = doWindowsClusterConfig( sn, true );
			// A successful cluster config starts the tsm resource; any nonzero rc removes the tsm
			// and db2 resources instead.
			if( rc == 0 )
			{
				Trace( "Cluster config worked. Starting tsm resource" );
				startWindowsTsmResource();
			}
			else
			{
				Trace( "Cluster config failed. Cleanup up tsm/db2 resources" );
				doWinClusterCleanup();
			}
			Trace( "Exit" );
		}

	}

}
