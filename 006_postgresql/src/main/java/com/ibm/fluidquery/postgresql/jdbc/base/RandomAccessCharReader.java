package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.sql.SQLException;

/** Reader that wraps a random access file object with reader semantics.*/
class RandomAccessCharReader
    extends Reader
    implements StreamOwner
{

  private static String footprint = "$Revision$";

  RandomAccessFile file;

  long endOffset;
  long position;
  long startOffset;

  protected RandomAccessCharReader(RandomAccessFile file,
          long startOffset,
          long endOffset) {
    this.file = file;
    this.startOffset = startOffset;
    this.endOffset = endOffset;

    position = 0;
  }

  /**
   * Counts remaining bytes, not chars, because position advances two per char. The result is
   * truncated to int.
   */
  public int available() throws IOException {
    return (int)(endOffset - position);
  }

  @Override
  public void close() throws IOException {
    //the underlying file is left open
  }

  @Override
  public void checkState() throws SQLException {
  }

  @Override
  public synchronized void mark(int readAheadLimit) {
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public int read() throws IOException {
    int ch;
    // Only the first read seeks. Later reads rely on nothing else moving the shared file pointer
    // in between.
    if (position == 0) {
      file.seek(startOffset); //seek to beginning of data
    }
    if (position == endOffset) {
      ch = -1;
    }
    else {
      ch = file.readChar();
      // readChar consumes two bytes, so position counts bytes. End of data is seen only when
      // position lands exactly on endOffset.
      position += 2;
    }
    return ch;
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    int charsRead = 0;
    int c = 0;
    for (int mx = 0; mx < len && c > -1; mx++) {
      c = read();
      if (c != -1) {
        cbuf[off + mx] = (char) c;
        charsRead++;
      }
    }
    // Returns -1 only when chars were requested and none was read. A short count means the end of
    // the data was reached.
    return (charsRead == 0 && len > 0) ? -1 : charsRead;
  }

  @Override
  public synchronized void reset() throws IOException {
  }

}
