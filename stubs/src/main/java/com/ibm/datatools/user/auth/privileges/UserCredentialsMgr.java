/*
 * Stand-in for the web console's credential manager: the identifier of the console's own
 * (global) requests for stored credentials.
 */
package com.ibm.datatools.user.auth.privileges;

public class UserCredentialsMgr {
    public static String getGlobalRequestIdentifier() {
        return "global";
    }
}
