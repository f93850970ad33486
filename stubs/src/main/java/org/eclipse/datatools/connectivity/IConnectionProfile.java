/*
 * Stand-in for the Eclipse data tools connection profile (not served): the base properties of a
 * database connection, such as "databaseName".
 */
package org.eclipse.datatools.connectivity;

import java.util.Properties;

public interface IConnectionProfile {
    Properties getBaseProperties();
}
