// Stand-in for the maker's remote-execution library: its logger type.
package com.ibm.tivoli.remoteaccess.log;

public interface Logger
{
  void log(String message);
}
