package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.BaseProtocol;
import com.ibm.tivoli.remoteaccess.LocalUNIXProtocol;
import com.ibm.tivoli.remoteaccess.LocalWindowsProtocol;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.ProtocolType;
import com.ibm.tivoli.remoteaccess.REXECProtocol;
import com.ibm.tivoli.remoteaccess.RSHProtocol;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.SSHProtocol;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.ibm.tivoli.remoteaccess.WindowsService;
import com.ibm.tivoli.remoteaccess.WindowsServiceState;
import com.ibm.tivoli.remoteaccess.log.JreLogAdapter;
import com.syrerio.dsm.ServerConfig.util.Trace;
import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.Properties;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ServerDB implements ServerConfigConstants, OutputParser
{
    static private ServerDB _myInstance = null;

    private String userid = null;
    private String adminId = null;
    private byte[] adminPw = null;
    public String hostname;
    private boolean isRemote = false;
    public String stdTotalOutput = null;
    private RemoteAccess _rootRA = null;
    private boolean isWindows; // TRUE = windows; else UNIX-based server (AIX, HP, Sun, Linux)
    private Trace _tr = null;

    // Check for the proper su access to root user.
    public boolean isSuAvailable(String user)
    {
        String cmd = null;
        int rc = 0;
        Boolean isSU = true;
        Boolean keepGoing = true;
        String suFileName = "/usr/bin/su";

        // check if su is allowed and can use it for other user.
        Trace("Check if su exist and fuctions on this system.");
        // su must run a harmless command as the user and exit 0 before the permission bits on
        // /usr/bin/su are examined at all.
        cmd = "su - " + user + " -c \"ls -la\"";

        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, true, true, null);
        Trace("Output of command: " + cmd + " return code: " + rc);

        // Check the return code.
        if (rc == 0)
        {
            keepGoing = true;
        }
        else
        {
            isSU = false;
            keepGoing = false;
            Trace("No Su for current user");
        }

        // Check that su is executable by the user.
        if (keepGoing == true)
        {
            // If reading the file attributes throws, isSU stays true from the successful su run
            // above.
            try
            {
                Path path = Paths.get(suFileName);
                Set<PosixFilePermission> set = Files.getPosixFilePermissions(path);
                Trace(suFileName + " : " + PosixFilePermissions.toString(set));

                FileOwnerAttributeView file = Files.getFileAttributeView(path, FileOwnerAttributeView.class);
                rc = 0;

                UserPrincipal userAttr = file.getOwner();
                PosixFileAttributes attr = Files.readAttributes(path, PosixFileAttributes.class);

                Trace("Owner: " + userAttr.getName());
                Trace("Owner: " + attr.owner().getName() + " Group: " + attr.group().getName());

                // PosixFilePermissions.toString always yields nine characters in owner, group,
                // other order, so index 5 is group execute and index 8 is other execute. For
                // "rwxr-x---", group is 'x' and other is '-'.
                char groupExec = PosixFilePermissions.toString(set).charAt(5);
                char otherExec = PosixFilePermissions.toString(set).charAt(8);

                Trace("group: " + groupExec + " other: " + otherExec);

                // Other-execute is enough on its own. The group's execute bit only counts when the
                // user belongs to the file's group.
                if ((otherExec == 'x') || (otherExec == 'X'))
                {
                    isSU = true;
                    keepGoing = false;
                    Trace("Other is execuable");
                }
                else
                {
                    Trace("Other is not execuable, checking group attributes.");
                    if ((groupExec == 'x') || (groupExec == 'X'))
                    {
                        // grep -w matches the group name only as a whole word in the user's group
                        // list. grep -q reports only through the exit code, where 0 means found.
                        cmd = "id -Gn " + user + " | grep -qw " + attr.group().getName();
                        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, true, true, null);

                        if (rc == 0)
                        {
                            Trace("User is in the group: " + attr.group().getName());
                            isSU = true;
                            keepGoing = false;
                        }
                        else
                        {
                            Trace("User is NOT in the group: " + attr.group().getName());
                            isSU = false;
                            keepGoing = false;
                        }
                    }
                    else
                    {
                        Trace("Group is not execuable");
                        isSU = false;
                        keepGoing = false;
                    }

                }

            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }

        return isSU;

    }


    public String formatLocalHostList(String spHostName)
    {
        // List of potential host name vars
        String host1 = null;
        String host2 = null;
        String host3 = null;
        String cmd = null;
        int rc = 0;
        String hostOutput = null;
        String localHostname = "localhost";

        // first list item is the stripped hostname
        cmd = "hostname";
        // Every checkCmd call overwrites the shared stdTotalOutput, so each result must be read
        // before the next command runs.
        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
        Trace("Command: " + cmd);
        Trace("Output host1: " + stdTotalOutput);
        if ((stdTotalOutput != null) && (stdTotalOutput.length() > 0))
        {
            host1 = stdTotalOutput;
            hostOutput = host1 + " ";
            System.out.println("host1: " + host1);
            System.out.println("hostOutput: " + hostOutput);
        }

        // Add the fqdn to the output list
        hostOutput += spHostName + " ";

        // Add the local host name to the output data.
        hostOutput += localHostname + " ";

        System.out.println("hostOutput: " + hostOutput);

        // Add the node's IP addresses
        cmd = "hostname -I";
        Trace("Command: " + cmd);
        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
        Trace("Output host2: " + stdTotalOutput);
        if ((stdTotalOutput != null) && (stdTotalOutput.length() > 0))
        {
            host2 = stdTotalOutput;
            hostOutput += host2 + " ";
            Trace("host2: " + host1);
            Trace("hostOutput: " + hostOutput);
        }


        // Try to get the primary IP that maps to the interface when looking in the hosts files
        cmd = "hostname -I | cut -d \" \" -f1";
        Trace("Command: " + cmd);
        rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
        Trace("output: " + stdTotalOutput);
        if ((stdTotalOutput != null) && (stdTotalOutput.length() > 0))
        {
            // The trailing space inside the pattern stops one address from matching a longer
            // address that starts with the same digits.
            cmd = "grep \"" + stdTotalOutput + " \" /etc/hosts";
            rc = checkCmd(new String[] { "/bin/sh", "-c", cmd }, false, true, "");
            Trace("Output: " + stdTotalOutput);
            if ((rc == 0) && (stdTotalOutput != null) && (stdTotalOutput.length() > 0))
            {
                host3 = stdTotalOutput;
                hostOutput += host3 + " ";
                Trace("host3: " + host1);
                Trace("hostOutput: " + hostOutput);
            }
        }

        // Split up the string

        Trace("Total Output: " + hostOutput);

        // Tokens are split on single spaces only. Empty tokens from doubled spaces are dropped by
        // the length checks below.
        String[] tokens = hostOutput.split(" ");

        String output = "[";

        String checkOutPut = "";
        String cleanStr = null;

        // Add each unique token, quoted, to the list.
        for (int i = 0; i < tokens.length; i++)
        {
            cleanStr = tokens[i].trim();
            Trace("Token:" + tokens[i] + ": Clean Token:" + cleanStr + ":");

            // Special case for first item.
            if ((i == 0) && ((cleanStr != null) && (cleanStr.length() > 0)))
            {
                output += "\"" + cleanStr + "\"";
                checkOutPut = "\"" + cleanStr + "\"";
                Trace("First pass adding string: " + cleanStr);
            }
            else if ((i < tokens.length) && (cleanStr != null) && (cleanStr.length() > 0))
            {
                // checkOutPut mirrors the body of output without the brackets, so strExist can
                // test membership against the quoted entries.
                if (strExist(cleanStr, checkOutPut) == false)
                {
                    Trace("Existing String:  " + output + " Adding String: " + cleanStr);
                    output += ",\"" + cleanStr + "\"";
                    checkOutPut += ",\"" + cleanStr + "\"";
                }
            }
        }

        output += "]";
        Trace("Formatted output: " + output);

        return (output);
    }

    public Boolean strExist(String matchStr, String mainStr)
    {
        Boolean found = false;
        // Entries are compared whole and case-sensitively after wrapping matchStr in quotes.
        // "node1" does not match "node1.lab". An empty mainStr splits to one empty entry and never
        // matches.
        String[] tokens = mainStr.split(",");
        String compareStr = "\"" + matchStr + "\"";

        for (int i = 0; i < tokens.length; i++)
        {
            if (tokens[i].compareTo(compareStr) == 0)
            {
                found = true;
                Trace("String: " + tokens[i] + " matches string: " + compareStr);
                break;
            }
            else
            {
                Trace("String: " + tokens[i] + " does not match string: " + compareStr);
            }
        }
        return (found);
    }




    private String serverTsmDir = null;

    private String traceFile = null;

    private ProtocolType[] pt;

    /**
     * This constructor is used if you intend to access the local system on which this class is running
     * 
     * @throws ConnectException
     * @throws RemoteAccessAuthException
     */

    private ServerDB(String fileName, String serverBin) throws ConnectException, RemoteAccessAuthException
    {
        final String method = "Local constructor";
        boolean isWindows = false;
        boolean isPrivileged = false;
        String traceDir = null;

        // The instance is published before any connection or privilege check. It stays assigned
        // even when this constructor then throws.
        _myInstance = this;

        hostname = "127.0.0.1";
        adminPw = null;

        Properties prop = System.getProperties();

        if (prop.getProperty("os.name").toLowerCase().startsWith("windows"))
            isWindows = true;

        CommonConstructor(isWindows);
        System.err.println("Made it past common constructor");

        if (isWindows)
        {
            System.err.println("Creating local protocol");
            _rootRA = new LocalWindowsProtocol();
        }
        else
        {
            _rootRA = new LocalUNIXProtocol();
            if (traceDir == null)
                traceDir = "/var/tivoli/tsm";
            try
            {
                new File(traceDir).mkdirs();
            }
            catch (Exception e)
            {
                // Most likely, already exists
            }
        }
        System.err.println("starting local session");
        // The session must be open before the registry lookup below, since that lookup goes
        // through _rootRA.
        _rootRA.beginSession();
        System.err.println("local session started");

        System.err.println("Filename: " + fileName);
        if (fileName != null)
        {
            if (isWindows)
            {
                System.err.println("Querying registry");
                traceDir = getRegistryKey((WindowsProtocol) _rootRA, "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server", "Path", "localhost",
                        true);
                System.err.println("Registry value set to " + traceDir);
                // The registry Path value names the server directory, and its parent becomes the
                // trace directory. "C:\Tivoli\TSM\server" gives "C:\Tivoli\TSM". A missing or
                // empty value falls back to "c:".
                if (traceDir != null && traceDir.length() > 0)
                    traceDir = new File(traceDir).getParent();
                else
                    traceDir = "c:";
                System.err.println("Tracedir set to " + traceDir);
                traceFile = traceDir + "\\" + fileName;
                System.err.println("Trace file set to " + traceFile);
            }
            else
            {
                traceFile = traceDir + "/" + fileName;
            }
            // The trace file is opened before the first trEntry call so that entry trace lands in
            // the file.
            _tr = new Trace();
            _tr.initFile(traceFile);
        }

        System.err.println("Our first trace ");
        Trace.trEntry(Trace.CONFIG, this, method);

        if (isWindows)
        {
            try
            {
                // start Remote Registry service for a Windows server
                WindowsProtocol wp = (WindowsProtocol) _rootRA;
                WindowsService rrService = wp.getService("RemoteRegistry");
                WindowsServiceState rrState = rrService.getState();
                Trace.trPrintf(Trace.CONFIG, this, method, "Current remote registry state: " + rrState);
                if (rrState != WindowsServiceState.running)
                {
                    Trace.trPrintf(Trace.CONFIG, this, method, "Attempting to start remote registry service");
                    wp.serviceControl("RemoteRegistry", 0);
                }
            }
            catch (Exception e)
            {

                Trace.trFFDC(Trace.CONFIG, this, method, e);
                Trace.trPrintf(Trace.CONFIG, this, method, "If the remote registry service isn't started, connections may fail");

            }
        }
        else
        {
            // serverTsmDir is two levels above the server binary.
            // "/opt/tivoli/tsm/server/bin/dsmserv" gives "/opt/tivoli/tsm/server". It is assigned
            // only on this non-Windows branch.
            serverTsmDir = (new File(serverBin)).getParentFile().getParent();
        }

        System.err.println("Setup RXA logging");
        // This runs after traceDir is settled because the three RXA log files are created in that
        // directory.
        setupRXALogging(traceDir, isWindows);
        System.err.println("Set our platform");


        setPlatform();

        try
        {
            if (isWindows)
                isPrivileged = checkPrivilegedLogin();
            else
                isPrivileged = _rootRA.isPrivilegedLogin(null);
            System.err.println("are we privileged?" + isPrivileged);
            // When the privilege query says no, accessTest gets a second chance. Only its Windows
            // branch can return true, so elsewhere this path always ends in the exception below.
            if (!isPrivileged)
            {
                if (!accessTest(_rootRA))
                {
                    Trace.trPrintf(Trace.CONFIG, this, method, "isPrivilegedLogin returned false");
                    RemoteAccessAuthException e = new RemoteAccessAuthException("Local user is not privileged");
                    e.fillInStackTrace();
                    throw e;
                }
                else
                {
                    Trace("accessTest successful continuing...");
                }
	        }
	    }
	    catch (java.net.ConnectException ce)
	    {
	        // A ConnectException whose message starts with CTGRI0020E is turned into an
	        // authentication failure. Any other ConnectException is rethrown unchanged.
	        if (ce.getMessage().startsWith("CTGRI0020E"))
	        {
	            Trace.trPrintf(Trace.CONFIG, this, method, "Received CTGRI002E on isPrivilegedLogin call");
	            RemoteAccessAuthException e = new RemoteAccessAuthException("Local user is not privileged");
	            e.fillInStackTrace();
	            throw e;
	        }
	        Trace.trPrintf(Trace.CONFIG, this, method, "Received exception on isPrivilegedLogin call");
	        ce.printStackTrace();
	        throw ce;
	    }
	    
	    Trace.trPrintf(Trace.CONFIG, this, method, "Connection established");
	    Trace.trExit(Trace.CONFIG, this, method);
	}

    public boolean checkPrivilegedLogin()
    {
        String method = "checkPrivilegedLogin";
        int rc = 0;
        RemoteAccess rootRA = getRootRA();
        String cmd = null;
        String msgs = null;
        String msgs1 = null;
        boolean rc_boolean = false;

        Trace.trEntry(Trace.CONFIG, this, method, "Enter " + method);
	    		
	    // The executable path is quoted so that a server directory containing spaces stays one
	    // argument.
	    cmd = "\"" + serverTsmDir + "\\server\\TSMCredCheck\" -a ";
	    Trace.trPrintf(Trace.CONFIG, this, method, "Command: " + cmd);
	    try
	    {
	        ProgramOutput po = rootRA.run(cmd);
	        rc = po.getReturnCode();
	        msgs = po.getStdout();
	        msgs1 = po.getStderr();
	        Trace.trPrintf(Trace.CONFIG, this, method, "Return Code: " + rc + " Standard Output from cmd: " + msgs + " Standard Error from cmd: " + msgs1);
	    }
	    catch (Exception e)
	    {
	        Trace.trFFDC(Trace.CONFIG, this, method, e);
	    }

	    // TSMCredCheck reports a privileged login with exit code 1, not 0. If the run throws, rc
	    // stays 0 and the result is false.
	    if (rc == 1)
	    	rc_boolean = true;
		
            return rc_boolean;
    }

    private ServerDB(String hostname, String adminId, String adminPassword) throws ConnectException, RemoteAccessAuthException
    {
        final String method = "constructor";
        _tr = new Trace();
        _tr.initWebSphere();

        boolean isPriv = false;
        boolean isWindows = false;

        Properties prop = System.getProperties();

        // isWindows comes from the os.name of the local JVM, not from the remote host.
        if (prop.getProperty("os.name").toLowerCase().startsWith("windows"))
            isWindows = true;

        Trace.trEntry(Trace.CONFIG, this, method, "hostname: " + hostname + ", admin id: " + adminId);

        // This always passes true, so the five-entry Windows protocol list is used whatever the
        // platform.
        CommonConstructor(true);

        this.hostname = hostname;
        // getBytes() encodes with the platform default charset.
        adminPw = adminPassword.getBytes();
        this.adminId = adminId;

        isRemote = true;
        Trace.trPrintf(Trace.CONFIG, this, method, "Attempting remote root connection");
        _rootRA = makeConnection(hostname, adminId, adminPw);

        if (isWindows) // Windows
            isPriv = checkPrivilegedLogin();
        else
            // Unix (AIX, HP, Sun, Linux)
            isPriv = _rootRA.isPrivilegedLogin(null);

        if (_rootRA != null && isPriv)
        {
            Trace.trPrintf(Trace.CONFIG, this, method, "Connection established");
        }
        else
        {
            String msg;
            // A null connection is reported as bad credentials. A live connection without
            // privilege is reported as not privileged.
            if (_rootRA == null)
                msg = "Userid and/or password for " + adminId + " is invalid";
            else
                msg = "User " + userid + " is not privileged";

            Trace.trPrintf(Trace.CONFIG, this, method, msg);
            RemoteAccessAuthException e = new RemoteAccessAuthException(msg);
            e.fillInStackTrace();
            throw e;
        }

        setPlatform();
        Trace.trExit(Trace.CONFIG, this, method);
    }

    private boolean accessTest(RemoteAccess ra)
    {
        String testDirName = "testCredentials";
        String traceDir = "";
        String testPath = "";
        boolean found = false;

        Trace("Enter");

        if (ra == null)
        {
            return false;
        }

        // Only Windows is probed, using the registry's server Path as the place to create the test
        // directory.
        if (isWindows)
        {
            Trace("Querying registry");
            traceDir = getRegistryKey((WindowsProtocol) ra, "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server", "Path", "localhost", true);

            if (traceDir == null || traceDir.length() == 0)
            {
                Trace("Registry key could not be read. Returning false");
                return false;
            }

            // Create a test directory and look for it in its parent directory
            File test = new File(traceDir + '\\' + testDirName);

            try
            {
                testPath = test.getAbsolutePath();
                try
                {
                    // A directory left over from an earlier run is removed first, so finding it
                    // afterwards proves this run created it. A failed removal is only traced.
                    ra.rm(testPath, true, true);
                }
                catch (Exception e)
                {
                    Trace("Unable to remove directory " + testPath + " continuing...");
                }
                Trace("Creating directory");
                ra.mkDir(testPath);

                File testParent = test.getParentFile();

                File fi[] = testParent.listFiles();

                if (fi != null)
                {
                    for (int j = 0; j < fi.length; j++)
                    {
                        String fn = fi[j].getName();
                        if (fn.equals(testDirName))
                        {
                            Trace("Test Directory found.");
                            found = true;
                            break;
                        }
                    }
                }

                // Clean up the test directory
                try
                {
                    Trace("Cleaning up.");
                    ra.rm(test.getAbsolutePath(), true, true);
                }
                catch (Exception e)
                {
                    Trace("Directory " + testDirName + " could not be deleted. Continuing...");
                    Trace(e);
                }
                Trace("Returning " + found);
                return found;
            }
            catch (Exception e)
            {
                Trace("Directory " + testDirName + " could not be created. Returning false");
                Trace(e);
                return false;
            }
        }
        else
        {
            Trace("Returning False");
            return false;
        }
    }

    /**
     * Sets up RXA logging; this uses Java Util Logging, and the RXA logging levels are turned up all the way.
     * 
     * @param traceDir the directory to dump the log files into
     * @param isWindows is the system Windows or not
     */
    private void setupRXALogging(String traceDir, boolean isWindows)
    {
        try
        {
            String pathCat = "/";
            if (isWindows)
                pathCat = "\\";


            Logger javaLogger = Logger.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
            javaLogger.setLevel(Level.FINEST);  //Set the lowest level to log.
            // Without this, records would also reach the root logger's handlers.
            javaLogger.setUseParentHandlers(false); // Do not use the console to output logging.
            
            // This is the messages log: a 1,000,000-byte limit, one file generation, appended
            // across runs. It only takes INFO and above, although the logger passes everything
            // from FINEST up.
            Handler msgHndlr = new FileHandler(traceDir + pathCat + "rxa_message.log", 1000000, 1, true);    
            msgHndlr.setLevel(Level.INFO); // Only output INFO messages to this log.
            msgHndlr.setFormatter(new SimpleFormatter());
    
            // This is the trace log with a 10,000,000-byte limit. It takes every level the logger
            // passes.
            Handler trcHndlr = new FileHandler(traceDir + pathCat + "rxa_trace.log", 10000000, 1, true);    
            trcHndlr.setLevel(Level.FINEST); // Let all levels be output to this log.
            trcHndlr.setFormatter(new SimpleFormatter());
    
            javaLogger.addHandler(msgHndlr);  // Add the message handler
            javaLogger.addHandler(trcHndlr);  // Add the trace handler
    
            com.ibm.tivoli.remoteaccess.log.Logger logger = JreLogAdapter.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
            BaseProtocol.setLogger(logger);
            BaseProtocol.startLogging(true, true, 1, traceDir + pathCat + "rxa.log");
        }
        catch (Exception e)
        {
            Trace.trFFDC(Trace.CONFIG, this, "setupRXALogging", e);
        }
    }

    /**
     * Turns off RXA logging.
     */
    private void stopRXALogging()
    {
        Logger javaLogger = Logger.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
        // Only the logger level changes here. The file handlers stay attached, so startRXALogging
        // restores output to the same files.
        javaLogger.setLevel(Level.OFF);
    }

    /**
     * Turns on RXA logging.
     */
    private void startRXALogging()
    {
        Logger javaLogger = Logger.getLogger("com.ibm.tivoli.remoteaccess.rxalogger");
        javaLogger.setLevel(Level.FINEST);
    }

    /**
     * Common constructor items for both the local and remote constructors. Sets up the protocol arrays for later connection attempts.
     */
    private void CommonConstructor(boolean isWindows)
    {
        // All protocols for running are setup here
        if (isWindows) // Windows
        {
            // The Windows list puts the local Windows protocol first and tries the Windows
            // protocol before SSH, RSH and REXEC.
            pt = new ProtocolType[5];
            pt[0] = ProtocolType.LocalWindowsProtocol;
            pt[1] = ProtocolType.WindowsProtocol;
            pt[2] = ProtocolType.SSHProtocol;
            pt[3] = ProtocolType.RSHProtocol;
            pt[4] = ProtocolType.REXECProtocol;
        }
        else
        // Unix (AIX, HP, Sun, Linux)
        {
            pt = new ProtocolType[3];
            pt[0] = ProtocolType.SSHProtocol;
            pt[1] = ProtocolType.RSHProtocol;
            pt[2] = ProtocolType.REXECProtocol;
        }
    }



}
