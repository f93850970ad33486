package com.ibm.kc.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecmts.constructor.service.StringBuilderToUTF8FilteredInputStream;
import com.ibm.ecmts.constructor.service.XMLFilteredInputStream;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MimeTypeHelperTest {
  @Test
  void typesComeFromTheShippedList() {
    assertEquals("application/pdf", MimeTypeHelper.get("docs/Guide.PDF?lang=en"));
    assertEquals("*/*", MimeTypeHelper.get("archive.unknownext"));
    assertTrue(MimeTypeHelper.isDefinedFileType("docs/Guide.PDF"));
  }

  private static InputStream[] streams(StringBuilder text) {
    // Both streams cover the whole text, from 0 to its length.
    return new InputStream[] { new StringBuilderToUTF8FilteredInputStream(text, 0, text.length()),
        new XMLFilteredInputStream(text, 0, text.length(), '?') };
  }

  @Test
  void theConstructorStreamsKeepASurrogatePairAtTheEndOfAWindow() throws Exception {
    // An emoji on the last char of the first window of each stream (10240 and 16384 chars).
    StringBuilder text = new StringBuilder("a".repeat(10239)).append("\uD83D\uDE00")
        .append("a".repeat(16383 - 10241)).append("\uD83D\uDE00b");
    // Each emoji's high surrogate is at index 10239 or 16383, and its low surrogate at 10240 or
    // 16384, just past the window edges.
    for (InputStream in : streams(text)) {
      byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
      // One spare byte lets read() afterwards prove that the stream ends right after the expected
      // bytes.
      byte[] read = new byte[bytes.length + 1];
      new DataInputStream(in).readFully(read, 0, bytes.length);
      assertEquals(-1, in.read());
      assertArrayEquals(bytes, Arrays.copyOf(read, bytes.length), in.getClass().getName());
    }
  }

  @Test
  void theConstructorStreamsResetToTheMarkInALaterWindow() throws Exception {
    StringBuilder text = new StringBuilder();
    // The digits 0 to 6 repeat, all ASCII, so char index equals byte index.
    for (int i = 0; i < 40000; i++) {
      text.append((char) ('0' + i % 7));
    }
    byte[] expected = Arrays.copyOfRange(text.toString().getBytes(StandardCharsets.US_ASCII), 20000, 20100);
    for (InputStream in : streams(text)) {
      DataInputStream data = new DataInputStream(in);
      // Skipping 20000 bytes moves past the first window of either stream.
      data.readFully(new byte[20000]);
      in.mark(100);
      byte[] read = new byte[100];
      data.readFully(read);
      assertArrayEquals(expected, read, in.getClass().getName());
      // After reset, the same 100 bytes must be read again.
      in.reset();
      data.readFully(read);
      assertArrayEquals(expected, read, in.getClass().getName());
    }
  }
}
