package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.FileInfo;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
* Tivoli Storage Manager Server Instance Database
*/
public class ServerDB implements ServerConfigConstants, OutputParser {
	
	public String instance;
	private String userid;
	private byte[] password;
	private String homeDir;
	private String serverBinDir;
	private String serverTsmDir;
	private String instanceDir;
	private OptionsFile optFile;
	private ServerConfig serverConfig;
	private int platform = -1;
	private boolean isWindows;
	private boolean isSecondaryNode;

	private ArrayList<String> formatOutput = null;
	
	/**
	 * Start a process to insert Media from the specified manifest
	 * file into the DB
	 * 
	 * The sn status notifier will be passed a message to look
	 * for when completion occurs
	 * @param sn
	 * @param manifest manifest file
	 * @return nonzero RC if a problem occurs
	 */
	public int insertMedia(StatusNotifier sn, String manifest) {
		String method="insertMedia";
		int rc = 0;
		String insertCmd = null;
		RemoteAccess ra = getUserRA();
		HashMap<String, String> env = new HashMap<String,String>();
		Trace.trEntry(Trace.CONFIG, this, method);
		try {
			Trace.trPrintf(Trace.CONFIG, this, method, "Starting thread for media insertion"); 
			if(isWindows) {
				insertCmd="\"" + serverBinDir + "\\dsmserv\" -k " +
					this.instance + " INSERTDB";
				env.put("DB2INSTANCE", this.instance);
			} else {
				insertCmd = ". ~/sqllib/db2profile; " +
					String.format("%s/server/bin/dsmserv INSERTDB ", serverTsmDir);
			}
			insertCmd = insertCmd + " MANIFEST=\\\"" + manifest + "\\\"";

			CharsetDecoder decoder = (optFile ==  null ? null : optFile.getLanguageDecoder());
			new GenericThread(sn, ra, insertCmd, instanceDir, "InsertDB.Out", "insertDbDone", this, decoder, env).start();
			Trace.trPrintf(Trace.CONFIG, this, method, "Insertion thread started");
		}
		catch (Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received"); 
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 10;
		}
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	public String[] getFormatOutput() {
		String[] s = null;
		if ( formatOutput == null) {
			s = new String[0];
		}
		else {
			int arrSize = formatOutput.size();
			String[] x = new String[arrSize];
			s = formatOutput.toArray(x);
		}
		return s;
	}
	
	
	
	
	/**Convenience wrapper to validateDirectory that sets createDir=false */
	private int validateDirectory(String dir, long minSizeGB, boolean mustBeEmpty,
			DirectoryType dirType) {
		return validateDirectory(dir, minSizeGB, mustBeEmpty, dirType, false);
	}
	
	/**
	 * Validate the specified directory:
	 * 1: if it exists:
	 *    - Ensure accessible by instance user
	 *    - Ensure minimum size
	 *    - Ensure that it is empty if required
	 * 2: if it doesn't exist, and createDir=false
	 *    - return failure
	 *    
	 * @param dir Directory to check
	 * @param minSizeGB Minimum size, in GB
	 * @param mustBeEmpty Whether the directory be already empty
	 * @param dirType Directory type
	 * @return non-zero if any problems occur
	 */
	private int validateDirectory(String dir, long minSizeGB, boolean mustBeEmpty,
			DirectoryType dirType, boolean createDir) {
		String method="validateDirectory";
		int rc = 0;
		RemoteAccess userRA = getUserRA();
		Trace.trEntry(Trace.CONFIG, this, method, "Validating dir: " + dir);
		Trace.trEntry(Trace.CONFIG, this, method, "MinSize: " + minSizeGB + "G, must be empty: " + mustBeEmpty);
		dir = dir.trim();
		try {
			try {
				if(!userRA.exists(dir)) {
					switch(dirType) {
					case SERVERINSTDIR:
						if(createDir)
							userRA.mkDirs(dir);
						break;
					default:
					}
				}
			} catch (FileNotFoundException e) {
				Trace.trPrintf(Trace.CONFIG, this, method, "FNF exception trying to create directory " + dir + " of type " + dirType.toString() + ".");
				Trace.trPrintf(Trace.CONFIG, this, method, "FNF exception text: " + e.getMessage());
			} catch (IOException e) {
				Trace.trPrintf(Trace.CONFIG, this, method, "IO exception trying to create directory " + dir + " of type " + dirType.toString() + ".");
				Trace.trPrintf(Trace.CONFIG, this, method, "IO exception text: " + e.getMessage());		    	
			}

			if(userRA.exists(dir)) {
				if(platform != 5 && dir.startsWith(serverTsmDir)) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Dir cannot start with " + serverTsmDir);
					rc = 207;
				}

				//see if the user can create a dir there, then delete it
				Trace.trPrintf(Trace.CONFIG, this, method, "Dir exists, checking writability");
				try {
					String newDir = userRA.mkRandomDirectory(dir);
					userRA.rm(newDir, true, true);
					Trace.trPrintf(Trace.CONFIG, this, method, "Dir " + newDir + " was created and deleted");
				} catch( FileNotFoundException fnfe) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Directory " + dir + " appears to not be a directory");
					rc = 202;
				} catch(IOException ioe) {
					//Problem is not exactly documented
					Trace.trPrintf(Trace.CONFIG, this, method, "Exception - assuming insufficient auth");
					Trace.trFFDC(Trace.CONFIG, this, method, ioe);
					rc = 101;
				}

				//See if empty, if required
				if(rc == 0 && mustBeEmpty) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Checking if dir is empty");
					try {
						FileInfo fi[] = userRA.listFiles(dir);
						if(fi != null) {
							for(int j = 0;j < fi.length; j++) {
								String fn = fi[j].getFilename();
								if(!(fn.equals(".") || fn.equals("..")
										|| fn.equals("lost+found") 
										|| fn.equalsIgnoreCase("$Recycle.Bin")))
									rc = 201;
							}
						}
						if(rc == 201)
							Trace.trPrintf(Trace.CONFIG, this, method, "Directory is not empty");
					} catch (FileNotFoundException e) {
						Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
						Trace.trFFDC(Trace.CONFIG, this, method, e);
						rc = 209;
					} 
				}

				if(rc == 0 && dirType == DirectoryType.SERVERINSTDIR) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Checking if dir is in use by another instance");
					try {
						FileInfo fi[] = userRA.listFiles(dir);
						if(fi != null) {
							for(int j = 0;j < fi.length; j++) {
								String fn = fi[j].getFilename();
								// type 2: directory
								if(fn.equalsIgnoreCase(instance) && fi[j].getFileType() == 2)
									rc = 701;
							}
							//on a failover node the instance must already be present
							if(rc == 0 && this.isSecondaryNode)
								rc = 703;
						}

					} catch (FileNotFoundException e) {
						Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
						Trace.trFFDC(Trace.CONFIG, this, method, e);
						rc = 209;
					} 
					if(rc == 701 && this.isSecondaryNode){
						Trace.trPrintf(Trace.CONFIG, this, method, "Found server instance");
						//reset rc. not an error on failovers
						rc = 0;
					}
				}

				//check free space on the target filesystem
				if(rc == 0 && minSizeGB > 0) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Checking free space");
					long freeSpace = userRA.getFreeSpace(dir); //in KB
					Trace.trPrintf(Trace.CONFIG, this, method, "Free space (KB): " + freeSpace);
					if(freeSpace < (minSizeGB*1048576))
						rc = 203;
				}
				if (WinClusterInfo.getInstance() != null) {
					WinClusterInfo wci = WinClusterInfo.getInstance();
					if (!wci.isValidSharedPath(dir)) 
				         rc = 717;
				}
			}
			else
				rc = 202;
		} catch (Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			rc = 100;
		}
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	/** 
	 * Test if AutoStart is supported on this platform and configuration
	 * @return true if AutoStart is supported
	 */
	public boolean isAutoStartSupported() {
		String method="isAutoStartSupported";
		boolean result = false;
		Trace.trEntry(Trace.CONFIG, this, method);
		if(this.platform == 1 || this.platform == 2)
			result = true;
		Trace.trExit(Trace.CONFIG, this, method, "result: " + result);
		return result;
	}

	/** 
	 * Set/reset autostart
	 */
	public void setAutoStart(boolean start) {
		String method="setAutoStart";
		AutoStarter as = null;
		boolean worked = false;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, method, "start: " + start);
		Trace.trPrintf(Trace.CONFIG, this, method, "Creating new AutoStarter");
		if(platform == 1)
			as = new AixAutoStarter(userid, instanceDir, localrootRA);
		else if(platform == 2)
			as = new LinuxAutoStarter(userid, instanceDir, localrootRA);
		if(as != null) {
			Trace.trPrintf(Trace.CONFIG, this, method, "AutoStarter created");
			if(start) {
				worked = as.add();
			}
			else 
				as.remove();
		}
		else
			Trace.trPrintf(Trace.CONFIG, this, method, "AutoStarter not created");
		if(!worked && start) {
			Trace.trFFDC(Trace.CONFIG, this, method, "AutoStart was requested but inittab was not updated");
			if(as != null)
				Trace.trFFDC(Trace.CONFIG, this, method, as.getErrorString());
		}
		Trace.trExit(Trace.CONFIG, this, method);
	}
	/** 
	 * Standard getter
	 * @return the ServerConfig
	 */
	public ServerConfig getServerConfig() {
		String method="getServerConfig";
		Trace.trEntry(Trace.CONFIG, this, method);
		if(serverConfig == null) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Creating new ServerConfig");
			try { 
				serverConfig = new ServerConfig(instanceDir);
			} catch(Exception e) {
				Trace.trFFDC(Trace.CONFIG, this, method, e);
				serverConfig = null;
			}
		}
		Trace.trExit(Trace.CONFIG, this, method);
		return serverConfig;
	}

	/**
	 * Set home directory for the userid, by querying 
	 * the OS files 
	 * @return tsm RC
	 **/
	private int setHomeDirectoryUnix() {
		String method="setHomeDirectoryUnix";
		int rc = 0;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, method);
		try {
			if(platform == 1) {
				String cmd = "LC_ALL=C lsuser -a home " + userid;
				Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				homeDir = po.getStdout(); //user:  home=XXX
				Trace.trPrintf(Trace.CONFIG, this, method, "Output from cmd: " + homeDir);
				homeDir = homeDir.substring(homeDir.indexOf('=')+1).trim();
			}
			else if(platform == 3 || platform == 4) {
				String cmd = "LC_ALL=C logins -xol " + userid + " 2>&1 | cut -d: -f6";
				Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				homeDir = po.getStdout().trim();
			}
			else if(platform == 2) {
				String cmd = "LC_ALL=C " + String.format("%s/server/bin/dsmfngr", serverTsmDir) + " " + userid;
				Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
				ProgramOutput po = localrootRA.run(cmd);
				homeDir = po.getStdout().trim();
			}
			else
				rc = 6;

			if(rc == 0)
				rc = validateDirectory(homeDir, 0, false /*mustBeEmpty*/,DirectoryType.HOMEDIR);

			if(rc == 0)
				instance = userid;
		} catch(Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception received");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			homeDir = null;
			rc = 10;
		}
		Trace.trPrintf(Trace.CONFIG, this, method, "homeDir: " + homeDir);
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}


	/**Validate the manifest file and be sure the volumes are accessible to the instance 
	 * user. Place any volumes in error into badFiles */
	public int validateManifest(String manifest ,ArrayList<String> badFiles) {
		String method="validateManifest";
		int rc = 0;
		String[] fileList = null;
		RemoteAccess userRA = getUserRA();
		boolean manifestExists = false;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, method, "manifest: " + manifest);

		//Validate that the file exists
		try {
			manifestExists = userRA.exists(manifest);
		} catch(Exception e) {
			Trace.trPrintf(Trace.CONFIG, this, method, "Exception testing existence of manifest");
			Trace.trFFDC(Trace.CONFIG, this, method, e);
		}
		if(manifestExists) {
			if(badFiles != null) {
				//read file and get volumes
				String files = null;
				// open file and read and parse until we find a complete record
				try (BufferedReader reader = new BufferedReader(new FileReader(manifest))) {
					//one record is -
					//VOLUMENAMES001=/opt/tsm/insttest/tsmdb003,/opt/tsm/insttest/tsmdb004
					for(String line = reader.readLine(); line != null && files == null; line = reader.readLine()) {
						if(line.startsWith("VOLUMENAMES00")) {
							int idx = line.indexOf("=");
							if(idx > 0)
								files = line.substring(idx+1);
						}
					}
				} catch(Exception e) {
					Trace.trPrintf(Trace.CONFIG, this, method, "Error reading manifest file");
					Trace.trFFDC(Trace.CONFIG, this, method, e);
					rc = 407;
				}

				//populate output array
				if(files != null) {
					String uid = getInstanceUID();
					fileList = files.split(",");
					for(int i = 0; i < fileList.length; i++) {
						Trace.trPrintf(Trace.CONFIG, this, method, "Changing owner of " + fileList[i] + " to " + uid);
						int rc1 = 0;
						try {
							String cmd = "chown "+ uid + " " + shellQuote(fileList[i]) + " 2>&1";
							Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
							ProgramOutput po = localrootRA.run(cmd);
							rc1 = po.getReturnCode();
							Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc1);
							if(rc1 != 0) {
								Trace.trPrintf(Trace.CONFIG, this, method, "msgs: " + po.getStdout() );
								rc1 = -1;
							} else {
								// the volume must also be reachable by the instance user
								if(!userRA.exists(fileList[i])) {
									Trace.trPrintf(Trace.CONFIG, this, method, "One or more path elements not accessible by the instance userid");
									rc1 = -1;
								}
							}
						} catch(Exception e) {
							Trace.trFFDC(Trace.CONFIG, this, method, e);
						}
						if(rc1 != 0 ) {
							rc = 407;
							badFiles.add(fileList[i] );
						}
					}
				} else {
					Trace.trPrintf(Trace.CONFIG, this, method, "No volumes found in manifest file");
					rc = 407;
				}
			}
		} else {
			Trace.trPrintf(Trace.CONFIG, this, method, "Could not open manifest file");
			rc = 407;
		}
		Trace.trExit(Trace.CONFIG, this, method, "rc " + rc);
		return rc;
	}

	/** Wrap a value in single quotes so the shell passes it as one literal argument */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * retrieves the registry key from HKEY_LOCAL_MACHINE for the
	 * input parameter key and value
	 * 
	 * 1) Try to use rxa api - getRegistryKeyString() 
	 * 2) If you get exception - ConnectException:CTGRI0012E, do this:
	 *    When running the REG command on a remote Windows machine, 
	 *    the shell executing the command must have registry monikers pointing to a remote registry.
	 *    To create a moniker to a registry on a remote computer with a Component Object Model (COM) 
	 *    application, specify the computer name on which the registry resides.
	 * @param key - Registry Sub Key
	 * @param value - value under key for which the data is to be retrieved
	 * @param hostName - hostname for which the registry k-v pair is to be queried
	 * @param keepWS - not used
	 * @return result.
	 */    
	public String getRegistryKey(WindowsProtocol wp, String key, String value, String hostName, boolean keepWS) {   	
		String cmd = null;
		String method="getRegistryKey";
		String result = null;
		Trace.trEntry(Trace.CONFIG, this, method, "For hostName: " + hostName);
		Trace.trEntry(Trace.CONFIG, this, method, "key: " + key + ", value: " + value);
		if(hostName == null || hostName.equals("localhost") || hostName.equals("127.0.0.1")){
			try {
				Trace.trPrintf(Trace.CONFIG, this, method, "Issing rxa function to get value");
				result = wp.getRegistryKeyString(key+"\\"+value);
			}catch(ConnectException ce) {
				if(!ce.getMessage().startsWith("CTGRI0012E")) {
					Trace.trFFDC(Trace.CONFIG, this, method, ce);
				}
			}
		}

		//result might be null because hostName is a remote system, or
		//because function threw exception
		if(result == null) {
			if (hostName == null || hostName.equals("localhost") || hostName.equals("127.0.0.1"))
				cmd = "REG QUERY HKLM\\"  + key + " /v " + value;
			else
				cmd = "REG QUERY \\\\"+ hostName + "\\HKLM\\"  +key + " /v " + value;
			int val = 1;
			for(int m = 0; m <= 2 && val != 0; m++) {
				try {
					Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
					ProgramOutput po = wp.run(cmd);
					int rc = po.getReturnCode();
					val = rc;
					Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);
					if(rc == 0) {
						String[] out = po.getStdout().split("\n");
						for(int i=0; i < out.length; i++){
							if(out[i].trim().length() > 0 && out[i].trim().startsWith(value)) {
								String[] tokens = out[i].split("\\s+");
								for(int j=0; j < tokens.length; j++) {
									if(tokens[j].equals("REG_SZ")) {
										for(int k=j+1;k<tokens.length;k++){
											if(k==j+1)
												result = tokens[k];
											else
												result = result + tokens[k];
										}
										Trace.trPrintf(Trace.CONFIG, this, method, "From parsing, result: "+result);
									}
								}
							}
						}
					}
					else {
						Trace.trPrintf(Trace.CONFIG, this, method, "cmd stderr: " + po.getStderr() );
					}
				} catch(Exception e) {
					Trace.trFFDC(Trace.CONFIG, this, method, e);
				}
			}
		}
		Trace.trExit(Trace.CONFIG, this, method, "result: " + result);
		return result;
	}


	public Boolean addRegistryKey(WindowsProtocol wp,String key, String valueName, String dataType, String data, String hostName) {
		String method="addRegistryKey";
		String result = null;
		String tmpKey=null;
		String cmd = null;
		Boolean status = false;
		int rc = 0;
		tmpKey = key +" /f ";
		if (valueName != null && dataType != null)
			tmpKey = tmpKey + " /v "+"\"" + valueName +"\"" + " /t "+"\"" + dataType+"\"";
		if (data != null)
			tmpKey = tmpKey + " /d "+"\"" + data+"\"";	
		Trace.trPrintf(Trace.CONFIG, this, method, "Issing rxa function to add reg value");
		Trace.trEntry(Trace.CONFIG, this, method, "key: " + tmpKey);
		if(hostName != null && !(hostName.equals("localhost") || hostName.equals("127.0.0.1")))
			cmd = "REG ADD \\\\" + hostName + "\\HKLM\\" +tmpKey + " ";
		else
			cmd = "REG ADD HKLM\\" + tmpKey + " ";
		try {
			Trace.trPrintf(Trace.CONFIG, this, method, "Issuing cmd: " + cmd);
			ProgramOutput po = wp.run(cmd); 
			rc = po.getReturnCode();
			Trace.trPrintf(Trace.CONFIG, this, method, "rc from cmd: " + rc);
			Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout: " + po.getStdout() );
			Trace.trPrintf(Trace.CONFIG, this, method, "cmd stderr: " + po.getStderr() );
		} 
		catch(Exception e) {
			Trace.trFFDC(Trace.CONFIG, this, method, e);
			
		}
		if(rc == 0)
			status = true;
		return status;
	}

	private int upgradeWindowsDb2Instance( StatusNotifier sn) {

		int rc = 0;
		WindowsProtocol wp = null;
		String cmd = null;
		Trace("Entry");

		sn.signalEvent("db2updateBegin", rc);

		cmd = String.format("%s %s /u:%s,%s", 
				"\"" + serverTsmDir + "\\db2\\bin\\db2iupdt\" ",
				instance, 
				userid,
				new String(password));

		// same command with the password masked, for tracing
		String traceCmd = String.format("%s %s /u:%s,%s", 
				"\"" + serverTsmDir + "\\db2\\bin\\db2iupdt\" ",
				instance, 
				userid,
				"********");

		Trace(" Command: " + traceCmd);

		wp = (WindowsProtocol) getUserRA();

		if (wp != null) {
			Trace("Issuing command " + traceCmd);
			try {
				ProgramOutput po = wp.run(cmd);
				if (po.getReturnCode() != 0) {
					rc = po.getReturnCode();
					Trace("Failed to upgrade db2 instance.");
					Trace("db2mscs may fail");
					Trace(po.getStdout());
					Trace(po.getStderr());
				}
				else
					Trace(" Upgrade worked");
				sn.addMessage(po.getStdout() + "\n");
				sn.addMessage(po.getStderr() + "\n");
			} 
			catch (Exception e) {
				Trace(e);   		
			}
		}
		else {
			Trace("wp was null");
			rc = 499;
		}
		sn.signalEvent("db2updateEnd", rc);
		return rc;
	}

}
