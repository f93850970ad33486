/*
 * Wraps a character Reader so that reads stop at an optional limit and, when a length is known, so
 * that the wrapped reader must end exactly at that length or an IOException is raised. Read, skip,
 * mark and reset run while holding a shared lock object: the connection when one is given,
 * otherwise this reader. Read, skip and reset may first check that the reader is open and the
 * connection's session is usable. A length of -1 means unknown; getLength then copies the whole
 * reader into a ChunkedByteBuffer, swaps in a reader over that buffer and sets the length from the
 * bytes counted.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.CharacterStreamReader;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.ReaderInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/** Reader that is constrained to return only the specified number of characters */

public class BoundedLengthReader
    extends Reader
{

  private static String footprint = "$Revision$";

  BaseConnection connection; //connection for connection state checking
  Object lock; //Object for synchronization

  Reader reader;

  boolean closed;

  /**
   * Expected total number of characters, or -1 when unknown; both read methods compare position
   * against it.
   */
  long length;
  /**
   * Number of characters consumed through this reader so far, moved back to markPosition by reset.
   */
  long position;
  long markPosition;

  /**
   * Soft cap on position: reads return -1 once position equals it, and bulk reads and skips are
   * shortened so position does not pass it.
   */
  public long limit = Long.MAX_VALUE;

  BaseExceptions exceptions;
  /**
   * While true, each read, skip and reset first calls checkConnection; disableConnectionCheck
   * clears it for good.
   */
  boolean connectionCheckPending = true;
  /**
   * Holds the data copied by bufferAndMeasure; it is released and nulled on close.
   */
  ChunkedByteBuffer buffer;

  public BoundedLengthReader(Reader reader,
                             long length,
                             BaseConnection connection,
                             BaseExceptions exceptions) {
    this.reader = reader;
    this.exceptions = exceptions;
    this.length = length;
    this.position = 0;
    this.closed = false;
    this.connection = connection;
    // Locking on the connection makes this reader's operations serialize with any other code
    // synchronized on that same connection.
    if (connection != null) {
      lock = connection;
    }
    else {
      lock = this;
    }
  }

  void disableConnectionCheck() {
    connectionCheckPending = false;
  }
  void checkConnection() throws IOException {
    if (closed ||
        (connection != null &&
         (connection.session == null ||
          connection.session.state == 1))) {
      // Only the message text of exception code 6009 is kept, because the Reader API can only
      // throw IOException.
      throw new IOException(exceptions.createException(6009).
                            getMessage());
    }
  }
  void setConnection(BaseConnection connection) {
    this.connection = connection;
    // The lock moves too, so operations after this call synchronize on the new connection rather
    // than on the old one or on this reader.
    lock = connection;
  }

  @Override
  public void close() throws IOException {
    synchronized (lock) {
      if (!closed) {
        reader.close();
        closed = true;
        // A CharsetException while releasing the buffer is ignored, and closed is already set by
        // then, so close still completes.
        if (buffer != null) {
          try {
            buffer.release(true);
            buffer = null;
          }
          catch (CharsetException ce) {}
        }
      }
    }
  }

  @Override
  public synchronized void mark(int readAheadLimit) throws IOException {
    synchronized (lock) {
      if (!closed) {
        reader.mark(readAheadLimit);
        // Saving position with the mark lets reset restore the character count together with the
        // wrapped reader.
        markPosition = position;
      }
    }
  }

  @Override
  public boolean markSupported() {
    synchronized (lock) {
      if (!closed) {
        return reader.markSupported();
      }
      return false;
    }
  }

  @Override
  public int read() throws IOException {
    synchronized (lock) {
      if (connectionCheckPending) checkConnection();
      // Once the limit is reached, end of stream is reported without touching the wrapped reader.
      if (position == limit) return -1;

      int read = reader.read();
      if (length == -1 && read != -1) {
        position++;
      }
      // With a known length, the wrapped reader may neither yield a character past it nor end
      // before it. Example: with length 3, a fourth successful read makes position 4 and throws,
      // and an end of stream at position 2 also throws.
      if (length != -1) {
        boolean err = false;
        if (read != -1) {
          if (++position > length) {
            //didn't limit to length of lob on last read
            err = true;
          }
        }
        else {
          if (position != length) {
            //expected eof, at end of lob
            err = true;
          }
        }

        if (err) {
          throw new IOException(exceptions.messages.
                                getInstance().
                                getMessage(
              6031, null));
        }
      }
      return read;
    }
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    synchronized (lock) {
      if (connectionCheckPending) checkConnection();
      if (position == limit) return -1;
      // Rejects a request that would not fit in cbuf from off onward, before anything is read.
      if (cbuf.length - off < len) {
        throw new IOException(exceptions.createException(6065).
                              getMessage());
      }

      // Example: limit 10, position 8 and len 5 give len 2, so at most two characters are
      // requested.
      if (position + len > limit) {
        len = (int)(limit - position);
      }

      int read = reader.read(cbuf, off, len);
      if (length == -1 && read != -1) {
        position += read;
      }
      if (length != -1) {
        boolean err = false;
        if (read != -1) {
          if ( (position += read) > length) {
            //didn't limit to length of lob on last read
            err = true;
          }
        }
        else {
          if (position != length) {
            //expected eof, at end of lob
            err = true;
          }
        }

        if (err) {
          throw new IOException(exceptions.messages.
                                getInstance().
                                getMessage(
              6031, null));
        }
      }
      return read;
    }
  }

  @Override
  public int read(char[] cbuf) throws IOException {
    synchronized (lock) {
      return read(cbuf, 0, cbuf.length);
    }
  }

  @Override
  public synchronized void reset() throws IOException {
    synchronized (lock) {
      if (connectionCheckPending) checkConnection();
      reader.reset();
      // position returns to where the mark was set, so the length check counts from the
      // mark again.
      position = markPosition;
    }
  }

  @Override
  public long skip(long n) throws IOException {
    synchronized (lock) {
      if (connectionCheckPending) checkConnection();
      // Clamps the skip to the room left below limit; skipped characters advance position but are
      // not checked against length.
      if (n > limit - position) {
        n = limit - position;
      }
      long skipped = reader.skip(n);
      position += skipped;
      return skipped;
    }
  }

  /**
   * Returns the stored value as is, -1 if not yet measured, whereas getLength measures on demand.
   */
  public long length() {
    return length;
  }

  public long getLength() throws SQLException {
    if (length == -1) {
      // Measures only while the length is unknown; afterwards length is set and simply returned.
      bufferAndMeasure();
    }
    return length;
  }

  public long bufferAndMeasure() throws SQLException {

    try {
      // Characters are turned into bytes through ReaderInputStream and copied in 1024-byte chunks,
      // each written into the buffer at the running byte offset.
      InputStream in = new ReaderInputStream(reader);
      buffer = new ChunkedByteBuffer(2048);

      long length = 0;
      int read = 0;
      int chunkSize = 1024;
      byte[] chunk = new byte[chunkSize];
      while (read != -1) {
        read = in.read(chunk);
        if (read != -1) {
          buffer.write(length, chunk, 0, read);
          length += read;
        }
      }

      in.close();
      reader.close();
      // Later reads come from the buffered copy, because measuring used up and closed the original
      // reader.
      reader = new CharacterStreamReader(buffer.getInputStream());

      //two bytes per character
      this.length = length / 2;
    }
    catch (IOException ioe) {
      // IOException and CharsetException are both turned into SQLException by the exceptions
      // helper.
      throw exceptions.wrapException(ioe);
    }
    catch (CharsetException ce) {
      throw exceptions.wrapException(ce);
    }

    return length;
  }

}
