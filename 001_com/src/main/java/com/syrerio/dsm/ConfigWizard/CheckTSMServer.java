/*
 * Checks the server connection settings entered in the installer and reports through $CheckTSM$.
 * Address, user, password and port are read with blanks and quotes removed. The port must parse as
 * an integer, and then the address, user and password must each be non-empty, in that order. The
 * first failure sets NotNumber, NotSrvAddr, NotSrvUser or NotSrvPwd. No connection to the server
 * is attempted, so OK only means every field is filled in and the port is numeric.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Check the TSM server credentials 
 *   
 */
public class CheckTSMServer extends CustomCodeAction {

	public void install(InstallerProxy ip) {
		ServerDB sdb = null;
		int rc = 0;
        String srvAddr = "";
        String srvPortStr = "";
        int srvPort = 0;
        String srvPwd = "";
        String srvUser = "";
		
        try {
            sdb  = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CheckTSM$", "Connect");
            rc = 1;
            return;
        }
        sdb.Trace(this, "install", "enter");

        srvAddr = ip.substitute("$SP_ADDR$").trim().replace("\"", "");
        srvUser = ip.substitute("$SP_USER$").trim().replace("\"", "");
        srvPwd = ip.substitute("$SP_PWD$").trim().replace("\"", "");
        srvPortStr = ip.substitute("$SP_PORT$").trim().replace("\"", "");
        // The password is kept out of the trace; only address and port are logged.
        sdb.Trace("Server Addr: " + srvAddr + " Server ID: " + " Server Port: " + srvPortStr);

        // Only the numeric form of the port is checked, with no range limit, so values such as 0
        // or 99999 pass. Because this check runs first, a bad port is reported even when other
        // fields are also empty.
        if (rc == 0) {
            try {
                // Parse the string into an integer value.
                srvPort = Integer.parseInt(srvPortStr);
            }
            // If the conversion fails, the port string is not a number.
            catch (NumberFormatException nfe) {
                sdb.Trace("NumberFormatException: " + nfe.getMessage());
                ip.setVariable("$CheckTSM$", "NotNumber");
                rc = 1;
            }
        }

        if (rc == 0 && (srvAddr == null || srvAddr.length() <= 0)) {
            sdb.Trace("Invalid srvAddr");
            ip.setVariable("$CheckTSM$", "NotSrvAddr");	
            rc = 1;
        }

        if (rc == 0 && (srvUser == null || srvUser.length() <= 0)) {
            sdb.Trace("Invalid srvUser");
            ip.setVariable("$CheckTSM$", "NotSrvUser");	
            rc = 1;
        }

        if (rc == 0 && (srvPwd == null || srvPwd.length() <= 0)) {
            sdb.Trace("Invalid srvPwd");
            ip.setVariable("$CheckTSM$", "NotSrvPwd");	
            rc = 1;
        }

		if (rc == 0) {
	        sdb.Trace("All is good.");	
	        ip.setVariable("$CheckTSM$", "OK");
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
