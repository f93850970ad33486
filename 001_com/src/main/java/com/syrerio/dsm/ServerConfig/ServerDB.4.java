package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.UNIXProtocol;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.util.Trace;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.Locale;

/**
 * DB2 instance creation, drop and validation logic, plus the helpers that
 * check user, group and home directory state.
 *
 * @see ServerConfigConstants
 * @see OutputParser
 */
public class ServerDB implements ServerConfigConstants, OutputParser {
	
	public String          instance        = null;
	
	private String             userid          = null;					
	private byte[]             password        = null;											 
	private String             homeDir         = null;				
	private boolean            validDb2Instance = false;
	private boolean            homeValidated   = false;
	private String             serverTsmDir    = null;
	private String             instanceDir     = null;
	private OptionsFile        optFile         = null;
	private int                platform        = -1;
	private boolean            isUnix;
	private boolean            isWindows;
	private char               fileSep;								
	
	private static final String[] setCmds = {
		"DB2CODEPAGE=819",
		"DB2NOEXITLIST=ON"
	};

	/**
	 * Create the DB2 instance.
	 * 
	 * @return an <code>int</code> containing the return code:
	 * <ul>
	 * <li>0 indicates the instance was created
	 * <li>10 indicates an unexpected error
	 * <li>100 indicates a remote access error
	 * <li>202 indicates home directory was not found
	 * <li>204 indicates home directory is not set
	 * <li>301 indicates DB2 instance already exists
	 * <li>302 indicates DB2 instance creation failed without reason
	 * <li>303 incorrect DB2 directories
	 * <li>304 db2ilist failed
	 * <li>305 Error updating the dbm cfg file
	 * <li>307 the instance has a database
	 * </ul>
	 */
	public int createDb2Instance() {
		String method = "createDb2Instance";
		int rc = 0;
		RemoteAccess userRA = getUserRA();
		RemoteAccess rootRA = getRootRA();
		String cmd   = null;
		String cmd1  = null;
		String cmd2  = null;
		String cmd3  = null;
		String cmd4  = null;
		String db2CmdStr = "C:\\db2File.cmd";

		Trace.trEntry(Trace.CONFIG, this, "createDb2Instance");
		// check to ensure directories are set up correctly
		if (homeValidated == false) {
			rc = validateHomeDirectory();
		}
		if (rc == 0 && validDb2Instance) {
			Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance",
					"DB2 Instance already exists");
			rc = 301;
		}
		
		/*
		 * create instance as root
		 */		
		if (rc == 0) {
			if (isUnix) {
				String dotProfile = homeDir + fileSep + ".profile";
				
				try {
					if (userRA.exists(dotProfile) == false) {
						Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Creating empty file " + dotProfile);
						BufferedWriter writer = new BufferedWriter(userRA.getFileWriter(dotProfile, true));
						writer.write("#");
						writer.newLine();
						writer.flush();
						writer.close();
						userRA.chmod(dotProfile, "744");
					}
				} catch (Exception e) {
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Error creating file - oh well, we tried");
                    Trace.trFFDC(Trace.CONFIG, this, "createDb2Instance", e);
				}
				
			}
			
			if (isWindows) {
				cmd       = "\"" + serverTsmDir + "\\db2\\bin\\db2icrt\" " + instance + " -u \"" + userid + "\"";
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Creating db2 instance with cmd: " + cmd);
				cmd = cmd + ",\"" + new String(password).replaceAll("\"", "\\\\\"") + "\""; //Add password to the command
				
			} else {
				doDb2Set("DB2BQTRY=2400");
				
				cmd       = String.format("LANG=C %s/db2/instance/db2icrt -u " + userid + " " + userid, serverTsmDir);
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Creating db2 instance with cmd: " + cmd);
				
			}
			
			try { 
				
				// strip a leading or trailing ':' from LD_LIBRARY_PATH
				if(platform == 2){
					boolean libPathUpdated = false;
					String ldPath = ((UNIXProtocol)rootRA).getEnvValue("LD_LIBRARY_PATH");
					if (ldPath != null) {
						if (ldPath.startsWith(":")) {
							ldPath = ldPath.substring(1);
							libPathUpdated = true;
						}
						if (ldPath.endsWith(":")) {
							ldPath = ldPath.substring(0, ldPath.length()-1);
							libPathUpdated = true;
						}
						if (libPathUpdated)
							((UNIXProtocol)rootRA).setEnv("LD_LIBRARY_PATH", ldPath);
					}
				}
				
				stopRXALogging();
				ProgramOutput po = rootRA.run(cmd);
				startRXALogging();
				
				rc = po.getReturnCode();
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "rc from cmd was " + rc);

				if (rc != 0) {
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Stdout: " + po.getStdout());
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Stderr: " + po.getStderr());
					rc = 302;
				} else {
					rc = parseDb2InstanceOutput(po.getStdout(), rootRA.getLineSeparator());
					Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "rc from parse was " + rc);
				}
			} catch (Exception e) {
                Trace.trFFDC(Trace.CONFIG, this, "createDb2Instance", e);
				rc = 100;
			}
		}
		
		/*
		 * now update the DBM holding the default db directory
		 */
		if (rc == 0 || rc == 301) {
			String drive;
			if (isWindows) {
				if(instanceDir.substring(1, 2).equals(":")){  // If the inst is on a different drive
					drive = instanceDir.substring(0, 2);
				}
				else{
					drive = "C:";  // Default to the C drive
				}
				cmd = "\"" + serverTsmDir + "\\db2\\bin\\db2\" update dbm cfg using DFTDBPATH " + drive;
			} else {
				cmd = ". ~/sqllib/db2profile; db2 update dbm config using DFTDBPATH " + instanceDir;
				cmd = "su - " + userid + " -c  \"" + cmd + "\"";
			}
			try {
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Issuing cmd: " + cmd);
				RemoteAccess ra;
				if (isWindows) {
					ra = rootRA;
					((WindowsProtocol)ra).setEnv("DB2INSTANCE", instance);
					((WindowsProtocol)ra).setEnv("DB2CLP",      "DB20FADE");
				} else {
					ra = rootRA;
				}
				
				ProgramOutput po     = ra.run(cmd);
				int           rc1    = po.getReturnCode();
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "rc from cmd: " + rc1);
				String msgs = po.getStdout();
				Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Output from cmd: " + msgs);
				if (rc1 == 0) {
					if (isUnix) {
						if (msgs.trim().startsWith("DB20000I") == false) {
							Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Cmd failed");
							rc = 305;
						} else {
							Trace.trPrintf(Trace.CONFIG, this, "createDb2Instance", "Cmd worked");
						}
					}
				} else {
					rc = 305;
				}
			} catch (Exception e) {
                Trace.trFFDC(Trace.CONFIG, this, "createDb2Instance", e);
				rc = 10;
			}
		}

		/*
		 * issue a couple of db2set commands
		 */
		if (rc == 0 || rc == 301) {
			int i=0;
			int tmpRc = 0;			
			while((tmpRc == 0)&&(i<setCmds.length)) {
				tmpRc = doDb2Set(setCmds[i]);
				i++;
			}
			if (isUnix) {
				optFile.writeUserProfile(instanceDir);
			}
            
            if(isWindows) {
            	doDb2Set("DB2_GRP_LOOKUP=LOCAL,TOKENLOCAL");
            }
		}
		
		Trace.trExit(Trace.CONFIG, this, "createDb2Instance", "rc " + rc);

		return(rc);
	}
	
   /**
    * Drop the DB2 instance with db2idrop, run as the instance user.
    *
    * @return 0 if the command was issued, 499 if running it failed
    */
    private int dropDb2Instance() {

          int           rc         = 0;
          RemoteAccess  userRA     = getUserRA();
          String        db2Inst    = getInstanceName().toUpperCase();
          String        cmd        = "";


         Trace("Entry");   
         /*
         * No problem if this fails - keep going
         */
          try {

                 cmd = String.format("\"%s%s -f %s",
						   serverTsmDir, "\\db2\\bin\\db2idrop\" ",	db2Inst
                        );

                 Trace("Dropping instance in case of a server format");
                 Trace(cmd);

                 ProgramOutput po = userRA.run(cmd);

                 Trace("RC: " + po.getReturnCode());
                 Trace(po.getStderr());
                 Trace(po.getStdout());

          } catch(Exception e){
            Trace("Cmd failed");
            Trace(e);
            rc = 499;
          }

          Trace("Exit rc: " + rc);
          return rc;

      }
	
	/**
	 * Helper function that sets a db2 variable, like <code>DB2CODEPAGE</code>
	 * and <code>DB2BQTRY</code> on the remote server.
	 * 
	 * @param setValue a <code>String</code> containing the variable and value to set
	 * @return 0 if it worked, 306 if db2set failed, 10 on an unexpected error
	 */
	private int doDb2Set(String setValue) {
		String        method             = "doDb2Set";
		int           rc                 = 0;
		String        cmd                = null;
		RemoteAccess  setRA              = null;
		
		Trace.trEntry(Trace.CONFIG, this, "doDb2Set", "Setting " + setValue);
		if (isWindows) {
			cmd       = "\"" + serverTsmDir + "\\db2\\bin\\db2set\" -i " + instance + " " + setValue + " 2>&1";
			setRA = getRootRA();
		} else {
			cmd       = String.format("LANG=C %s/db2/adm/db2set -i ", serverTsmDir) + instance + " " + setValue + " 2>&1";
			cmd       = "su - " + userid + " -c  \"" + cmd + "\"";
			setRA = getUserRA();
		}
		
		try {
			Trace.trPrintf(Trace.CONFIG, this, "doDb2Set", "Issuing cmd: " + cmd);
			ProgramOutput po = setRA.run(cmd);
			rc = po.getReturnCode();
			if (rc != 0) {
				Trace.trPrintf(Trace.CONFIG,  this, "doDb2Set",
						       "Cmd failed with rc " + rc);
				Trace.trPrintf(Trace.CONFIG, this, "doDb2Set", "Stdout: " + po.getStdout());
				Trace.trPrintf(Trace.CONFIG, this, "doDb2Set", "Stderr: " + po.getStderr());
				rc = 306;
			}
		} catch(Exception e) {
			Trace.trFFDC(Trace.CONFIG, this, "doDb2Set", e);
			rc = 10;
		}
		
		Trace.trExit(Trace.CONFIG, this, "doDb2Set", "rc " + rc);
		
		return(rc);
	}
	
	/**
	 * Helper method to parse the db2icrt output on the remote server. The output is stored
	 * in <code>output</code>.
	 * @param output a <code>String</code> containing the output from db2icrt
	 * @param lineSep a <code>String</code> containing the end of line string
	 * @return 0 if it worked, 302 otherwise
	 */
	private int parseDb2InstanceOutput(String output,
									   String lineSep) {

		String        method            = "parseDb2InstanceOutput";
		int           rc                = 302; // assume failure
		String        toStr             = null;
		int           i                 = 0;

		// Output is split by \n
		String[] tokens = output.split("\n");
		for (i = 0; i < tokens.length; i++) {
			if (tokens[i].startsWith("DBI") || tokens[i].startsWith("DB2")) {
				toStr = tokens[i];
				Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Processing token: " + toStr);

				if (toStr.startsWith("DBI1765W") || toStr.startsWith("DBI1766W")) {
					Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Ignoring DAS message");
				}	else if (toStr.startsWith("DBI1070I")) {
					if (isUnix) {
						Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Instance created");
						rc = 0;
					}
				} else if (toStr.startsWith("DB20000I")) {
					if (isWindows) {
						Trace.trPrintf(Trace.CONFIG, this, "parseDb2InstanceOutput", "Instance created");
						rc = 0;
					}
				}
			}
		}

		Trace.trExit(Trace.CONFIG, this, "parseDb2InstanceOutput", "rc " + rc);

		return(rc);
	}
	
	// Used to verify a user is authorized for the DB2 environment
	public int validateUserForDB2(String userid) {
		String method = "validateUserForDB2";
		String group = null;
		int rc = 0;
		ProgramOutput po = null;
		RemoteAccess localrootRA = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, "validateUserForDB2", "validating user " + userid);
		
		if (isUnix) {
			// First step: validate the user
			if (validUserOrGroup(userid, true) == false) {
				rc = 308;
			} else {
				try {
					// Second step: need to find out what group the user is in
					// Will look for the 'gid=' and isolate the group id from that
                	        	
					String cmd = "LC_ALL=C id " + userid;
        	                	
					Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Issuing cmd: " + cmd);
        	                	
					po = localrootRA.run(cmd);
					rc = po.getReturnCode();
					if (rc == 0)  {
						group = po.getStdout();
						Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Output from cmd: " + group);
        	                    	
						int idx = group.indexOf("gid=");
						if (idx > 0) {
							idx = group.indexOf("(", idx + 4);
							if (idx > 0) {
								group = group.substring(idx + 1);
								group = group.substring(0, group.indexOf(")"));
							} else {
								// Couldn't find the group. We'll let it go through for null group to be caught later on.
								group = null;
							}
						} else {
							// Couldn't find the group. We'll let it go through for null group to be caught later on.
							group = null;
						}
					} else {
						Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Error " + rc + " from id command");
                        Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "stdout: " + po.getStdout());
                        Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "stderr: " + po.getStderr());
						rc = 330;
					}
        	           
					if (rc == 0) {
						// Step three: need to determine whether the group is correct.
						if (group != null) {
							if (validUserOrGroup(group, false) == false) {
								rc = 309;
							}
						} else {
							Trace.trPrintf(Trace.CONFIG, this, "validateUserForDB2", "Error parsing string for group");
							rc = 10;
						}
					}
        	             
				} catch (Exception e) {
					Trace.trFFDC(Trace.CONFIG, this, "validateUserForDB2", e);
					rc = 10;
				}
			}
		}
		
		Trace.trExit(Trace.CONFIG, this, "validateUserForDB2", "rc " + rc);
		return(rc);
	}
	
	// Checks a user or group name against the DB2 naming rules.
	private boolean validUserOrGroup(String objname, boolean isUser) {
		String method = "validUserOrGroup";
		boolean isValid = true;
		char ch;
		Trace.trEntry(Trace.CONFIG, this, "validUserOrGroup", "Validating " + (isUser ? "user ": "group ") + objname);
		
		// Check some DB2-specific rules
		if (isUser && (objname.startsWith("sql") || 
				objname.startsWith("ibm") ||
				objname.startsWith("sys") ||
				(objname.trim().length() > 8) ||
				Character.isDigit(objname.charAt(0))
			      )) {
			isValid = false;
			Trace.trPrintf(Trace.CONFIG, this, "validUserOrGroup", "Userid starts with 'ibm', 'sql', 'sys', or a number, or is longer than 8 characters");
		}
		
		if (isUser == false && (objname.equals("guests") ||
			objname.equals("admins") ||
			objname.equals("users") ||
			objname.equals("local") ||
			objname.startsWith("sql") ||
			objname.startsWith("ibm") ||
			(objname.trim().length() > 8) ||
            Character.isDigit(objname.charAt(0))
				)) {
			isValid = false;
			Trace.trPrintf(Trace.CONFIG, this, "validUserOrGroup", "Group is one of 'guests', 'admins', 'users', 'local', or starts with 'ibm', 'sql', or a number, or is longer than 8 chars");
		}
		
		// Just make sure all characters are okay
		for (int i = 0; i < objname.length() && isValid; i++) {
			ch = objname.charAt(i);
			
			if (Character.isLetterOrDigit(ch)) {
				if (Character.isLetter(ch) == true && Character.isLowerCase(ch) == false) {
					isValid = false;
				}
			} else {
				if (ch != '_') {
					isValid = false;
				}
			}
			if (isValid == false){
				Trace.trPrintf(Trace.CONFIG, this, "validUserOrGroup", "Invalid character " +  ch + " at position " + (i + 1));
			}
		}
		
		Trace.trExit(Trace.CONFIG, this, "validUserOrGroup", "is valid: " + isValid);
		
		return isValid;
	}
	
	/**
	 * Determine whether the presence of directories on each system corresponds to a DB2 installation.
	 * @return
	 *<ul>
	 * <li>0 - the home directory exists and the sqllib dir if it is expected
	 * <li>10 - an unexpected error
	 * <li>100 - a remote access error
	 * <li>202 - the instance home directory does not exist
	 * <li>204 - the home directory is not defined
	 * <li>303 - the sqllib directory and the instance do not match
	 * <li>304 - db2ilist failed
	 * <li>307 - the instance has a database
	 * </ul> 
	 */
	public int validateHomeDirectory() {
		final String          method             = "validateHomeDirectory";
		int                   rc                 = 0;
		ProgramOutput         po                 = null;
		String                cmd                = null;
		boolean               sqllibExists       = false;
		boolean               instanceExists     = false;
		
		RemoteAccess          userRA             = getUserRA();
		RemoteAccess          localrootRA        = getRootRA();
		Trace.trEntry(Trace.CONFIG, this, "validateHomeDirectory");
		
		if (userRA == null) {
			Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "userRA is null");
			rc = 100;
		} else if (homeDir == null) {
			// On Windows, we won't need the homeDir attribute
			if (isWindows == false) {
				Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "homeDir is null");
				rc = 204;
			} else {
				Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "null homeDir ignored for Windows");
			}
		}

		// If all is good so far, we continue with tests to see whether there's a DB2 instance
		if (rc == 0) {
			try {
                String sqlDir = homeDir + fileSep + "sqllib";
                
				// First step: make sure that the home directory exists
				if (homeDir != null && userRA.exists(homeDir) == false) {
					rc = 202;
				} else {
					try {
						// Second step: make sure that the sqllib directory exists
						if (homeDir != null)
						{
                            Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Checking if directory " + sqlDir + " exists");
                            if (userRA.exists(sqlDir) == true) {
                                sqllibExists = true;
                            }
                            Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "sqllib dir exists: " + sqllibExists);
						}
						// Third step: see if db2ilist will return the instance name
						if (isWindows) {
							cmd = "\"" + serverTsmDir + "\\db2\\bin\\db2ilist\" ";
						} else {
							cmd = String.format("LANG=C %s/db2/instance/db2ilist",
											    serverTsmDir);
						}
						Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Running db2ilist cmd: " + cmd);
						po = localrootRA.run(cmd);
						
						rc = po.getReturnCode();
						Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "rc from db2ilist " + rc);
                        
						
						String sout = po.getStdout();
						String serr = po.getStderr();
						
						
						if (rc != 0) {
							rc = 304;
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "stdout from db2ilist: " + sout);
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "stderr from db2ilist: " + serr);
						} else {
							String [] tokens = sout.split("\n");
							
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "sout has " + tokens.length + " tokens");
							
							String cmpString = isWindows ? instance.toUpperCase(Locale.ENGLISH) : instance;
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Looking for " + cmpString);
							
							for (int i = 0; i < tokens.length; i++) {
								Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "token is " + tokens[i]);
								if (tokens[i].trim().equals(cmpString.trim())) {
									instanceExists = true;
								}
							}
							tokens = null;
							Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "Instance exists: " + instanceExists);
							
							if (isWindows) {
								if (instanceExists) {
									validDb2Instance = true;
								}
							} else {
								// Now, we want to determine if both sqllib dir and instance exist at the same time
								if (instanceExists && sqllibExists) {
									
									if(instanceHasDB())
										rc = 307;
									else
										validDb2Instance = true;
								}
								if ((instanceExists && (sqllibExists == false)) ||
										((instanceExists == false) && sqllibExists)) {
									rc = 303;
								}
							}
						}
					} catch (FileNotFoundException e) {
						Trace.trFFDC(Trace.CONFIG, this, "validateHomeDirectory", e);
						rc = 10;
					}
				}
				
			} catch (ConnectException ce) {
				Trace.trFFDC(Trace.CONFIG, this, "validateHomeDirectory", ce);
				rc = 100;
			}
		}
		
		if (rc == 0) {
			homeValidated = true;	}
		
		Trace.trPrintf(Trace.CONFIG, this, "validateHomeDirectory", "home dir validated: " + homeValidated);
		Trace.trExit(Trace.CONFIG, this, "validateHomeDirectory", "rc: " + rc);
		
		return(rc);
	}

}
