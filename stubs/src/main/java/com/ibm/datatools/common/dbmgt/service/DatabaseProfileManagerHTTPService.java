/*
 * Stand-in for the web console's database profile service: the profiles and stored credentials
 * of the databases registered in the console, here read from standin.console.ConsoleProfiles
 * (<id>.host, <id>.OSType, <id>.user, <id>.password).
 */
package com.ibm.datatools.common.dbmgt.service;

import com.ibm.datatools.common.db.dbmgt.DatabaseProfile;
import com.ibm.datatools.user.auth.privileges.UserCredential;
import java.io.IOException;
import java.util.Properties;
import standin.console.ConsoleProfiles;

public class DatabaseProfileManagerHTTPService {
    public static final DatabaseProfileManagerHTTPService INSTANCE = new DatabaseProfileManagerHTTPService();
    private final DbConnProfileMgr dbConnProfileMgr = new DbConnProfileMgr();

    public DbConnProfileMgr getDbConnProfileMgr() {
        return dbConnProfileMgr;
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
            Properties p = ConsoleProfiles.of(id);
            return p.isEmpty() ? null : new DatabaseProfile(p);
        }
    }

    public static class UserCredentialsService {
        public UserCredential getCredential(String requestId, String type, String id, boolean decrypt) {
            try {
                Properties p = ConsoleProfiles.of(id);
                return new UserCredential(p.getProperty("user"), p.getProperty("password"));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the profiles in " + System.getProperty("dsm.profiles"), e);
            }
        }
    }
}
