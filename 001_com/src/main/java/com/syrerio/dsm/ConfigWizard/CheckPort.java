/*
 * Validates the port in $OSSM_PORT$ and reports through $CheckPort$. The result is NotNumber if
 * the port is missing or not an integer, OutOfRange if it lies outside 1024 to 49151, InUse if
 * something on localhost already accepts connections on it, and OK otherwise. The checks are
 * chained through rc, so the first failure wins and later checks, including the network probe, are
 * skipped.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.Socket;

/**
 * Check if port is valid
 *   
 */
public class CheckPort extends CustomCodeAction {

    public void install(InstallerProxy ip) {
        ServerDB sdb = null;
        String portStr = "";
        int portNumber = 0;
        String hostname = "localhost";
        int rc = 0;
        // The bounds are inclusive: 1024 and 49151 pass, while 80 or 50000 give OutOfRange.
        int MIN_PORT_NUMBER = 1024;
        int MAX_PORT_NUMBER = 49151;

        try {
            sdb  = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CheckPort$", "Connect");
            rc = 1;
            return;
        }
        sdb.Trace(this, "install", "enter");

        portStr = ip.substitute("$OSSM_PORT$");

        if (portStr == null) {
            sdb.Trace("Port is null.");
            ip.setVariable("$CheckPort$", "NotNumber");
            rc = 1;
        }
        sdb.Trace("Port Number String is: " + portStr);

        if (rc == 0) {
            try {
                // Parse the string into an integer value.
                portStr = portStr.replace("\"", "");
                // Quotes are stripped and blanks trimmed before parsing, so a value entered with
                // surrounding quotes and spaces around 3306 still parses to 3306 instead of
                // raising NumberFormatException.
                portNumber = Integer.parseInt(portStr.trim());
                sdb.Trace("Port number string: " + portStr + " Port number integer: " + portNumber);
            }
            // If the conversion fails, the port string is not a number.
            catch (NumberFormatException nfe) {
                sdb.Trace("NumberFormatException: " + nfe.getMessage());
                ip.setVariable("$CheckPort$", "NotNumber");
                rc = 1;
            }
        }

        if (rc == 0 && (portNumber < MIN_PORT_NUMBER || portNumber > MAX_PORT_NUMBER)) {
            sdb.Trace("Port number: " + portNumber + " is out of ranage.");
            sdb.Trace("The port number must be between " + MIN_PORT_NUMBER + " and " + MAX_PORT_NUMBER);
            ip.setVariable("$CheckPort$", "OutOfRange");
            rc = 1;
        }

        // check if port number is in use
        if (rc == 0 && isPortInUse(hostname, portNumber)) {
            sdb.Trace("Port number: " + portNumber + " is in use.");
            ip.setVariable("$CheckPort$", "InUse");
            rc = 1;
        }

        //port is good
        if (rc == 0) {
            sdb.Trace("Port number: " + portNumber + " is valid.");	
            ip.setVariable("$CheckPort$", "OK");
        }

        sdb.Trace(this, "install", "exit");
    }

    /**
     * Probes the port by connecting to it. A successful connection means a listener already holds
     * the port, so the method returns true. Any exception, such as connection refused or an
     * unresolvable host, counts as free.
     */
    private Boolean isPortInUse( String hostName, int portNumber) {
        Boolean result;

        try {
            Socket s = new Socket(hostName, portNumber);
            s.close();
            result = true;
        }
        catch(Exception e) {
            result = false;
        }

        return result;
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
