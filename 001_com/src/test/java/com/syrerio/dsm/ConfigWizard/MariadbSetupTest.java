/*
 * Exercises the MariaDB setup steps of the OSSM wizard as root. withDataDir sets MARIADB_DATADIR
 * and runs CheckUser, and each test then runs further steps and checks $CheckFS$ or $Results$ and
 * the files written. The last test is skipped unless mysql_install_db and the service manager from
 * stubs/installer/bin on PATH are available. It stops ossm.service in finally whether or not setup
 * succeeded.
 */
package com.syrerio.dsm.ConfigWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The MariaDB-backed OSSM setup: data directory check, configuration, limits, database. */
@Timeout(900)
class MariadbSetupTest
{
  private static Wizard withDataDir(String dir) throws Exception
  {
    Wizard w = new Wizard();
    w.set("MARIADB_DATADIR", dir);
    w.run("CheckUser");
    return w;
  }

  @Test
  void dataDirectoryMustBeEmptyAndExist() throws Exception
  {
    File dir = Files.createTempDirectory("mariadb").toFile();
    Wizard w = withDataDir(dir.getPath());
    // A freshly created temp directory is empty, so the check passes.
    w.run("CheckFileSpace");
    assertEquals("OK", w.get("$CheckFS$"));
    // One file in the directory is enough to make it NotEmpty.
    new File(dir, "leftover").createNewFile();
    w.run("CheckFileSpace");
    assertEquals("NotEmpty", w.get("$CheckFS$"));
    // set returns the Wizard, so the missing path and the run are chained in one statement.
    w.set("MARIADB_DATADIR", dir + "/missing").run("CheckFileSpace");
    assertEquals("NotExist", w.get("$CheckFS$"));
  }

  @Test
  void configurationGoesToTheUsersOssmDirectory() throws Exception
  {
    Wizard w = withDataDir("/var/tmp/ossm-db-cfg");
    w.set("MARIADB_PORT", "3399").run("CreateMariadbCfg");
    assertEquals("OK", w.get("$Results$"));
    // The configuration is written under the instance user's home, not the data directory.
    String cfg = Files.readString(new File(Wizard.home(), "ossm/mariadb.cfg").toPath());
    assertTrue(cfg.contains("port=3399") && cfg.contains("datadir=/var/tmp/ossm-db-cfg"), cfg);
  }

  @Test
  void coreLimitIsRaisedForTheUser() throws Exception
  {
    Wizard w = withDataDir("/var/tmp/ossm-db-cfg");
    w.run("UpdateLimitsFile");
    assertEquals("OK", w.get("$Results$"));
    // limits.conf must hold a line of the form USER - core unlimited, with any whitespace between
    // fields.
    assertTrue(Files.readString(new File("/etc/security/limits.conf").toPath())
        .matches("(?s).*" + Wizard.USER + "\\s+-\\s+core\\s+unlimited.*"));
  }

  @Test
  void databaseIsCreatedSecuredAndServiceInstalled() throws Exception
  {
    assumeTrue(new File("/usr/bin/mysql_install_db").canExecute(), "needs mariadb-server");
    assumeTrue(Wizard.onPath("systemctl", "stubs/installer/bin"), "needs the stand-in service manager on PATH");
    File dir = Files.createTempDirectory("mariadb").toFile();
    // With false as the second argument, write and execute permission go to every user, not only
    // the owner.
    dir.setWritable(true, false);
    dir.setExecutable(true, false);
    Wizard w = withDataDir(dir.getPath());
    // A free port keeps the new server from clashing with one already listening.
    w.set("MARIADB_PORT", String.valueOf(Wizard.freePort()));
    w.run("CreateOssmJson");
    w.run("CreateMariadbCfg");
    try
    {
      w.run("SetupMariadb");
    }
    finally
    {
      new ProcessBuilder("systemctl", "stop", "ossm.service").start().waitFor(20, TimeUnit.SECONDS);
    }
    assertEquals("OK", w.get("$Results$"));
    // Either file is accepted as proof that the system database was created.
    assertTrue(new File(dir, "mysql/user.frm").exists() || new File(dir, "mysql/global_priv.frm").exists());
    assertTrue(new File(dir, "ossm").isDirectory(), "database made by ossmctl db-genpw");
    assertTrue(new File(Wizard.home(), "ossm/compress_file").exists());
  }
}
