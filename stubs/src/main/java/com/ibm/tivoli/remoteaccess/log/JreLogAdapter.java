// Stand-in for the maker's remote-execution library: its logger over java.util.logging.
package com.ibm.tivoli.remoteaccess.log;

public class JreLogAdapter implements Logger
{
  private final java.util.logging.Logger jre;

  private JreLogAdapter(java.util.logging.Logger jre)
  {
    this.jre = jre;
  }

  public static Logger getLogger(String name)
  {
    return new JreLogAdapter(java.util.logging.Logger.getLogger(name));
  }

  public void log(String message)
  {
    jre.info(message);
  }
}
