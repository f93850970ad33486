/*
 * Checks that FixupAgent.run, given a directory, rewrites its config.ini. osgi.bundles gets a
 * fixed list whatever it held before, osgi.bundles.extraData and osgi.framework are removed, and
 * unrelated keys such as eclipse.product keep their values.
 */
package com.ibm.cic.agent.nativeFixup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FixupAgentTest {
  @TempDir
  Path dir;

  @Test
  void runRewritesConfigIni() throws Exception {
    Path ini = dir.resolve("config.ini");
    // In the file "\:" is a properties escape, which Properties reads back as ":".
    Files.writeString(ini, "osgi.bundles=old@start\nosgi.bundles.extraData=1\n"
        + "osgi.framework=file\\:plugins/osgi.jar\neclipse.product=sample\n");

    new FixupAgent().run(new String[] { dir.toString() });

    Properties props = new Properties();
    try (InputStream in = new FileInputStream(ini.toFile())) {
      props.load(in);
    }
    // The old value "old@start" is discarded, not merged into the new list.
    assertEquals("org.eclipse.equinox.common@2:start, org.eclipse.update.configurator@3:start, "
        + "org.eclipse.core.runtime@start, org.eclipse.equinox.ds@start",
        props.getProperty("osgi.bundles"));
    assertFalse(props.containsKey("osgi.bundles.extraData"));
    assertFalse(props.containsKey("osgi.framework"));
    assertEquals("sample", props.getProperty("eclipse.product"));
  }
}
