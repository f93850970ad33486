/*
 * Registers and unregisters a server instance with the Linux boot system so that it starts at boot
 * and stops at shutdown. Both add and remove look for a systemctl binary to choose between a
 * systemd unit and an init.d script. On either route the dsmserv.rc template from the server bin
 * directory is copied with per-instance values put in. The systemd route runs its systemctl and ln
 * commands in this JVM's own process, while the init.d route runs chkconfig, insserv and ln
 * through the rootRA session. Each add first clears earlier registrations, and every failure is
 * traced, with some messages kept for getErrorString.
 */
package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ConvertingWriter;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;

/**
 * This class handles adding and removing the linux init.d scripts used to
 * autostart/stop the TSM server instances during machine reboot and shutdown.
 */
public class LinuxAutoStarter implements AutoStarter
{
    /**
     * Instance name, trimmed by the constructor; it names the init.d script
     * (/etc/init.d/<userid>), the systemd unit (<userid>.service), the copied script in the server
     * bin directory and the pid file, and it is written as the instance_user and instance values
     * of that script.
     */
    private String userid;

    /**
     * Trimmed instance directory; its only use is as the instance_dir= value written into the
     * copied script.
     */
    private String instanceDir;

    /**
     * Starts empty. Only addOrg, removeOrg and the outer catch of addNew assign this field. In the
     * command steps of addNew and in removeNew, a local variable of the same name holds the
     * exception text, so errors there are only traced.
     */
    private String errString;

    /**
     * Session for every file and command step of addOrg and removeOrg and for the file steps of
     * addNew; each of those three methods calls beginSession on it before any other use.
     * removeNew, the unit file write and the three commands of addNew do not go through it.
     */
    private RemoteAccess rootRA;

    /**
     * Shared ServerDB instance, read for the server install directory (template and copy location)
     * and for the bin directory written as serverBinDir=.
     */
    private ServerDB serverdb = ServerDB.getInstance();

    /** reference to /usr/bin/systemctl file */
    private File systemctlFile = new File("/usr/bin/systemctl");

    /** reference to /bin/systemctl file */
    private File systemctlFile1 = new File("/bin/systemctl");

    /**
     * Only addOrg uses this constant, to check that the init.d directory exists; the script paths
     * elsewhere spell out /etc/init.d/ themselves.
     */
    private static final String INITD = "/etc/init.d";

    /**
     * Both strings are trimmed, so a null userid or instanceDir throws NullPointerException after
     * the entry trace; no session is opened until add or remove runs.
     */
    LinuxAutoStarter(String userid, String instanceDir, RemoteAccess rootRA)
    {
        String method = "Constructor";
        Trace.trEntry(Trace.CONFIG, this, method, "userid: " + userid
                + ", instance dir: " + instanceDir);
        // Trimming keeps surrounding spaces out of every derived path, so " inst1 " still gives
        // /etc/init.d/inst1 and inst1.service.
        this.userid = userid.trim();
        this.instanceDir = instanceDir.trim();
        errString = "";
        this.rootRA = rootRA;
        Trace.trExit(Trace.CONFIG, this, method);
    }

    /**
     * Empty until a failure in addOrg, removeOrg or addNew stores the exception message or the
     * "stdout:stderr" of the last command.
     */
    public String getErrorString() {
        return errString;
    }

    /**
     * Returns the result of whichever installer is chosen; the choice is made again on every call,
     * so it follows the systemctl files as they are at that moment.
     */
    public boolean add()
    {
        // The systemctl files are checked with java.io on the machine running this JVM; only when
        // neither /usr/bin/systemctl nor /bin/systemctl exists is the init.d route with chkconfig
        // taken.
        if(!(systemctlFile.exists()) && !(systemctlFile1.exists()))
        {
            return addOrg();
        }
        else
        {
            // addNew also clears an older init.d script for this instance, so moving a machine
            // from init.d to systemd leaves a single registration.
            return addNew();
        }
    }

    public boolean remove()
    {
        boolean rc = false;

        // Same test as add, so remove undoes the route that add would take while the systemctl
        // files are unchanged.
        if(!(systemctlFile.exists()) && !(systemctlFile1.exists()))
        {
            rc = removeOrg();
        }
        else
        {
            // On systemd machines both removers run; only removeNew's result is returned, while
            // removeOrg still deletes any init.d script and can set errString if it throws.
            rc = removeNew();
            removeOrg();
        }
        return rc;
    }

    /**
     * Installs a systemd unit. The steps are: clear previous registrations, copy the template with
     * instance values, write the unit, daemon-reload, link it into multi-user.target.wants, then
     * enable it. Returns false when the template or /etc/systemd/system/ is missing, an exception
     * escapes, or one of the three commands fails (rc is checked after each one).
     */
    public boolean addNew()
    {
        String method = "addNew";

        // The instance name is also the script name; for userid inst1 the unit is
        // /etc/systemd/system/inst1.service and the wants link is
        // /etc/systemd/system/multi-user.target.wants/inst1.service.
        String instanceName = userid;
        String serviceName = userid+".service";
        String scriptName = "/etc/init.d/"+instanceName;
        String systemdDir = "/etc/systemd/system/";
        String systemdScript = systemdDir+serviceName;
        File systemdScriptF = new File(systemdScript);
        String wantsDir = "/etc/systemd/system/multi-user.target.wants/";
        String wantsLink = wantsDir+serviceName;
        // rc starts at -1, so if the first command exits with a code other than 0 or 1 the check
        // after it still sees a non-zero rc and lowers result.
        int rc = -1;
        // Worked example: with server directory /opt/tsm and userid inst1, the template is
        // /opt/tsm/server/bin/dsmserv.rc and the copy that the unit starts is
        // /opt/tsm/server/bin/inst1.
        String scriptToCopy = serverdb.getServerTsmDir () + "/server/bin/dsmserv.rc";
        String scriptNameNew = serverdb.getServerTsmDir () + "/server/bin/"+ instanceName;
        // Starts true and is only ever lowered, so one failed check or command gives false, yet
        // the later commands still run.
        boolean result = true;

        Runtime run = Runtime.getRuntime();
        try
        {
            // Opened first because every rootRA.exists, reader, writer and chmod call below goes
            // through this session.
            rootRA.beginSession();

            // An existing init.d script for this instance is unregistered and deleted, so that
            // only the systemd unit stays registered.
            if (rootRA.exists (scriptName)) {
                removeOrg();
            }

            // A unit left from an earlier run is stopped, disabled and deleted before the new one
            // is written; removeNew checks the same path with java.io, not through rootRA.
            if (rootRA.exists (systemdScript)) {
                removeNew();
            }

            // A missing template or systemd directory returns false without writing anything, but
            // the removals above have already happened by then.
            if (!rootRA.exists(scriptToCopy)) {
                Trace
                        .trPrintf(Trace.CONFIG, this, method,
                                  "dsmserv.rc does not exist in server bin directory.");
                Trace.trPrintf(Trace.CONFIG, this, method,
                               "Cannot configure autostart for tsm instance");
                result = false;
            }
            else if (!rootRA.exists (systemdDir)) {
                Trace.trPrintf(Trace.CONFIG, this, method,
                               "/etc/systemd does not exist.");
                Trace.trPrintf(Trace.CONFIG, this, method,
                               "Cannot configure autostart for tsm instance");
                result = false;
            }
            else
            {
                // The copy is written through rootRA, and the writer's line separator is reused
                // for the unit file below.
                ConvertingWriter cw = rootRA.getFileWriter (scriptNameNew, false);
                String nl = cw.getLineSeparator ();

                BufferedReader br = new BufferedReader (rootRA
                                                                .getFileReader (scriptToCopy));
                String line = null;
                // Each template line is copied unchanged unless it starts with one of five
                // prefixes, in which case the whole line is replaced and the template's value is
                // dropped; "instance_dir=" and "instance_user=" do not start with "instance=", so
                // the order of these tests does not change which branch matches.
                while ((line = br.readLine ()) != null)
                {
                    if (line.startsWith ("# pidfile: "))
                    {
                        // For userid inst1 this line becomes "# pidfile:
                        // /var/run/dsmserv_inst1_su.pid".
                        cw.write("# pidfile: /var/run/dsmserv_"
                                 + instanceName + "_su.pid" + nl);
                    }
                    else if (line.startsWith ("instance_dir="))
                    {
                        cw.write ("instance_dir=" + instanceDir + nl);
                    }
                    else if (line.startsWith ("instance_user="))
                    {
                        cw.write ("instance_user=" + instanceName + nl);
                    }
                    else if (line.startsWith ("instance="))
                    {
                        cw.write ("instance=" + instanceName + nl);
                    }
                    else if (line.startsWith ("serverBinDir="))
                    {
                        // The value is written in double quotes, e.g.
                        // serverBinDir="/opt/tsm/server/bin".
                        cw.write ("serverBinDir=\""
                                  + serverdb.getServerBinDir ()
                                  + "\"" + nl);
                    }
                    else
                    {
                        cw.write (line + nl);
                    }
                }
                // Closing the writer flushes the finished copy before its mode is set and before
                // the unit that points at it is written.
                br.close ();
                cw.close ();
                // set the new copy to be executable
                rootRA.chmod (scriptNameNew, "755");
                // write new system directory script
                FileWriter fw1 = new FileWriter(systemdScriptF.getAbsoluteFile());
                BufferedWriter bw1 = new BufferedWriter(fw1);
                bw1.write("[Unit]"+nl);
                bw1.write("Description=IBM Spectrum Protect Server instance "+instanceName+nl);
                bw1.write(nl);
                bw1.write("[Service]"+nl);
                bw1.write("TasksMax=infinity"+nl);
                // With Type=oneshot and RemainAfterExit=true, systemd runs ExecStart once and
                // keeps the unit active afterward, so ExecStop is run when the unit is stopped at
                // shutdown.
                bw1.write("Type=oneshot"+nl);
                bw1.write("RemainAfterExit=true"+nl);
                // Start, stop and reload all call the copied script, with the arguments start,
                // stop and restart; e.g. ExecStart=/opt/tsm/server/bin/inst1 start.
                bw1.write("ExecStart="+scriptNameNew+" start "+ nl);
                bw1.write("ExecStop="+scriptNameNew+" stop "+ nl);
                bw1.write("ExecReload="+scriptNameNew+" restart "+nl);
                bw1.write(nl);
                bw1.write("[Install]"+nl);
                // WantedBy=multi-user.target is the [Install] entry that systemctl enable acts on
                // further down.
                bw1.write("WantedBy=multi-user.target"+nl);
                bw1.write(nl);
                bw1.close();
                try
                {
                    // daemon-reload makes systemd read the unit file just written before it is
                    // linked and enabled.
                    String[] cmd =
                    {   "systemctl",
                        "daemon-reload"
                    };
                    // Runs in this JVM's process; if exec throws, for example because systemctl is
                    // not on the PATH, the catch below sets rc to 1.
                    Process p = run.exec(cmd);

                    BufferedInputStream in = new BufferedInputStream(p.getInputStream());
                    BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

                    String lineStr;

                    // Stdout is drained to the trace before waitFor, so the child cannot stall on
                    // a full output pipe while this thread waits.
                    while ((lineStr = inBr.readLine()) != null)
                    {
                        Trace.trPrintf(Trace.CONFIG, this, method, lineStr);
                    }

                    // Only exit code 1 sets rc to 1; other non-zero codes are just traced. Each
                    // later step overwrites rc, so it is checked after each command.
                    if (p.waitFor() != 0)
                    {
                        if (p.exitValue() == 1)
                        {
                            Trace.trPrintf(Trace.CONFIG, this, method, "systemctl daemon-reload Command Failed!(not completed)");
                            rc = 1;
                        }
                        else
                            Trace.trPrintf(Trace.CONFIG, this, method, "p.exitValue() is " + p.exitValue());
                    }
                    else
                    {
                        rc = 0;
                    }

                    inBr.close();
                    in.close();
                }
                catch(Exception e)
                {
                    // An exec failure or an interrupted waitFor counts as a failed step; the
                    // message goes only to the trace.
                    rc = 1;
                    String errString = e.getMessage();
                    Trace.trPrintf(Trace.CONFIG, this, method, errString);
                }
                if (rc != 0)
                    result = false;
                try
                {
                    // ln -sf /etc/systemd/system//autoin.service
                    // /etc/systemd/system/multi-user.target.wants/autoin.service
                    String[] cmd =
                    {"ln",
                            "-sf",
                            systemdScript,
                            wantsLink
                    };
                    // The -f flag replaces an existing link of the same name, so a leftover link
                    // from an earlier run does not make ln fail.
                    Process p = run.exec(cmd);

                    BufferedInputStream in = new BufferedInputStream(p.getInputStream());
                    BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

                    String lineStr;

                    while ((lineStr = inBr.readLine()) != null)
                    {
                        Trace.trPrintf(Trace.CONFIG, this, method, lineStr);
                    }

                    if (p.waitFor() != 0)
                    {
                        if (p.exitValue() == 1)
                        {
                            Trace.trPrintf(Trace.CONFIG, this, method, "ln -sf Command Failed!(not completed)");
                            rc = 1;
                        }
                        else
                            Trace.trPrintf(Trace.CONFIG, this, method, "p.exitValue() is " + p.exitValue());
                    }
                    else
                    {
                        rc = 0;
                    }

                    inBr.close();
                    in.close();
                }
                catch(Exception e)
                {
                    rc = 1;
                    String errString = e.getMessage();
                    Trace.trPrintf(Trace.CONFIG, this, method, errString);
                }
                // Worked example: daemon-reload exits 0 (rc 0), then ln exits 2, which leaves rc
                // at 0; this check passes, and result is lowered only by exit code 1 or an
                // exception.
                if (rc != 0)
                    result = false;

                try
                {
                    //systemctl enable autoin.service
                    String[] cmd =
                    {   "systemctl",
                            "enable",
                            serviceName
                    };
                    // The bare unit name is passed; the exit code of enable decides the last rc
                    // check and so the final result.
                    Process p = run.exec(cmd);

                    BufferedInputStream in = new BufferedInputStream(p.getInputStream());
                    BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

                    String lineStr;

                    while ((lineStr = inBr.readLine()) != null)
                    {
                        Trace.trPrintf(Trace.CONFIG, this, method, lineStr);
                    }

                    if (p.waitFor() != 0)
                    {
                        if (p.exitValue() == 1)
                        {
                            Trace.trPrintf(Trace.CONFIG, this, method, "systemctl enable Command Failed!(not completed)");
                            rc = 1;
                        }
                        else
                            Trace.trPrintf(Trace.CONFIG, this, method, "p.exitValue() is " + p.exitValue());
                    }
                    else
                    {
                        rc = 0;
                    }

                    inBr.close();
                    in.close();
                }
                catch(Exception e)
                {
                    rc = 1;
                    String errString = e.getMessage();
                    Trace.trPrintf( Trace.CONFIG, this, method, errString);
                }
                if (rc != 0)
                    result = false;

            }
        }
        catch (Exception e)
        {
            // Reached for any exception outside the three command blocks (session, existence
            // checks, template copy, chmod, unit write); it is the only place in addNew that sets
            // the errString field.
            errString = e.getMessage();
            Trace.trPrintf(Trace.CONFIG, this, method,
                           "IOException writing init.d rc file");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }

        return result;

    }

    /**
     * Installs through init.d: copies the template to /etc/init.d/<userid> with the same
     * substitutions as addNew, then tries chkconfig, then insserv on SUSE, then hand-made
     * rc-directory links. Each fallback runs only when the step before left rc non-zero. A final
     * non-zero rc returns false, with stdout:stderr of the last command in errString.
     */
    public boolean addOrg()
    {
        String method = "addOrg";

        String serviceName = userid;
        String scriptName = "/etc/init.d/"+serviceName;
        ProgramOutput po = null;
        // The -1 start is never tested; rc takes the chkconfig --add return code before any check
        // reads it.
        int rc = -1;
        String scriptToCopy = serverdb.getServerTsmDir () + "/server/bin/dsmserv.rc";
        boolean result = true;

        try
        {
            rootRA.beginSession();

            // A script from an earlier registration is unregistered and deleted by removeOrg
            // before it is written again.
            if (rootRA.exists (scriptName))
                removeOrg();

            if (!rootRA.exists(scriptToCopy))
            {
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "dsmserv.rc does not exist in server bin directory.");
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "Cannot configure autostart for tsm instance");
                result = false;
            }
            else if (!rootRA.exists (INITD))
            {
                Trace.trPrintf(Trace.CONFIG, this, method,
                        INITD + " does not exist.");
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "Cannot configure autostart for tsm instance");
                result = false;
            }
            else
            {
                // Unlike addNew, the copy is written straight into /etc/init.d/<userid>, the file
                // that chkconfig, insserv and the rc links all refer to.
                ConvertingWriter cw = rootRA.getFileWriter (scriptName, false);
                String nl = cw.getLineSeparator ();

                BufferedReader br = new BufferedReader (rootRA
                        .getFileReader (scriptToCopy));
                String line = null;
                while ((line = br.readLine ()) != null)
                {
                    if (line.startsWith ("# pidfile: "))
                        cw.write("# pidfile: /var/run/dsmserv_"
                                + userid + "_su.pid" + nl);
                    else if (line.startsWith ("instance_dir="))
                        cw.write ("instance_dir=" + instanceDir + nl);
                    else if (line.startsWith ("instance_user="))
                        cw.write ("instance_user=" + userid + nl);
                    else if (line.startsWith ("instance="))
                        cw.write ("instance=" + userid + nl);
                    else if (line.startsWith ("serverBinDir="))
                        cw.write ("serverBinDir=\""
                                + serverdb.getServerBinDir ()
                                + "\"" + nl);
                    else
                        cw.write (line + nl);
                }
                br.close ();
                cw.close ();
                // set the new copy to be executable
                rootRA.chmod (scriptName, "755");

                Trace.trPrintf(Trace.CONFIG, this, method,
                        "Attempting to add server to autostart with chkconfig");
                // chkconfig is given the bare script name from the init.d directory, which is why
                // the copy is named after userid.
                po = rootRA.run("chkconfig --add " + serviceName);
                rc = po.getReturnCode();
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "chkconfig add finished with return code:" + rc);
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "chkconfig add stdout:" + po.getStdout());
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "chkconfig add stdout:" + po.getStderr());

                // turn on chkconfig if it succeeded, turn on for level 3 and
                // 5
                if (rc == 0)
                {
                    // Runs only when --add succeeded; its return code replaces the add code, so a
                    // failure at either step sends control to the fallbacks.
                    po = rootRA.run("chkconfig --level 35 " + serviceName
                            + " on");
                    rc = po.getReturnCode();
                    Trace.trPrintf(Trace.CONFIG, this, method,
                            "chkconfig level finished with return code:" + rc);
                    Trace.trPrintf(Trace.CONFIG, this, method,
                            "chkconfig level stdout:" + po.getStdout());
                    Trace.trPrintf(Trace.CONFIG, this, method,
                            "chkconfig level stdout:" + po.getStderr());
                }

                // insserv is tried only when chkconfig failed and the OS reports SUSE Linux; its
                // return code then decides whether the manual links below are made.
                if (rc != 0
                        && rootRA.getOS().getOSResourceType().equals(
                                OSResourceType.SUSELinux))
                {
                    po = rootRA.run("insserv -d " + scriptName);
                    rc = po.getReturnCode();
                    Trace.trPrintf(Trace.CONFIG, this, method,
                            "insserv -d finished with return code:" + rc);
                    Trace.trPrintf(Trace.CONFIG, this, method, "insserv -d stdout:"
                            + po.getStdout());
                    Trace.trPrintf(Trace.CONFIG, this, method, "insserv -d stdout:"
                            + po.getStderr());
                }

                // Manual fallback: for userid inst1 it links /etc/rc3.d/S80inst1 and
                // /etc/rc5.d/S80inst1 to /etc/init.d/inst1 to start, then K20inst1 in rc0.d, rc1.d
                // and rc6.d to stop.
                if (rc != 0)
                {
                    if (rootRA.exists ("/etc/rc3.d"))
                    {
                        // The link name S80<userid> is relative, so the current directory set here
                        // decides where the link lands.
                        rootRA.setCurrentDirectory ("/etc/rc3.d");
                        po = rootRA.run ("ln -s " + scriptName + " S80"
                                         + serviceName);
                        rc = po.getReturnCode ();
                        Trace.trPrintf(Trace.CONFIG, this, method,
                                "running command: ln -s " + scriptName +
                                " S80" + serviceName);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStdout ());
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStderr ());
                    }
                    else
                    {
                        Trace
                                .trPrintf(Trace.CONFIG, this, method,
                                        "/etc/rc3.d does not exist. Cannot configure autostart for run level 3.");
                    }
                    // rc is overwritten by the rc5.d link, so a failed rc3.d link goes unseen when
                    // this one succeeds; if neither directory exists, rc keeps the earlier
                    // non-zero value and every K20 link below is skipped.
                    if (rootRA.exists ("/etc/rc5.d"))
                    {
                        rootRA.setCurrentDirectory ("/etc/rc5.d");
                        po = rootRA.run ("ln -s " + scriptName + " S80"
                                         + serviceName);
                        rc = po.getReturnCode ();
                        Trace.trPrintf(Trace.CONFIG, this, method,
                                "running command: ln -s " + scriptName
                                + " S80" + serviceName);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStdout ());
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStderr ());
                    }
                    else
                    {
                        Trace
                                .trPrintf(Trace.CONFIG, this, method,
                                        "/etc/rc5.d does not exist. Cannot configure autostart for run level 5.");
                    }

                    // Each stop link is made only when the previous link command returned 0, so
                    // the first failure skips the rest and its output becomes errString.
                    if (rc == 0 && rootRA.exists ("/etc/rc0.d"))
                    {
                        rootRA.setCurrentDirectory ("/etc/rc0.d");
                        po = rootRA.run ("ln -s " + scriptName + " K20"
                                         + serviceName);
                        rc = po.getReturnCode ();
                        Trace.trPrintf(Trace.CONFIG, this, method,
                                "running command: ln -s " + scriptName + " K20"
                                + serviceName);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStdout ());
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStderr ());
                    }

                    if (rc == 0 && rootRA.exists ("/etc/rc1.d"))
                    {
                        rootRA.setCurrentDirectory ("/etc/rc1.d");
                        po = rootRA.run ("ln -s " + scriptName + " K20"
                                         + serviceName);
                        rc = po.getReturnCode ();
                        Trace.trPrintf(Trace.CONFIG, this, method,
                                "running command: ln -s " + scriptName + " K20"
                                + serviceName);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStdout ());
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStderr ());
                    }

                    if (rc == 0 && rootRA.exists ("/etc/rc6.d"))
                    {
                        rootRA.setCurrentDirectory ("/etc/rc6.d");
                        po = rootRA.run ("ln -s " + scriptName + " K20"
                                         + serviceName);
                        rc = po.getReturnCode ();
                        Trace.trPrintf(Trace.CONFIG, this, method,
                                "running command: ln -s " + scriptName + " K20"
                                + serviceName);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStdout ());
                        Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                                       + po.getStderr ());
                    }

                }

                // po is not null here, because reaching this branch means chkconfig --add ran; the
                // stored text comes from whichever command ran last.
                if (rc != 0)
                {
                    errString = po.getStdout () + ":" + po.getStderr ();
                    result = false;
                }
            }
        }
        catch (ConnectException e)
        {
            // ConnectException is a subclass of IOException, so Java requires this clause to come
            // before the IOException clause for its own message to be traced.
            errString = e.getMessage();
            Trace
                    .trPrintf(Trace.CONFIG, this, method,
                            "ConnectException getting local connection to machine.");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }
        catch (RemoteAccessAuthException e)
        {
            errString = e.getMessage();
            Trace
                    .trPrintf(
                            Trace.CONFIG,
                            this,
                            method,
                            "RemoteAccessAuthException getting local connection to machine.");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }
        catch (IOException e)
        {
            errString = e.getMessage();
            Trace.trPrintf(Trace.CONFIG, this, method,
                    "IOException writing init.d rc file");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }
        Trace.trExit(Trace.CONFIG, this, method);
        return result;
    }

    /**
     * When /etc/init.d/<userid> exists, unregisters it with chkconfig (insserv on SUSE if that
     * fails) and deletes it; otherwise it does nothing. Command return codes are only traced, so
     * false comes only from a ConnectException, RemoteAccessAuthException or IOException, each of
     * which also sets errString.
     */
    public boolean removeOrg()
    {
        String method = "removeOrg";
        String scriptName = "/etc/init.d/" + userid;
        String serviceName = userid;
        boolean result = true;

        // rc only feeds the SUSE test and the trace; it never changes result.
        int rc = 0;

        try
        {
            rootRA.beginSession();
            if (rootRA.exists (scriptName))
            {
                ProgramOutput po = rootRA.run ("chkconfig --del "
                                               + serviceName);
                rc = po.getReturnCode ();
                Trace.trPrintf(Trace.CONFIG, this, method,
                        "Running command: chkconfig --del " + serviceName
                        + " .");
                Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                               + po.getStdout ());
                Trace.trPrintf(Trace.CONFIG, this, method, "cmd stderr:"
                               + po.getStderr ());

                // On SUSE a failed chkconfig --del is retried with insserv -r on the full script
                // path.
                if (rc != 0
                        && rootRA.getOS().getOSResourceType().equals(
                                OSResourceType.SUSELinux))
                {
                    po = rootRA.run("insserv -r " + scriptName);
                    rc = po.getReturnCode();
                    Trace.trPrintf(Trace.CONFIG, this, method,
                            "Running command: insserv -r " + scriptName
                                    + " .");
                    Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
                    Trace.trPrintf(Trace.CONFIG, this, method, "cmd stdout:"
                            + po.getStdout());
                    Trace.trPrintf(Trace.CONFIG, this, method, "cmd stderr:"
                            + po.getStderr());
                }

                // The script is deleted whatever the unregister commands returned.
                rootRA.rm (scriptName, false, false);
            }
        }
        catch (ConnectException e)
        {
            errString = e.getMessage();
            Trace.trPrintf(Trace.CONFIG, this, method,
                           "ConnectException while trying to remove init.d dsmserv.rc file.");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }
        catch (RemoteAccessAuthException e)
        {
            errString = e.getMessage();
            Trace.trPrintf(Trace.CONFIG, this, method,
                    "RemoteAccessAuthException while trying to remove init.d dsmserv.rc file");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }
        catch (IOException e)
        {
            errString = e.getMessage();
            Trace.trPrintf(Trace.CONFIG, this, method,
                    "IOException removing init.d rc file");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }
        Trace.trExit(Trace.CONFIG, this, method, "result: " + result);
        return result;
    }

    /**
     * Undoes addNew: when /etc/systemd/system/<userid>.service exists it stops and disables the
     * service, deletes the unit file and its wants link, then reloads systemd. It works only
     * through java.io and Runtime.exec, never rootRA. Each command's rc is only traced and each
     * command's exceptions are caught in its own block, so result is false only for an exception
     * outside those blocks.
     */
    private boolean removeNew()
    {
        String method = "removeNew";
        String serviceName = userid;
        String serviceDir = "/etc/systemd/system/";
        // unit files are written by addNew with a ".service" suffix
        String servicePath = serviceDir+serviceName+".service";
        String wantsDir = "/etc/systemd/system/multi-user.target.wants/";
        String wantsLinkPath = wantsDir+serviceName+".service";
        boolean result = true;
        // Each command resets it: exit 0 gives 0, exit 1 gives 1, and other codes keep the
        // previous value for the trace.
        int rc = 0;
        File script = new File(servicePath);
        File wantsLink = new File(wantsLinkPath);
        Runtime run = Runtime.getRuntime();

        try
        {
            // Checked on the machine running this JVM; when the unit file is absent, nothing is
            // stopped or disabled and true is returned.
            if (script.exists())
            {
                try
                {
                    // Stop comes first, so the running instance is shut down while its unit file
                    // is still in place.
                    String cmd[] =
                    {   "systemctl",
                            "stop",
                            serviceName
                    };

                    Process p = run.exec(cmd);
                    BufferedInputStream in = new BufferedInputStream(p.getInputStream());
                    BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

                    String lineStr;

                    while ((lineStr = inBr.readLine()) != null)
                    {
                        Trace.trPrintf(Trace.CONFIG, this, method, lineStr);
                    }

                    if (p.waitFor() != 0)
                    {
                        if (p.exitValue() == 1)
                        {
                            Trace.trPrintf(Trace.CONFIG, this, method, "systemctl stop Command Failed!");
                            rc = 1;
                        }
                        else
                            Trace.trPrintf(Trace.CONFIG, this, method, "p.exitValue() is " + p.exitValue());
                    }
                    else
                    {
                        rc = 0;
                    }

                    inBr.close();
                    in.close();
                }
                catch(Exception e)
                {
                    rc = 1;
                    String errString = e.getMessage();
                    Trace.trPrintf(Trace.CONFIG, this, method, errString);
                }

                // The command text is traced after it ran, together with the rc left by the block
                // above.
                Trace.trPrintf(Trace.CONFIG, this, method,
                               "Running command: systemctl stop " + serviceName + " .");
                Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);

                try
                {
                    String cmd[] =
                    {   "systemctl",
                            "disable",
                            serviceName
                    };

                    Process p = run.exec(cmd);
                    BufferedInputStream in = new BufferedInputStream(p.getInputStream());
                    BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

                    String lineStr;

                    while ((lineStr = inBr.readLine()) != null)
                    {
                        Trace.trPrintf(Trace.CONFIG, this, method, lineStr);
                    }

                    if (p.waitFor() != 0)
                    {
                        if (p.exitValue() == 1)
                        {
                            Trace.trPrintf(Trace.CONFIG, this, method, "systemctl disable Command Failed!");
                            rc = 1;
                        }
                        else
                            Trace.trPrintf(Trace.CONFIG, this, method, "p.exitValue() is " + p.exitValue());
                    }
                    else
                    {
                        rc = 0;
                    }

                    inBr.close();
                    in.close();
                }
                catch(Exception e)
                {
                    rc = 1;
                    String errString = e.getMessage();
                    Trace.trPrintf(Trace.CONFIG, this, method, errString);
                }

                Trace.trPrintf(Trace.CONFIG, this, method,
                               "Running command: systemctl disable " + serviceName + " .");
                Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);

                // Deletion comes after stop and disable; File.delete signals failure only by its
                // return value, so the steps below run either way.
                script.delete();

                if(wantsLink.exists())
                {
                    wantsLink.delete();
                }

                try
                {
                    String cmd[] =
                    {   "systemctl",
                            "daemon-reload"
                    };

                    // daemon-reload after the deletions makes systemd drop the removed unit from
                    // its loaded set.
                    Process p = run.exec(cmd);
                    BufferedInputStream in = new BufferedInputStream(p.getInputStream());
                    BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

                    String lineStr;

                    while ((lineStr = inBr.readLine()) != null)
                    {
                        Trace.trPrintf(Trace.CONFIG, this, method, lineStr);
                    }

                    if (p.waitFor() != 0)
                    {
                        if (p.exitValue() == 1)
                        {
                            Trace.trPrintf(Trace.CONFIG, this, method, "systemctl daemon-reload Command Failed!");
                            rc = 1;
                        }
                        else
                            Trace.trPrintf(Trace.CONFIG, this, method, "p.exitValue() is " + p.exitValue());
                    }
                    else
                    {
                        rc = 0;
                    }

                    inBr.close();
                    in.close();
                }
                catch(Exception e)
                {
                    rc = 1;
                    String errString = e.getMessage();
                    Trace.trPrintf(Trace.CONFIG, this, method, errString);
                }

                Trace.trPrintf(Trace.CONFIG, this, method,
                               "Running command: systemctl daemon-reload.");
                Trace.trPrintf(Trace.CONFIG, this, method, "cmd rc:" + rc);
            }
        }
        catch (Exception e)
        {
            // Only exceptions outside the three command blocks arrive here, for example a
            // SecurityException from the java.io checks or deletions.
            String errString = e.getMessage();
            Trace.trPrintf(Trace.CONFIG, this, method,
                           "IOException removing init.d rc file");
            Trace.trPrintf(Trace.CONFIG, this, method, errString);
            result = false;
        }

        Trace.trPrintf(Trace.CONFIG, this, method, "result: " + result);
        return result;
    }
}
