package com.ibm.fluidquery.jdbc.sparksql.network;

import org.apache.http.entity.AbstractHttpEntity;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTP request entity backed by a ChunkedByteBuffer. It is repeatable because content is read from the
 * buffer by absolute position and can be sent again.
 */
public class ByteBufferHttpEntity extends AbstractHttpEntity {

  private final ChunkedByteBuffer data;

  public ByteBufferHttpEntity(ChunkedByteBuffer data) {
    this.data = data;
  }

  @Override
  public boolean isRepeatable() {
    return true;
  }

  @Override
  public long getContentLength() {
    return data.length();
  }

  @Override
  public InputStream getContent() throws IOException {
    return data.getInputStream();
  }

  @Override
  public void writeTo(OutputStream outStream) throws IOException {
    try {
      byte[] temp = new byte[4 * 1024];
      int index = 0;
      int toRead = 0;
      long remain = data.length();
      int thisRead = 0;
      // Copies in 4 KB chunks, so 10000 bytes go out as 4096, 4096 and 1808. A read returning 0 or
      // less stops early. CharsetException surfaces as IOException.
      while (remain > 0) {
        toRead = remain < temp.length? (int)remain : temp.length;
        thisRead = data.read(index, temp, 0, toRead);
        if (thisRead <= 0) {
          break;
        }
        outStream.write(temp, 0, thisRead);
        remain -= thisRead;
        index += thisRead;
      }
    } catch (CharsetException e) {
      throw e.toIOException();
    }
  }

  @Override
  public boolean isStreaming() {
    return false;
  }
}
