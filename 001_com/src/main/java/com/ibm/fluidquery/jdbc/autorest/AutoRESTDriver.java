/*
 * Registers the AutoREST driver with the PhoenixDriver base when the class loads, linking its
 * adapter factory, session template and config template, and offers a command-line entry point and
 * the list of jars bundled with the driver.
 */
package com.ibm.fluidquery.jdbc.autorest;

import com.ibm.fluidquery.jdbc.autorest.adapter.AutoRESTConfigTemplate;
import com.ibm.fluidquery.jdbc.autorest.adapter.AutoRESTFactory;
import com.ibm.fluidquery.jdbc.autorest.adapter.AutoRESTSessionTemplate;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixDriver;

/**
 * AutoREST Driver
 */
public class AutoRESTDriver extends PhoenixDriver {
  //-----------------------------------------------------------------------
  //                              S T A T I C
  //-----------------------------------------------------------------------

  static {
    // Runs once when the class is loaded, so any use of the class, including main, registers
    // first. Registration keeps its own driver instance, apart from the ones main creates.
    registerDriver( "AutoREST", new AutoRESTDriver(), new AutoRESTFactory(),
                     AutoRESTSessionTemplate.INSTANCE,
                     AutoRESTConfigTemplate.INSTANCE, null, null );
  }

  //-----------------------------------------------------------------------
  //                            P U B L I C
  //-----------------------------------------------------------------------
  /**
   * Method main.
   * @param args String[]
   */
  public static void main( String[] args )
  {
    // Loading the class for this call runs the static block first, so the driver is registered
    // before the command line is handled.
    new AutoRESTDriver().runCommandLine( args );
  }

  /**
   * Method getJarNames.
   * @return String[]
   */
  @Override
  protected String[] getBundledJars()
  {
    // A new array is built on each call.
    return new String[] {
      "commons-logging-1.2.jar",
      "httpclient-4.5.7.jar",
      "httpclient-win-4.5.7.jar",
      "httpcore-4.4.11.jar",
      "httpmime-4.5.7.jar",
      "jackson-annotations-2.10.3.jar",
      "jackson-core-2.10.3.jar",
      "jackson-databind-2.10.3.jar",
      "jarjar-1.1.jar",
      "snakeyaml-1.19.jar",
      "tagsoup-1.2.1.jar"
    };
  }
}
