/*
 * Tests TxtMain's command line and its .dsmtoprc file. run starts TxtMain in a child JVM with this
 * test's class path, waits at most 60 s, requires exit code 0 and returns the child's standard
 * output and error merged. The version test compares the -v output with the version properties
 * resource on the class path. The password test points user.home at a temporary directory, saves
 * an encrypted password, reads the file back and checks that CryptUtils refuses altered or plain
 * values; it restores user.home in finally.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.datatools.dsweb.otstext.internal.CryptUtils;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TxtMainTest {

    /** Runs TxtMain in its own JVM (it ends with System.exit) and returns its output. */
    private static String run(String... args) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Four fixed entries come first (java binary, -cp, class path, main class), and the
        // caller's arguments are copied after them from index 4.
        String[] cmd = new String[args.length + 4];
        cmd[0] = java;
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = TxtMain.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Error output is merged into standard output, so the checks see text written to either
        // stream.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // A child that is still running after 60 s fails the test instead of blocking the build.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "TxtMain did not end");
        assertEquals(0, p.exitValue());
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void versionAndUsage() throws Exception {
        Properties v = new Properties();
        // The expected strings are built from the same properties resource on the class path, so
        // the test follows any change to the version numbers.
        v.load(TxtMain.class.getResourceAsStream("/build/resources/dsmtopVersion.properties"));
        String major = v.getProperty("majorVersion"), minor = v.getProperty("minorVersion");
        String out = run("-v");
        assertTrue(out.contains("Version: " + major + "." + minor), out);
        assertTrue(out.contains("Build level: " + major + "." + minor + "." + v.getProperty("buildNumber")), out);
        out = run("-h");
        assertTrue(out.contains("Usage:") && out.contains("-d Database name") && out.contains("-v Show version info"), out);
    }

    @Test
    void passwordSavedInDsmtoprcIsReadBack(@TempDir Path home) throws IOException {
        String oldHome = System.getProperty("user.home");
        // saveDsmtoprcFile and openDsmtoprcFile find .dsmtoprc under user.home, as
        // home.resolve(".dsmtoprc") below shows, so the real home directory is left untouched.
        System.setProperty("user.home", home.toString());
        try {
            Properties prop = new Properties();
            prop.setProperty("password", CryptUtils.encryptString("s3cret pw"));
            assertTrue(TxtMain.saveDsmtoprcFile(prop));
            // Only the encrypted form may appear in the file; the plain text must not.
            assertFalse(Files.readString(home.resolve(".dsmtoprc")).contains("s3cret"));

            Properties read = new Properties();
            try (FileInputStream in = TxtMain.openDsmtoprcFile("test")) {
                read.load(in);
            }
            assertEquals("s3cret pw", CryptUtils.decryptString(read.getProperty("password")));
            // A value that was not written by encryptString is refused (the start then clears it).
            String stored = read.getProperty("password");
            // The last four characters are swapped for "BBBB" when they already read "AAAA", and
            // for "AAAA" otherwise, so the tampered value always differs from the stored one.
            String tampered = stored.substring(0, stored.length() - 4) + (stored.endsWith("AAAA") ? "BBBB" : "AAAA");
            assertThrows(IOException.class, () -> CryptUtils.decryptString(tampered));
            assertThrows(IOException.class, () -> CryptUtils.decryptString("plain text"));
        } finally {
            // user.home is a JVM-wide property, so it is restored even after a failure.
            System.setProperty("user.home", oldHome);
        }
    }
}
