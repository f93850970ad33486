package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.RemoteAccess;
import com.syrerio.dsm.ServerConfig.util.Trace;

import java.io.BufferedReader;
import java.nio.charset.CharsetDecoder;

/**
 * Follows the output file of a running server command (Format.Out, Runfile.Out, ...) and hands
 * each new line to the StatusNotifier, until cancelled.
 */
public class ProcessMonitor extends Thread
{
  private static final int POLL_MS = 1000;
  private final RemoteAccess ra;
  private final String file;
  private final StatusNotifier sn;
  private final CharsetDecoder decoder;
  private volatile boolean cancelled = false;

  public ProcessMonitor(RemoteAccess ra, String file, StatusNotifier sn, CharsetDecoder decoder)
  {
    this.ra = ra;
    this.file = file;
    this.sn = sn;
    this.decoder = decoder;
    setDaemon(true);
  }

  /** Stops following after the lines written so far have been handed on. */
  public void cancel()
  {
    cancelled = true;
    interrupt();
  }

  public void run()
  {
    long linesSent = 0;
    boolean last = false;
    while (!last)
    {
      last = cancelled;
      try
      {
        if (ra.exists(file))
        {
          try (BufferedReader r = new BufferedReader(ra.getFileReader(file, decoder, ra.getLineSeparator())))
          {
            long n = 0;
            String line;
            while ((line = r.readLine()) != null)
              if (++n > linesSent)
              {
                if (sn != null) sn.addMessage(line + "\n");
                linesSent = n;
              }
          }
        }
        if (!last) Thread.sleep(POLL_MS);
      }
      catch (InterruptedException e)
      {
        // cancelled: read once more
      }
      catch (Exception e)
      {
        Trace.trFFDC(Trace.CONFIG, this, "run", e);
        return;
      }
    }
  }
}
