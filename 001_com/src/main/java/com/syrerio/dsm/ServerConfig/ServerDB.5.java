package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ServerDB implements ServerConfigConstants, OutputParser
{
	public String instance = null;
	private String userid = null;
	private byte[] password = null;
	private String adminId = null;
	private byte[] adminPw = null;
	private String upgTgtId = null;
	private byte[] upgTgtPw = null;
	public String upgTgtHost = null;
	public String hostname;
	private boolean isRemote = false;
	private RemoteAccess _rootRA = null;
	private RemoteAccess _upgradeRootRA = null;
	private RemoteAccess _userRA = null;
	private String[] dbDirs = null;
	private String activeLogDir = null;
	private String archLogDir = null;
	private String mirrorLogDir = null;
	private String archFailDir = null;
	private String serverTsmDir = null;
	private String winInstanceKey = null;
	private String dbFileSystems = null;
	private String activeLogFileSystem = null;
	private String archLogFileSystem = null;
	private String mirrorLogFileSystem = null;
	private String instanceDir = null;
	private boolean isWindows;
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
						File _file = new File (db2InstProfDir + File.separator + _instance + "dsm.opt");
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
	
}
