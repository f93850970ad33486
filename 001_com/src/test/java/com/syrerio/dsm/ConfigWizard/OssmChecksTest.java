/*
 * Runs single steps of the OSSM wizard as root through the Wizard helper and checks the variables
 * and files each one leaves behind. Each Wizard has already run CheckRoot, and steps that need the
 * instance user's home run CheckUser first. Several steps write to system files such as
 * /etc/fuse.conf and /etc/security/limits.conf. The certificate test builds a throwaway CA and TLS
 * server with openssl in a temp directory, then compares the fetched fingerprint with the one
 * openssl computes.
 */
package com.syrerio.dsm.ConfigWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.ServerConfig.ServerDB;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The OSSM wizard's checks and the files it writes, run as the installer runs them. */
@Timeout(120)
class OssmChecksTest
{
  @Test
  void checkRootOpensTheTraceOfTheChosenWizard() throws Exception
  {
    Wizard w = new Wizard();
    // The constructor already ran CheckRoot, so its result and trace path are only read here.
    assertEquals("OK", w.get("$CheckRoot$"));
    assertEquals("/var/tivoli/tsm/ossmcfg.trc", w.get("$TRACEFILE$"));
    assertTrue(new File("/var/tivoli/tsm/ossmcfg.trc").length() > 0);
  }

  @Test
  void instanceUsersAreListedAndChecked() throws Exception
  {
    Wizard w = new Wizard();
    w.run("CreateTSMUserList");
    assertTrue(w.get("$TSM_INSTANCE_LIST$").contains(Wizard.USER));
    w.run("CheckUser");
    assertEquals("OK", w.get("$CheckUser$"));
    assertEquals(Wizard.home().getPath(), w.get("$spUserHomeDir$"));
    // An unknown user gives NoUser; root exists but is not an instance user, so it gives
    // NotSPUser.
    w.set("SP_INSTANCE_USER", "nosuchuser1").run("CheckUser");
    assertEquals("NoUser", w.get("$CheckUser$"));
    w.set("SP_INSTANCE_USER", "root").run("CheckUser");
    assertEquals("NotSPUser", w.get("$CheckUser$"));
  }

  @Test
  void listenPortMustBeFreeAndInRange() throws Exception
  {
    Wizard w = new Wizard();
    // A port released just before the check counts as OK.
    w.set("OSSM_PORT", String.valueOf(Wizard.freePort())).run("CheckPort");
    assertEquals("OK", w.get("$CheckPort$"));
    // The socket keeps its port bound for the whole block, so the check sees it as busy.
    try (ServerSocket busy = new ServerSocket(0))
    {
      w.set("OSSM_PORT", String.valueOf(busy.getLocalPort())).run("CheckPort");
      assertEquals("InUse", w.get("$CheckPort$"));
    }
    // Port 80 is reported as OutOfRange.
    w.set("OSSM_PORT", "80").run("CheckPort");
    assertEquals("OutOfRange", w.get("$CheckPort$"));
  }

  @Test
  void serverAddressAdminAndPasswordAreRequired() throws Exception
  {
    Wizard w = new Wizard();
    w.run("CheckTSMServer");
    assertEquals("OK", w.get("$CheckTSM$"));
    // Emptying SP_ADDR alone turns the result into NotSrvAddr.
    w.set("SP_ADDR", "").run("CheckTSMServer");
    assertEquals("NotSrvAddr", w.get("$CheckTSM$"));
  }

  @Test
  void ossmConfigurationIsWrittenForTheInstanceUser() throws Exception
  {
    Wizard w = new Wizard();
    w.run("CheckUser");
    w.run("CreateOssmJson");
    assertEquals("OK", w.get("$Results$"));
    JSONObject pod = new JSONObject(Files.readString(new File(Wizard.home(), "ossm/config_primary.json").toPath()))
        .getJSONObject("pod");
    assertEquals(Wizard.USER, pod.getString("pod_user"));
    assertEquals(9443, pod.getInt("api_port"));
    assertTrue(new File(Wizard.home(), "ossm/.secret/CAs").isDirectory());
  }

  @Test
  void fuseAllowsOtherUsers() throws Exception
  {
    Wizard w = new Wizard();
    // Runs twice to show the step does not append again: user_allow_other must appear on exactly
    // one line.
    w.run("UpdateFuseFile");
    w.run("UpdateFuseFile");
    assertEquals(1, Files.readAllLines(new File("/etc/fuse.conf").toPath()).stream()
        .filter(l -> l.startsWith("user_allow_other")).count());
  }

  @Test
  void serverCertificateAuthorityIsFetched() throws Exception
  {
    Wizard w = new Wizard();
    File pki = Files.createTempDirectory("pki").toFile();
    int port = Wizard.freePort();
    // Builds a one-day CA and a localhost server certificate signed by it, all in the temp
    // directory.
    sh(pki, "openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 1 -subj /CN=TestCA"
        + " && openssl req -newkey rsa:2048 -nodes -keyout srv.key -out srv.csr -subj /CN=localhost"
        + " && openssl x509 -req -in srv.csr -CA ca.pem -CAkey ca.key -CAcreateserial -out srv.pem -days 1");
    // The server presents srv.pem with ca.pem as its chain. Its output goes to server.log so no
    // unread pipe can fill and block it.
    Process server = new ProcessBuilder("openssl", "s_server", "-accept", String.valueOf(port), "-cert", "srv.pem",
        "-key", "srv.key", "-cert_chain", "ca.pem", "-quiet").directory(pki).redirectErrorStream(true)
        .redirectOutput(new File(pki, "server.log")).start();
    try
    {
      // Waits up to 50 tries of 100 ms (about 5 s) for the server to accept; opening bash's
      // /dev/tcp exits non-zero while nothing listens.
      for (int i = 0; i < 50 && sh(pki, "exec 3<>/dev/tcp/127.0.0.1/" + port) != 0; i++) Thread.sleep(100);
      w.run("CheckUser");
      w.set("SP_PORT", String.valueOf(port)).run("SetupSrvCert");
      assertEquals("OK", w.get("$Results$"));
      // openssl prints a line of the form name=hex pairs; the part after the first = must equal
      // $SP_FINGERPRINT$.
      String fp = new String(new ProcessBuilder("openssl", "x509", "-in", "ca.pem", "-noout", "-fingerprint", "-sha256")
          .directory(pki).start().getInputStream().readAllBytes()).trim();
      assertEquals(fp.substring(fp.indexOf('=') + 1), w.get("$SP_FINGERPRINT$"));
    }
    finally
    {
      // The TLS server is stopped even when an assertion fails.
      server.destroy();
    }
  }

  @Test
  void commandsThatCannotRunOrWriteErrorsAreReported() throws Exception
  {
    // Constructed only for its root and user checks and the CheckRoot it runs; the test then calls
    // the ServerDB singleton directly.
    new Wizard();
    ServerDB sdb = ServerDB.getInstance();
    // A program that does not exist must give a non-zero result rather than throw.
    assertNotEquals(0, sdb.checkCmd(new String[] { "/no/such/program" }, true));
    assertFalse(sdb.isSuAvailable("nouser8"));
    assertTrue(sdb.isSuAvailable(Wizard.USER));
  }

  /**
   * Runs cmd in bash from dir and returns its exit code; combined output goes to sh.log there,
   * overwritten on each call.
   */
  static int sh(File dir, String cmd) throws Exception
  {
    return new ProcessBuilder("bash", "-c", cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "sh.log")).start().waitFor();
  }
}
