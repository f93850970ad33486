/*
 * Stand-in for the web console's database profile: the properties of a registered database
 * (such as "host" and "OSType").
 */
package com.ibm.datatools.common.db.dbmgt;

import java.util.Properties;

public class DatabaseProfile {
    private final Properties props;

    public DatabaseProfile(Properties props) {
        this.props = props;
    }

    public Properties getProfileProperties() {
        return props;
    }
}
