package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.LocalUNIXProtocol;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.UNIXProtocol;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;

public class ServerDB implements ServerConfigConstants, OutputParser
{
	public String instance = null; // Server instance name
	private int upgPlatform = - 1; // Upgrade tool platform index
	public String hostname; 		// Host name of this server
	private String serverBinDir = null;			// The directory where dsmserv.exe is installed (only on Windows)
	private String serverTsmDir = null;			// The TSM installation directory (non-Windows)
	private String winInstanceKey = null;		// The registry key for the DB2 instance (only on Windows)
	private String instanceDir = null;			// The directory where the instance is located on the server
	private OptionsFile optFile = null;			// The server options file object
	private OptionsFile upgradeOptFile = null;	// The options file parsed during an upgrade
	private boolean isWindows; 					// The remote platform
	private char fileSep;						//Remote file separator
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
}
