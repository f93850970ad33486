/*
 * Stand-in for the web console's database profile service: the profiles and stored credentials
 * of the databases registered in the console. Here they are read from the properties file named
 * by the system property "dsm.profiles", with the keys <id>.host, <id>.OSType, <id>.user and
 * <id>.password for a database registered as <id>.
 */
package com.ibm.datatools.common.dbmgt.service;

import com.ibm.datatools.common.db.dbmgt.DatabaseProfile;
import com.ibm.datatools.user.auth.privileges.UserCredential;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DatabaseProfileManagerHTTPService {
    public static final DatabaseProfileManagerHTTPService INSTANCE = new DatabaseProfileManagerHTTPService();
    private final DbConnProfileMgr dbConnProfileMgr = new DbConnProfileMgr();

    public DbConnProfileMgr getDbConnProfileMgr() {
        return dbConnProfileMgr;
    }

    static Properties profiles() throws IOException {
        Properties p = new Properties();
        String file = System.getProperty("dsm.profiles");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    public static class DbConnProfileMgr {
        private final DbProfileMgr dbProfileMgr = new DbProfileMgr();

        public DbProfileMgr getDbProfileMgr() {
            return dbProfileMgr;
        }
    }

    public static class DbProfileMgr {
        private final UserCredentialsService credentials = new UserCredentialsService();

        public UserCredentialsService getUserCredentialsService() {
            return credentials;
        }

        public DatabaseProfile getDatabaseProfile(String id) throws IOException {
            Properties all = profiles(), p = new Properties();
            for (String key : all.stringPropertyNames()) {
                if (key.startsWith(id + ".")) p.setProperty(key.substring(id.length() + 1), all.getProperty(key));
            }
            return p.isEmpty() ? null : new DatabaseProfile(p);
        }
    }

    public static class UserCredentialsService {
        public UserCredential getCredential(String requestId, String type, String id, boolean decrypt) {
            try {
                Properties all = profiles();
                return new UserCredential(all.getProperty(id + ".user"), all.getProperty(id + ".password"));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the profiles in " + System.getProperty("dsm.profiles"), e);
            }
        }
    }
}
