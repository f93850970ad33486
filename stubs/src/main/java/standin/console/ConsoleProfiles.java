/*
 * Stand-in for the web console's store of registered databases: a properties file named by the
 * system property "dsm.profiles". For a database registered as <id>: <id>.url, <id>.user,
 * <id>.password (JDBC), <id>.databaseName, <id>.host, <id>.OSType; the console's own repository
 * database: repository.url, repository.user, repository.password.
 */
package standin.console;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConsoleProfiles {
    public static Properties load() throws IOException {
        Properties p = new Properties();
        String file = System.getProperty("dsm.profiles");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    /** The properties of one registered id, without the "<id>." prefix (empty if none). */
    public static Properties of(String id) throws IOException {
        Properties all = load(), p = new Properties();
        for (String key : all.stringPropertyNames()) {
            if (key.startsWith(id + ".")) p.setProperty(key.substring(id.length() + 1), all.getProperty(key));
        }
        return p;
    }
}
