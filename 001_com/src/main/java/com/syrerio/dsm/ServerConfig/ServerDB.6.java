package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.LocalUNIXProtocol;
import com.ibm.tivoli.remoteaccess.LocalWindowsProtocol;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.ProtocolType;
import com.ibm.tivoli.remoteaccess.REXECProtocol;
import com.ibm.tivoli.remoteaccess.RSHProtocol;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.SSHProtocol;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This is the backend counterpart to ServerConfig.  It will establish and maintain the connection to the node onto
 * which the server is being configured.  This class holds all methods necessary to perform all server configuration
 * actions.
 */

public class ServerDB implements ServerConfigConstants, OutputParser
{
	public String instance = null;
	private String userid = null;
	private byte[] password = null;
	private String upgTgtId = null;			// New system id (for upgrade)
	private byte[] upgTgtPw = null;			// New system password (for upgrade)
	public String upgTgtHost = null;			// New system host (for upgrade)
	/**
	 * Set by createUpgradeRootConnection from the detected target OS. It stays -1 until a target
	 * matches.
	 */
	private int upgPlatform = -1;

	public String hostname;

	private String homeDir = null;
	private RemoteAccess _upgradeRootRA = null;
	private RemoteAccess _userRA = null;

	private String serverBinDir = null;
	private String instanceDir = null;
	private OptionsFile optFile = null;
	private OptionsFile upgradeOptFile = null;

	private ServerConfig serverConfig = null;

	// These are the platform types, which should match ServerConfig
	// values.
	private int platform = -1;

	private boolean isWindows;
	
	
	private boolean isSecondaryNode;

	/**
	 * Separator used to build paths on the configured node, not necessarily the local JVM
	 * separator.
	 */
	private char fileSep;

	private ProtocolType[] pt;
	
	
	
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
					sshp.setTimeout(360000);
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
					rshp.setTimeout(360000);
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
					rexecp.setTimeout(360000);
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
       				wp.setTimeout(360000);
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
                result.setTimeout(360000);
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
                    // On Windows the check is checkPrivilegedLogin; elsewhere the remote
                    // connection is asked directly.
                    isPriv = checkPrivilegedLogin();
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
			BufferedReader reader = new BufferedReader(ra.getFileReader(filename));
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

}
