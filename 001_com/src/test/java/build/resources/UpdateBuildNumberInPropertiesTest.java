/*
 * Checks that UpdateBuildNumberInProperties.main, given the path of a properties file, raises
 * buildNumber by one, keeps majorVersion and minorVersion, and writes a buildDate of the form
 * yyyy-MM-dd-HH:mm:ss.
 */
package build.resources;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateBuildNumberInPropertiesTest {
    @Test
    void raisesBuildNumberInCopy(@TempDir Path dir) throws Exception {
        // The bundled resource is copied into a temporary directory so that the test rewrites only
        // the copy.
        Path copy = dir.resolve("dsmtopVersion.properties");
        try (InputStream in = getClass().getResourceAsStream("/build/resources/dsmtopVersion.properties")) {
            Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
        }
        Properties before = load(copy);
        UpdateBuildNumberInProperties.main(new String[] {copy.toString()});
        Properties after = load(copy);
        assertEquals(Integer.parseInt(before.getProperty("buildNumber")) + 1, Integer.parseInt(after.getProperty("buildNumber")));
        assertEquals(before.getProperty("majorVersion"), after.getProperty("majorVersion"));
        assertEquals(before.getProperty("minorVersion"), after.getProperty("minorVersion"));
        // The pattern accepts four digits for the year, then two each for month and day, joined by
        // dashes, then a dash and hh:mm:ss.
        assertTrue(after.getProperty("buildDate").matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d"));
    }

    private static Properties load(Path p) throws Exception {
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(p)) {
            props.load(r);
        }
        return props;
    }
}
