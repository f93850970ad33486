/*
 * Verifies the instance user named in $SP_INSTANCE_USER$ and reports through $CheckUser$. The
 * user's passwd entry is looked up with getent, falling back to a grep of /etc/passwd. Its group
 * ID, home directory and shell are stored in $GroupID$, $spUserHomeDir$ and $USERSHELL$, which
 * CreateMariadbCfg later reads. The instance listing command is then run as that user. rc carries
 * each command's result, so a failure skips the remaining stages and leaves its own status:
 * NoUser, NoHomeDir or NotSPUser.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Check that the DB2 instance user exists, has a home directory
 * and is a DB2 instance user.
 *   
 */
public class CheckUser extends CustomCodeAction {

	public void install(InstallerProxy ip) {
		ServerDB sdb = null;
		int rc = 0;
		String  spUser = "";
		String  spUserHomeDir = "";
        String  cmd = "";
        String  grepCmd = "";
        String  groupID = "";
        String  shell = "";

		
        try {
            sdb  = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CheckUser$", "Connect");
            rc = 1;
            return;
        }
        sdb.Trace(this, "install", "enter");

        spUser = ip.substitute("$SP_INSTANCE_USER$").trim().replace("\"", "");
        sdb.Trace("spUser: " + spUser);
        if (rc == 0 && (spUser == null || spUser.length() <= 0)) {
            sdb.Trace("Invalid User Name");
            ip.setVariable("$CheckUser$", "InvalidUser");	
            rc = 1;
        }
        
    	//if user name is valid check the user
        
    	if (rc == 0) {
        	// check if spUser exist and belongs to DB2
    				
    		// Look up the user with getent; fall back to grep on /etc/passwd.
    		cmd = "getent passwd " + spUser;
            sdb.Trace("Running command: " + cmd);
    		rc = sdb.checkCmd(cmd);
            if (rc != 0) {
                // OR use grep
                grepCmd = "grep ^" + spUser + ": /etc/passwd";
                // The leading caret and trailing colon anchor the match to the whole name field,
                // so checking user db2 does not match a db2inst1 line.
                rc = sdb.checkCmd(grepCmd);
                if (rc != 0) {
                    sdb.Trace("Command: " + grepCmd + " failed.  User does not exist.");
                    ip.setVariable("$CheckUser$", "NoUser");	
                }
            }
            if (rc == 0) {
                String tempString = sdb.stdOutput;
                sdb.Trace("StdOutput: " + tempString);
                // A limit of -1 keeps trailing empty fields. For name:x:1001:1001::/home/name: the
                // array still has seven elements: index 3 is the group ID 1001, index 5 the home
                // directory and index 6 an empty shell. Without the limit, index 6 would throw.
                String[] parseString = tempString.split(":", -1);
                
                groupID = parseString[ 3 ];
                spUserHomeDir = parseString[ 5 ];
                shell = parseString[ 6 ];
                sdb.Trace("User's home directory is: " + spUserHomeDir);
                sdb.Trace("User's Name: " + spUser + " group ID: " + groupID);
                
                if (spUserHomeDir == null || spUserHomeDir.length() <= 0) {
                    sdb.Trace("Invalid User Home Directory");
                    ip.setVariable("$CheckUser$", "NoHomeDir");	
                    rc = 1;
                } else {
                        ip.setVariable("$spUserHomeDir$", spUserHomeDir);
                        ip.setVariable("$GroupID$", groupID);
                        ip.setVariable("$USERSHELL$", shell);
                }
            }
        
        // check if user is a DB2 instance user.
            if (rc == 0) {
    			// Runs the check under su - so the user's own login environment applies. The
    			// escaped quotes pass $USER through literally, to be expanded by that user's
    			// shell. A nonzero exit status from the command yields NotSPUser.
    			cmd = ". ~/sqllib/db2profile;db2ilist -g \"$USER\"";
    			String[] cmdStr = {"su", "-", spUser, "-c", cmd};

    	        sdb.Trace("Running command: su - " + spUser + " -c  \"" + cmd + "\"");
    			rc = sdb.checkCmd(cmdStr, true);
    			if (rc != 0) {
    		        sdb.Trace("User " + spUser + " is not a DB2 instance user.");	
    		        ip.setVariable("$CheckUser$", "NotSPUser");
    			}

            }
        }

		if (rc == 0) {
	        sdb.Trace("All is good.");	
	        ip.setVariable("$CheckUser$", "OK");
		}
		
        sdb.Trace(this, "install", "exit");
	}

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void uninstall(UninstallerProxy up) {
	}
}
