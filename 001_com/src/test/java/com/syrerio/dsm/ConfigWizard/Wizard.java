package com.syrerio.dsm.ConfigWizard;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.syrerio.dsm.example.InstallerExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * Test helper: the example host with the OSSM wizard's variables, CheckRoot already run. The
 * jobs need root, the instance user tsminst1 and the stand-in service manager on PATH, as
 * .ci/setup-installer.sh prepares them.
 */
class Wizard
{
  static final String USER = "tsminst1";
  final InstallerExample host;
  /** What the last step printed: progress lines, the panel's title, the variables it set. */
  String printed;

  Wizard() throws Exception
  {
    assumeTrue("root".equals(System.getProperty("user.name")), "needs root");
    assumeTrue(new ProcessBuilder("id", USER).start().waitFor() == 0, "needs " + USER + " (make-instance)");
    host = new InstallerExample();
    host.loadVariables("stubs/installer/ossm.properties");
    run("CheckRoot");
  }

  Wizard set(String name, String value)
  {
    host.getProxy().setVariable(name, value);
    return this;
  }

  String get(String name)
  {
    return host.getProxy().getValue(name);
  }

  Wizard input(String... in)
  {
    for (String s : in) host.userInput(s);
    return this;
  }

  boolean run(String step) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      return host.run(step);
    }
    finally
    {
      System.setOut(out);
      printed = buf.toString();
      out.print(printed);
    }
  }

  static File home()
  {
    return new File("/home/" + USER);
  }

  static int freePort() throws IOException
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  static boolean onPath(String program, String dir)
  {
    String path = System.getenv("PATH");
    return path != null && path.contains(new File(dir).getAbsolutePath()) && new File(dir, program).canExecute();
  }
}
