/*
 * Stand-in for the web console's stored credential of a database: user name and password.
 */
package com.ibm.datatools.user.auth.privileges;

public class UserCredential {
    public String userName;
    public String password;

    public UserCredential(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
