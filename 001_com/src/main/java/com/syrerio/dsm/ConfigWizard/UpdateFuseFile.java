/*
 * Makes sure /etc/fuse.conf has a line starting with user_allow_other, as an installer custom
 * action. install gets the shared ServerDB tracer and calls updateFuseConf. If the file is
 * missing, updateFuseConf creates it with that one line. Otherwise it asks entryExist to scan the
 * file and appends the line only when no line starts with it. The outcome goes back to the
 * installer in variables: $Results$ is OK or NOTOK, $updateFuseFile$ names the failed step
 * (Connect or file) and $CfgFile$ names the file.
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

public class UpdateFuseFile extends CustomCodeAction {

    @Override
    public void install(InstallerProxy ip) {
        ServerDB sdb = null;
        try {
            // If ServerDB cannot be obtained there is no tracer, so the error goes to standard
            // error and the action stops before touching the file.
            sdb = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$updateFuseFile$", "Connect");
            ip.setVariable("$Results$", "NOTOK");
            return;
        }

        sdb.Trace(this, "install", "enter");

        // Only a zero return sets OK; on failure updateFuseConf has already set NOTOK and the
        // error variables.
        if (updateFuseConf(ip, sdb) == 0) {
            // If we made it, lets record the answer
            ip.setVariable("$Results$", "OK");
            sdb.Trace("Successful.");
        }

    }

    /**
     * Returns 0 when the entry is present afterwards, whether written now or already there, and 1
     * after an IOException; the path is fixed, so writing needs permission on /etc.
     */
    public int updateFuseConf(InstallerProxy ip, ServerDB sdb) {
        String fuseConfName = "/etc/fuse.conf";
        File fuseConfFile = null;
        String entry = "user_allow_other";
        int rc = 0;

        try {

            fuseConfFile = new File(fuseConfName);
            if (!fuseConfFile.exists()) {
                PrintWriter writer = new PrintWriter(new FileWriter(fuseConfFile));
                writer.format(Locale.US, "%s", entry);
                writer.println();
                writer.close();
                // PrintWriter swallows write errors instead of throwing, so checking checkError
                // after close is how a failed first write becomes the IOException handled below.
                if (writer.checkError()) {
                    throw new IOException("Error writing file " + fuseConfFile.toString());
                }
                rc = 0;
            } else {
                if (!entryExist(fuseConfName, entry, ip, sdb)) {
                    // Opens in append mode so existing lines are kept; the entry is followed by an
                    // empty line.
                    FileWriter fw = new FileWriter(fuseConfName, true);
                    BufferedWriter bw = new BufferedWriter(fw);
                    PrintWriter out = new PrintWriter(bw);
                    out.println(entry);
                    out.println();
                    bw.close();
                    out.close();
                    rc = 0;
                } else {
                    sdb.Trace("Entry: " + entry + " exists in file: " +fuseConfName);
                    rc = 0;
                }
            }

        } catch (IOException e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$updateFuseFile$", "file");
            ip.setVariable("$Results$", "NOTOK");
            rc = 1;
            // Tell the user which file could not be opened
            ip.setVariable("$CfgFile$", fuseConfFile.toString());
        }

        return rc;
    }

    /**
     * Reads every line and returns true if any line starts with entry, so a commented line such as
     * '#user_allow_other' or an indented one does not count. On a read failure it sets the NOTOK
     * variables and returns what was found up to that point.
     */
    public Boolean entryExist(String file, String entry, InstallerProxy ip, ServerDB sdb) {
        String line = null;
        Boolean found = false;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                if (line.startsWith(entry)) {
                    found = true;
                    sdb.Trace("String: " + entry + " is found.");
                }
            }
            br.close();
        } catch (IOException e) {
            sdb.Trace("File process failed: " + e.toString());
            ip.setVariable("$updateFuseFile$", "file");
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
