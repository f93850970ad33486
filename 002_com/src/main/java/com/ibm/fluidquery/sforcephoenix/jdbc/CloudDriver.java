/*
 * Base for drivers that choose a logging configuration file. The LogConfigFile connection property
 * and the subclass default are passed to CloudConnectionImpl.chooseLogConfigFile, and the file
 * from the URL is used only when that call returns null.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;

public abstract class CloudDriver extends BaseDriver
{
  private static String footprint = "$Revision$";

  protected String initializeLogging(String urlLogConfigFile, BaseConnectionProperties connProps)
  {
    String logPropertiesFile = CloudConnectionImpl.chooseLogConfigFile(connProps.get("LogConfigFile"), getDefaultLogConfigFile(connProps));
    if (logPropertiesFile == null) {
      return urlLogConfigFile;
    }

    return logPropertiesFile;
  }

  protected abstract String getDefaultLogConfigFile(BaseConnectionProperties connProps);
}
