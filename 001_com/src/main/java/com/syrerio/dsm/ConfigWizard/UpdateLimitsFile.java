/*
 * Makes sure /etc/security/limits.conf gives the MariaDB user an unlimited core-dump size, as an
 * installer custom action. updateLimitsConf reads the user name from $MARIADB_USER$ with quotes
 * removed. If the file is missing it creates it with one line for that user; otherwise it appends
 * that line unless entryExist finds a matching one. Results reach the installer through $Results$,
 * $updateLimitsFile$ (Connect or file) and $CfgFile$.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class UpdateLimitsFile extends CustomCodeAction {

    @Override
    public void install(InstallerProxy ip) {
        ServerDB sdb = null;
        try {
            // Without ServerDB there is no tracer, so the error goes to standard error and nothing
            // is written.
            sdb = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$updateLimitsFile$", "Connect");
            ip.setVariable("$Results$", "NOTOK");
            return;
        }

        sdb.Trace(this, "install", "enter");

        if (updateLimitsConf(ip, sdb) == 0) {
            // If we made it, lets record the answer
            ip.setVariable("$Results$", "OK");
            sdb.Trace("Successful.");
        }

    }

    /**
     * Returns 0 when a core line for the user exists afterwards and 1 after an IOException.
     */
    public int updateLimitsConf(InstallerProxy ip, ServerDB sdb) {
        String limitsConfName = "/etc/security/limits.conf";
        File limitsConfFile = null;
        String mariadbUser = "";
        String entry = "core";
        int rc = 0;

        // Get GUI Values
        // MariaDB user name:
        mariadbUser = ip.substitute("$MARIADB_USER$").trim().replace("\"", "");
        sdb.Trace("mariadbUser: " + mariadbUser);

        try {

            limitsConfFile = new File(limitsConfName);
            if (!limitsConfFile.exists()) {
                PrintWriter writer = new PrintWriter(new FileWriter(limitsConfFile));
                // The line names the user as domain, '-' for both soft and hard limits, item core
                // and value unlimited; for user mysql it reads 'mysql    -   core   unlimited'.
                writer.format(Locale.US, "%s    -   core   unlimited", mariadbUser);
                writer.println();
                writer.close();
                // PrintWriter hides write errors, so checkError after close is what turns a failed
                // write into the IOException caught below.
                if (writer.checkError()) {
                    throw new IOException("Error writing file " + limitsConfFile.toString());
                }
                rc = 0;
            } else {
                // Any existing line for the user that mentions core counts, whatever its value, so
                // a line such as 'mysql hard core 0' stops the append.
                if (!entryExist(limitsConfName, mariadbUser, entry, ip, sdb)) {
                    FileWriter fw = new FileWriter(limitsConfName, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    PrintWriter out = new PrintWriter(bw);
                    String line =  mariadbUser + "    -   core   unlimited";
                    out.println(line);
                    out.println();
                    bw.close();
                    out.close();
                    rc = 0;
                } else {
                    sdb.Trace("Entry: " + entry + " exists in file: " +limitsConfName);
                    rc = 0;
                }
            }

        } catch (IOException e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$updateLimitsFile$", "file");
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            // Tell the user which file could not be opened
            ip.setVariable("$CfgFile$", limitsConfFile.toString());
        }

        return rc;
    }

    /**
     * True if some line's first whitespace-separated field equals user exactly and the line
     * contains entry anywhere. Example: '  mysql soft core unlimited' trims and splits to mysql,
     * soft, core, unlimited, so it matches for user mysql; '#mysql - core 0' does not, since its
     * first field is '#mysql'.
     */
    public Boolean entryExist(String file, String user, String entry, InstallerProxy ip, ServerDB sdb) {
        String line = null;
        Boolean found = false;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                if (line.trim().split("\\s+")[0].equals(user)  && line.contains(entry)) {
                    found = true;
                    sdb.Trace("String: " + user + " and " + entry + " is found.");
                }
            }
            br.close();
        } catch (IOException e) {
            // A read failure sets the NOTOK variables but still returns what was found so far.
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$updateLimitsFile$", "file");
            ip.setVariable("$Results$", "NOTOK");
            // Tell the user which file could not be opened
            ip.setVariable("$CfgFile$", file.toString());
        }

        sdb.Trace("Found: " + found);
        return found;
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
