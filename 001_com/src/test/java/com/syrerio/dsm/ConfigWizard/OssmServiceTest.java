/*
 * Exercises SetupOssm, which picks its operation from flag variables, along with the panels and
 * console actions that choose the instance and key it works on. configured runs CheckUser and
 * CreateOssmJson first. op clears every flag and Results, then raises only the requested flag
 * before running SetupOssm, so no flag left over from an earlier call is still set. The console
 * tests run InstallerExample in a child JVM under script, which gives it a terminal. They feed its
 * stdin and watch its output for the menu prompts.
 */
package com.syrerio.dsm.ConfigWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.syrerio.dsm.ServerConfig.ServerDB;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** SetupOssm's operations, and the panels and console actions that pick their input. */
@Timeout(180)
class OssmServiceTest
{
  /**
   * Key file in the instance user's home; created keys must appear in it, and revoked keys must
   * disappear from it.
   */
  private static final File KEYS = new File(Wizard.home(), "ossm/.secret/keys");

  private static Wizard configured() throws Exception
  {
    Wizard w = new Wizard();
    w.run("CheckUser");
    w.run("CreateOssmJson");
    return w;
  }

  private static String op(Wizard w, String flag) throws Exception
  {
    for (String f : new String[] { "IS_OSSM_STARTED", "IS_TSM_INSTANCE_STARTED", "OSSM_SUCHECK",
        "OSSM_INSTANCE_CREATE", "OSSM_SYNC_ADMIN", "OSSM_CREATE_TOKEN", "OSSM_LIST_REG_KEY", "OSSM_REVOKE_REG_KEY" })
      w.set(f, "");
    w.set("Results", "");
    // Status checks and OSSM_SUCHECK take True, the others 1. For example, op(w,
    // "OSSM_CREATE_TOKEN") sets OSSM_CREATE_TOKEN=1 and leaves the other seven flags empty.
    w.set(flag, flag.startsWith("IS_") || flag.equals("OSSM_SUCHECK") ? "True" : "1");
    w.run("SetupOssm");
    return w.get("$Results$");
  }

  @Test
  void instanceIsCreatedAndItsServiceStarted() throws Exception
  {
    assumeTrue(Wizard.onPath("systemctl", "stubs/installer/bin"), "needs the stand-in service manager on PATH");
    Wizard w = configured();
    try
    {
      assertEquals("OK", op(w, "OSSM_INSTANCE_CREATE"));
      assertFalse(w.printed.contains("null"), w.printed); // the progress lines come from the message file
      // The generated key is exactly 32 lowercase hex digits.
      assertTrue(w.get("$ROOTKEY$").matches("[0-9a-f]{32}"));
      assertEquals("admin", Files.readString(new File(Wizard.home(), "ossm/.secret/api.enc").toPath()).trim());
      op(w, "IS_OSSM_STARTED");
      assertEquals("RUNNING", w.get("$OSSM_STATUS$"));
    }
    finally
    {
      // The service is stopped even if an assertion fails; afterwards its status must read
      // NOTRUNNING.
      new ProcessBuilder("systemctl", "stop", "ossm.service").start().waitFor(20, TimeUnit.SECONDS);
    }
    op(w, "IS_OSSM_STARTED");
    assertEquals("NOTRUNNING", w.get("$OSSM_STATUS$"));
  }

  @Test
  void serverInstanceIsNotRunning() throws Exception
  {
    Wizard w = configured();
    op(w, "IS_TSM_INSTANCE_STARTED");
    assertEquals("NOTRUNNING", w.get("$DSMSERV_INSTANCE_STATUS$"));
  }

  @Test
  void keyIsGeneratedListedAndRevokedThroughThePanels() throws Exception
  {
    Wizard w = configured();
    assertEquals("OK", op(w, "OSSM_CREATE_TOKEN"));
    String key = w.get("$ROOTKEY$");
    assertTrue(Files.readString(KEYS.toPath()).contains(key));

    // The list flag is raised before the instance user and password are chosen and the list panel
    // runs.
    w.set("OSSM_LIST_REG_KEY", "1");
    w.input(Wizard.USER, "passw0rd").run("ServerInstanceUserSelectionPanel");
    assertEquals("OK", w.get("$SelectTSMInstance$"));
    w.run("ListRegKeyPanel");

    // The list flag is cleared before the revoke flag is raised. The input answers the user, the
    // password, the list choice and then the key to remove.
    w.set("OSSM_LIST_REG_KEY", "").set("OSSM_REVOKE_REG_KEY", "1");
    w.input(Wizard.USER, "passw0rd", "Generate List of Existing Keys", key).run("RemoveRegKeyPanel");
    assertEquals(key, w.get("$OSSM_REG_KEY$"));
    assertEquals("OK", op(w, "OSSM_REVOKE_REG_KEY"));
    assertFalse(Files.readString(KEYS.toPath()).contains(key));
  }

  @Test
  void keysAreListedOnThePanelForAPasswordWithQuotes() throws Exception
  {
    Wizard w = configured();
    assertEquals("OK", op(w, "OSSM_CREATE_TOKEN"));
    String key = w.get("$ROOTKEY$");
    w.set("OSSM_LIST_REG_KEY", "1");
    // A password with single and double quotes and a dollar sign must still let the key be listed.
    w.input(Wizard.USER, "it's \"passw0rd\" $1").run("ServerInstanceUserSelectionPanel");
    w.run("ListRegKeyPanel");
    // The listing is read from the ServerDB singleton's stdTotalOutputLF field, which may be null.
    String listed = ServerDB.getInstance().stdTotalOutputLF;
    assertTrue(listed != null && listed.contains(key), "listed: " + listed);
  }

  @Test
  void revokingAKeyThatIsNotThereFails() throws Exception
  {
    Wizard w = configured();
    // A key that was not created must be refused with NOTOK.
    w.set("OSSM_REG_KEY", "0123456789abcdef");
    assertEquals("NOTOK", op(w, "OSSM_REVOKE_REG_KEY"));
  }

  @Test
  void consoleActionsPickTheInstanceAndTheKey() throws Exception
  {
    Wizard w = configured();
    op(w, "OSSM_CREATE_TOKEN");
    String key = w.get("$ROOTKEY$");
    // The child JVM gets the same class path as the test.
    String cp = System.getProperty("java.class.path");
    // the console actions need a terminal: "script" gives them one
    Process p = new ProcessBuilder("script", "-qec", "java -Djava.awt.headless=true -cp '" + cp
        + "' com.syrerio.dsm.example.InstallerExample stubs/installer/ossm.properties SelectInstanceConsole"
        + " CheckUser ListRegKeyConsole SelectRegKeyConsole", "/dev/null").redirectErrorStream(true).start();
    // StringBuffer is synchronized, so the reader thread can append while the test thread searches
    // it.
    StringBuffer seen = new StringBuffer();
    Thread reader = new Thread(() -> {
      try
      {
        byte[] b = new byte[4096];
        // Copies output until read returns -1 at end of stream.
        for (int n; (n = p.getInputStream().read(b)) > 0; ) seen.append(new String(b, 0, n));
      }
      catch (IOException e) { seen.append(e); }
    });
    reader.start();
    // 1 picks the first instance offered by SelectInstanceConsole, then an empty line answers the
    // next prompt.
    p.getOutputStream().write("1\n\n".getBytes());
    p.getOutputStream().flush();
    // the key's number is typed once SelectRegKeyConsole asks for it
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
    // Polls every 100 ms until the key menu heading and a number prompt after it have both
    // appeared. It fails after 60 s or if the process exits first.
    for (int menu; (menu = seen.indexOf("Choose an existing API key")) < 0 || seen.indexOf("Select the number", menu) < 0; )
    {
      if (System.nanoTime() > end || !p.isAlive())
      {
        p.destroyForcibly();
        throw new AssertionError("no key menu: " + seen);
      }
      Thread.sleep(100);
    }
    // Picks the first key, then closing stdin ends the child's input.
    p.getOutputStream().write("1\n".getBytes());
    p.getOutputStream().close();
    if (!p.waitFor(60, TimeUnit.SECONDS))
    {
      p.destroyForcibly();
      throw new AssertionError("the console actions did not end: " + seen);
    }
    // Gives the reader up to 10 s to collect the remaining output.
    reader.join(10000);
    String out = seen.toString();
    // "1- " followed by the user shows the instance menu listed the instance user as choice 1.
    assertTrue(out.contains("1- " + Wizard.USER), out);
    assertTrue(out.contains(key), out);
    assertTrue(out.contains("$OSSM_REG_KEY$ = "), out);
  }

  @Test
  void consoleInstanceChoiceIsCancelledAtEndOfInput() throws Exception
  {
    new Wizard();
    // Output goes to a file so it can still be read after the process is killed.
    File log = File.createTempFile("console", ".log");
    // the terminal's input ends at once, as when the user types Ctrl-D
    Process p = new ProcessBuilder("script", "-qec", "java -Djava.awt.headless=true -cp '"
        + System.getProperty("java.class.path") + "' com.syrerio.dsm.example.InstallerExample"
        + " stubs/installer/ossm.properties SelectInstanceConsole", "/dev/null")
        .redirectErrorStream(true).redirectInput(new File("/dev/null")).redirectOutput(log).start();
    boolean ended = p.waitFor(60, TimeUnit.SECONDS);
    // Runs whether or not the process ended in time; it has no effect on a process that already
    // exited.
    p.destroyForcibly();
    String seen = Files.readString(log.toPath());
    assertTrue(ended && seen.contains("$Results$ = CANCEL"), "the console action did not end with CANCEL: " + seen);
  }
}
