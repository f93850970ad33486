package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The server options file (dsmserv.opt) of an instance, read through a session on the server's
 * machine: one "NAME value" option a line, "*" starts a comment.
 */
public class OptionsFile
{
  private final String fileName;
  private final RemoteAccess ra;
  private final int platform;
  private final Map<String, String> options = new LinkedHashMap<String, String>();

  public OptionsFile(String fileName, RemoteAccess ra, int platform)
  {
    this.fileName = fileName;
    this.ra = ra;
    this.platform = platform;
  }

  /**
   * Reads the options. Returns 1 when they were read, or when the file is missing and a new
   * instance may start without one (create); 0 when it cannot be read.
   */
  public int read(boolean create)
  {
    options.clear();
    try
    {
      if (!ra.exists(fileName))
      {
        Trace.trPrintf(Trace.CONFIG, this, "read", fileName + " does not exist");
        return create ? 1 : 0;
      }
      try (BufferedReader r = new BufferedReader(ra.getFileReader(fileName)))
      {
        String line;
        while ((line = r.readLine()) != null)
        {
          line = line.trim();
          if (line.length() == 0 || line.startsWith("*")) continue;
          String[] f = line.split("\\s+", 2);
          options.put(f[0].toUpperCase(Locale.ENGLISH), f.length > 1 ? f[1].trim() : "");
        }
      }
      return 1;
    }
    catch (Exception e)
    {
      Trace.trFFDC(Trace.CONFIG, this, "read", e);
      return 0;
    }
  }

  /** TCPPORT, or -1 when unset. */
  public int getTcpPort()
  {
    try
    {
      return Integer.parseInt(options.get("TCPPORT"));
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  /** A decoder for the server's output in the charset of its LANGUAGE option (e.g. de_DE.UTF-8). */
  public CharsetDecoder getLanguageDecoder()
  {
    Charset cs = Charset.defaultCharset();
    String lang = options.get("LANGUAGE");
    if (lang != null && lang.indexOf('.') > 0)
    {
      try
      {
        cs = Charset.forName(lang.substring(lang.indexOf('.') + 1));
      }
      catch (Exception e)
      {
        Trace.trPrintf(Trace.CONFIG, this, "getLanguageDecoder", "Unknown charset in " + lang);
      }
    }
    return cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
  }

  /**
   * Points the Db2 instance's user profile (~/sqllib/userprofile) at the instance directory for
   * the database backup API: DSMI_CONFIG, DSMI_DIR and DSMI_LOG.
   */
  public void writeUserProfile(String instanceDir)
  {
    try
    {
      ProgramOutput po = ra.run("echo $HOME");
      String profile = po.getStdout().trim() + "/sqllib/userprofile";
      String apiDir = (platform == 1 ? "/usr/tivoli/tsm/client/api/bin64" : "/opt/tivoli/tsm/client/api/bin64");
      String sep = ra.getLineSeparator();
      try (Writer w = ra.getFileWriter(profile, true))
      {
        w.write("DSMI_CONFIG=" + instanceDir + "/tsmdbmgr.opt" + sep);
        w.write("DSMI_DIR=" + apiDir + sep);
        w.write("DSMI_LOG=" + instanceDir + sep);
        w.write("export DSMI_CONFIG DSMI_DIR DSMI_LOG" + sep);
      }
    }
    catch (Exception e)
    {
      Trace.trFFDC(Trace.CONFIG, this, "writeUserProfile", e);
    }
  }
}
