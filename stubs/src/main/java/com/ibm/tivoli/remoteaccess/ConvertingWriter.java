// Stand-in for the maker's remote-execution library: a writer to a file in a session that
// encodes characters and knows the machine's line separator.
package com.ibm.tivoli.remoteaccess;

import java.io.FilterWriter;
import java.io.Writer;

public class ConvertingWriter extends FilterWriter
{
  private final String lineSeparator;

  public ConvertingWriter(Writer out, String lineSeparator)
  {
    super(out);
    this.lineSeparator = lineSeparator;
  }

  public String getLineSeparator()
  {
    return lineSeparator;
  }
}
