/*
 * Adds and removes an inittab entry, keyed by the instance user, that runs rc.dsmserv for the
 * instance directory. Each command runs through the root RemoteAccess, and the first use opens its
 * session.
 */
package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.syrerio.dsm.ServerConfig.util.Trace;

/**
 * Starts the server instance with an AIX machine through an /etc/inittab entry named after the
 * instance user (mkitab to add it, rmitab to remove it).
 */
public class AixAutoStarter implements AutoStarter
{
  private String userid;
  private String instanceDir;
  private String errString = "";
  private RemoteAccess rootRA;
  private ServerDB serverdb = ServerDB.getInstance();

  AixAutoStarter(String userid, String instanceDir, RemoteAccess rootRA)
  {
    this.userid = userid.trim();
    this.instanceDir = instanceDir.trim();
    this.rootRA = rootRA;
  }

  public String getErrorString()
  {
    return errString;
  }

  /**
   * Returns true only for exit code 0; otherwise errString holds stdout:stderr or the exception
   * message.
   */
  private boolean run(String method, String cmd)
  {
    try
    {
      if (!rootRA.inSession()) rootRA.beginSession();
      ProgramOutput po = rootRA.run(cmd);
      Trace.trPrintf(Trace.CONFIG, this, method, cmd + " rc " + po.getReturnCode());
      if (po.getReturnCode() == 0) return true;
      errString = po.getStdout() + ":" + po.getStderr();
    }
    catch (Exception e)
    {
      Trace.trFFDC(Trace.CONFIG, this, method, e);
      errString = e.getMessage();
    }
    return false;
  }

  public boolean add()
  {
    // Removing first keeps a single entry per user.
    remove();
    return run("add", "mkitab \"" + userid + ":2:once:" + serverdb.getServerTsmDir() + "/server/bin/rc.dsmserv -u "
        + userid + " -i " + instanceDir + " -q >/dev/console 2>&1\"");
  }

  public boolean remove()
  {
    // With || true, a missing entry also ends with success.
    return run("remove", "lsitab " + userid + " >/dev/null && rmitab " + userid + " || true");
  }
}
