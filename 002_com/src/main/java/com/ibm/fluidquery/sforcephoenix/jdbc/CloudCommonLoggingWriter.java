/*
 * A PrintWriter that sends text to a java.util.logging Logger at FINER level instead of to a
 * stream. The print calls only collect text in a buffer, and println turns that buffer into one
 * log record and empties it, so text reaches the log only once println is called. The write calls
 * bypass the buffer and log their text at once as separate records, and printf throws
 * UnsupportedOperationException.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Logger;

public class CloudCommonLoggingWriter extends PrintWriter
{
  static String footprint = "$Revision$";

  Logger logger = null;

  StringBuilder buffer = new StringBuilder();

  public CloudCommonLoggingWriter(String loggerName)
  {
    // The CharArrayWriter only satisfies the PrintWriter constructor, since the overridden methods
    // do not write to it.
    super(new CharArrayWriter());

    logger = Logger.getLogger(loggerName);
  }

  public void print(boolean b)
  {
    buffer.append(b);
  }

  public void print(char c)
  {
    buffer.append(c);
  }

  public void print(char[] s)
  {
    buffer.append(s);
  }

  public void print(double d)
  {
    buffer.append(d);
  }

  public void print(float f)
  {
    buffer.append(f);
  }

  public void print(int i)
  {
    buffer.append(i);
  }

  public void print(long l)
  {
    buffer.append(l);
  }

  public void print(Object obj)
  {
    buffer.append(obj);
  }

  public void print(String s)
  {
    buffer.append(s);
  }

  public void println()
  {
    // A leading newline is removed from the text and logged as an empty record of its own.
    if (buffer.length() > 0 && buffer.charAt(0) == '\n') {
      buffer.deleteCharAt(0);
      logger.finer("");
    }
    logger.finer(buffer.toString());
    buffer.setLength(0);
  }

  public void println(boolean x)
  {
    print(x);
    println();
  }

  public void println(char x)
  {
    print(x);
    println();
  }

  public void println(char[] x)
  {
    print(x);
    println();
  }

  public void println(double x)
  {
    print(x);
    println();
  }

  public void println(float x)
  {
    print(x);
    println();
  }

  public void println(int x)
  {
    print(x);
    println();
  }

  public void println(long x)
  {
    print(x);
    println();
  }

  public void println(Object x)
  {
    print(x);
    println();
  }

  public void println(String x)
  {
    print(x);
    println();
  }

  public void write(char[] cbuf, int off, int len)
  {
    String s = new String(cbuf, off, len);
    logger.finer(s);
  }

  public void write(int c)
  {
    int[] data = new int[1];
    data[0] = c;
    // The int is taken as a Unicode code point, so an invalid code point throws
    // IllegalArgumentException.
    String s = new String(data, 0, 1);
    logger.finer(s);
  }

  public void write(String str, int off, int len)
  {
    logger.finer(str.subSequence(off, off + len).toString());
  }

  public PrintWriter printf(Locale l, String format, Object[] args)
  {
    throw new UnsupportedOperationException("printf functionality not currently supported in SpyLog4JWriter");
  }

  public PrintWriter printf(String format, Object[] args)
  {
    throw new UnsupportedOperationException("printf functionality not currently supported in SpyLog4JWriter");
  }
}
