/*
 * Runs the instance wizard's InstUserPanel and LogDirPanel through the Wizard helper, feeding
 * typed input and reading back the validation variables each panel sets. InstUserPanel runs first
 * in both tests, ahead of the checks that follow.
 */
package com.syrerio.dsm.ConfigWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The instance configuration wizard's panels: instance user, recovery log directories. */
@Timeout(120)
class InstanceWizardTest
{
  @Test
  void instanceUserIsValidatedAsDb2InstanceOwner() throws Exception
  {
    Wizard w = new Wizard();
    w.input(Wizard.USER).run("InstUserPanel");
    assertFalse(w.printed.contains("null"), w.printed); // the panel's title comes from the message file
    assertEquals("OK", w.get("$ValidateUser$"));
    assertEquals("No", w.get("$CLUSTER_TSM$"));
    // inst_dir is the instance user's home, /home/tsminst1.
    assertEquals(Wizard.home() + "/" + Wizard.USER, w.get("$inst_dir$"));
    // The same Wizard is reused; an unknown user name changes the validation result to
    // UserNotFound.
    w.input("nouser9").run("InstUserPanel");
    assertEquals("UserNotFound", w.get("$ValidateUser$"));
  }

  @Test
  void logDirectoriesMustExistAndDiffer() throws Exception
  {
    Wizard w = new Wizard();
    w.input(Wizard.USER).run("InstUserPanel");
    File base = Files.createTempDirectory("logs").toFile();
    for (String d : new String[] { "db", "act", "arch" })
      new File(base, d).mkdir();
    // The database directory is set on the ServerDB singleton beforehand; the panel's input
    // supplies only the active and archive log paths.
    com.syrerio.dsm.ServerConfig.ServerDB.getInstance().setDbDirs(new String[] { base + "/db" });
    w.input(base + "/act", base + "/arch").run("LogDirPanel");
    assertEquals("OK", w.get("$ValidateLogs$"));
    // A path that was never created gives NotFound.
    w.input(base + "/act", base + "/missing").run("LogDirPanel");
    assertEquals("NotFound", w.get("$ValidateLogs$"));
    // The same path for active and archive logs gives DuplicateDir.
    w.input(base + "/act", base + "/act").run("LogDirPanel");
    assertEquals("DuplicateDir", w.get("$ValidateLogs$"));
  }
}
