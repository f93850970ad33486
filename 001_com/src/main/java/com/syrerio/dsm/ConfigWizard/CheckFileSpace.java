/*
 * Validates the directory named by $MARIADB_DATADIR$ as a home for the database and reports the
 * outcome through the installer variable $CheckFS$. install runs its checks in a fixed order:
 * existence, directory, emptiness, writability, then free space. Each step runs only while rc is
 * still 0, so the first failing check sets the status and the later ones are skipped.
 * validateDiskSpace does the size check and also publishes the measured and required megabytes.
 * Only OK means every check passed.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Check if the Mariadb database directory is an existing, empty and writable
 * file space and large enough to hold the Mariadb database.
 *   
 */
public class CheckFileSpace extends CustomCodeAction {
    /**
     * Bytes in one mebibyte (1024 * 1024), used to turn getUsableSpace() into whole megabytes.
     */
    private final static long NUM_BYTES_PER_MB = 1048576L;

    // minimum disk space requirement for mariadb database is 2 GB
    private final static long MIN_FS_SPACE_MB = 2048L;

    public void install(InstallerProxy ip) {
        ServerDB sdb = null;
        String dataDirName = "";
        int rc = 0;

        try {
            sdb  = ServerDB.getInstance();
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CheckFS$", "Connect");
            rc = 1;
            return;
        }
        sdb.Trace(this, "install", "enter");

        // Blanks and quote characters are removed, so a path entered with surrounding quotes is
        // tested as the bare path.
        dataDirName = ip.substitute("$MARIADB_DATADIR$").trim().replace("\"", "");
        if (dataDirName == null) {
            sdb.Trace("Mariadb database directory is null.");
            ip.setVariable("$CheckFS$", "Empty");
            rc = 1;
        }
        sdb.Trace("File Space Name String is: " + dataDirName);

        // check if directory is a directory and exist

        File dataDirFS = new File(dataDirName);

        if (rc == 0 && !dataDirFS.exists()) {
            sdb.Trace("Directory name " + dataDirFS.toString() + " does not exist.");
            ip.setVariable("$CheckFS$", "NotExist");
            rc = 1;
        }

        if (rc == 0 && !dataDirFS.isDirectory()) {
            sdb.Trace("Entry " + dataDirFS.toString() + " is not a directory.");
            ip.setVariable("$CheckFS$", "NotDir");
            rc = 1;
        }

        // check if directory is empty
        if(rc == 0) {
            // Entries that a filesystem or the Windows recycle bin create on their own are
            // ignored, so a fresh mount point holding only lost+found still counts as empty. A
            // null list, which File.list returns when the directory can't be read, skips the loop
            // and is treated as empty.
            String[] files = dataDirFS.list();
            sdb.Trace("List: " + files);
            if (files != null) {
                for(int j = 0; j < files.length; j++) {
                    if(!(files[j].equals(".")) && 
                       !(files[j].equals("..")) && 
                       !(files[j].equals("lost+found")) &&
                       !(files[j].equalsIgnoreCase("$Recycle.Bin"))) {
                        sdb.Trace("File/Directory: " + files[j] + " located.");
                        sdb.Trace("Directory: " + dataDirFS.toString() + " is not empty.");
                        ip.setVariable("$CheckFS$", "NotEmpty");	
                        rc = 1;
                        break;
                    }
                }   
            }
        }

        //check if directory is writeable, create and delete a temp file
        if (rc == 0) {
            try {
                // Writability is proven by actually creating a file in the directory. The file is
                // deleted at once so it does not leave the directory non-empty for the database.
                File tempFS = File.createTempFile("tmp","",dataDirFS);
                sdb.Trace("Creating tmp file " + tempFS.toString() + " in directory " + dataDirFS.toString());
                tempFS.delete();
                sdb.Trace("Delete tmp file " + tempFS.toString() + " in directory " + dataDirFS.toString());
            } catch (IOException e) {
                sdb.Trace("IOException" + ": " + e.getMessage());
                ip.setVariable("$CheckFS$", "RWERROR");	
                rc = 1;
            } catch (SecurityException e) {
                sdb.Trace("SecurityException" + ": " + e.getMessage());
                ip.setVariable("$CheckFS$", "RWERROR");	
                rc = 1;
            }
        }

        // The floor is passed in MB, so 2048 here means 2 GB.
        if (rc == 0 && !(validateDiskSpace(dataDirFS, MIN_FS_SPACE_MB, sdb, ip))) {
            sdb.Trace("Not enough diskspace");
            ip.setVariable("$CheckFS$", "OutSpace");
            rc = 1;
        }

        //directory is good
        if (rc == 0) {
            sdb.Trace("Database Directory: " + dataDirFS.toString() + " is valid.");
            ip.setVariable("$CheckFS$", "OK");
        }

        sdb.Trace(this, "install", "exit");
    }

    public Boolean validateDiskSpace(File f, 
                                     long    minDiskSpace, 
                                     ServerDB sdb,
                                     InstallerProxy ip) {
        // Bytes are divided by 1048576 and rounded to the nearest whole MB. For example,
        // 2,147,000,000 usable bytes (2047.54 MB) rounds to 2048 and passes, while 2,146,435,072
        // bytes (exactly 2047 MB) fails.
        long usableMB = Math.round(((1.0 * f.getUsableSpace()) / (NUM_BYTES_PER_MB)));
        Boolean results = true;
        if (usableMB < minDiskSpace) {
            results = false;
        }

        sdb.Trace("Usable Disk Space: " + usableMB + "Min required: " + minDiskSpace + " return: " + results);
        // Both figures are published whatever the result, so they are available alongside an
        // OutSpace status.
        ip.setVariable("$usableMB$", String.valueOf(usableMB));
        ip.setVariable("$minDiskSpace$", String.valueOf(minDiskSpace));

        return results;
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
