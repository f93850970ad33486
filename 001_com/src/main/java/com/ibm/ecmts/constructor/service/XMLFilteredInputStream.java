package com.ibm.ecmts.constructor.service;

import java.io.IOException;
import java.io.InputStream;

 /**
  * This input stream replaces any characters that are not legal in XML
  * according to the W3C's XML 1.0 specifications with a replacement
  * character and brokers the result out as UTF-8 bytes.
  */
 public class XMLFilteredInputStream extends InputStream
 {
     /**
      * Works like StringBuilderToUTF8FilteredInputStream, but each window of CHUNK_SIZE (10240)
      * chars is filtered before it is encoded.
      */
     StringBuilder input;
     int input_start;
     int input_end;
     char replacement;
     int input_idx;
     byte chunk[];
     int chunk_idx;
     int chunk_end;
     final int CHUNK_SIZE = 1024 * 10;
     int marked_input_idx;
     int marked_chunk_idx;
     private int chunk_input_start;


     /**
      * start and length are char positions in str and are not checked. The replacement char is
      * written as given and is not itself filtered.
      */
     public XMLFilteredInputStream (StringBuilder str, int start, int length, char replacement) {
         if (str == null)
             throw new NullPointerException("input StringBuilder");

         input = str;
         input_start = start;
         input_idx = input_start;
         input_end = start + length;  //one beyond last element 
         this.replacement = replacement;

         chunk_idx = 0;
         chunk_end = 0;
         chunk_input_start = input_start;
         // Marking here lets reset() before any read return to the start of the range.
         mark (0);
     }


     /**
      * Replaces content from a String chunk which is illegal for XML 1.0.
      * 
      * @param input
      * @param start
      * @param end
      * @param myReplacement
      * @return
      */
     private static String normalizeUTF16(StringBuilder input, int start, int end, char myReplacement) {
         int len = end - start;
         char[] buf = new char[len];
         for (int i = 0; i < buf.length; i++) {
             char ch = input.charAt(start + i);
             // Surrogate units pass through unchanged so that valid pairs still encode as single
             // supplementary characters.
             if (ch != 0x09 && ch != 0x0A && ch != 0x0D
                     && !( ch >= 0x20 && ch <= 0xD7FF )
                     && !( ch >= 0xE000 && ch <= 0xFFFD )
                     && !( ch >= 0xD800 && ch <= 0xDBFF )
                     && !( ch >= 0xDC00 && ch <= 0xDFFF )) {
                 buf[i] = myReplacement;
             } else {
                 buf[i] = ch;
             }
         }
         return new String(buf);
     }


     private void processNextChunk () throws java.io.IOException {
         if (input_idx >= input_end)
             // no more input to process, so return empty chunk
             return;

         int last_chunk_index;
         last_chunk_index = input_idx + CHUNK_SIZE;
         if (last_chunk_index > input_end)
             last_chunk_index = input_end;
         if (last_chunk_index < input_end && Character.isHighSurrogate(input.charAt(last_chunk_index - 1)))
             last_chunk_index--;


         // Make sure only legal XML characters are output - replace others with the replacement character
         String filtered_string = normalizeUTF16(input, input_idx, last_chunk_index, replacement);

         // The output length in bytes can exceed the window length, because each kept char takes
         // one to three UTF-8 bytes.
         chunk = filtered_string.getBytes("UTF-8");
         chunk_end = chunk.length;
         chunk_idx = 0;

         chunk_input_start = input_idx;
         input_idx = last_chunk_index;
     }  // End of processNextChunk routine


     public int read () throws java.io.IOException {
         if (input == null)
             throw new IllegalStateException ("Stream already closed");

         if (chunk_idx >= chunk_end) {
             processNextChunk();
             if (chunk_idx >= chunk_end)
                  // No more input data to return
                 return -1;
         }
         // Masking turns the signed byte into 0..255, which keeps -1 free to mean end of stream.
         return chunk[chunk_idx++] & 0xFF;
     }  // End of read routine


     public int read (byte[] b) throws java.io.IOException {
         if (input == null)
             throw new IllegalStateException("Stream already closed");
         if (b == null)
             throw new NullPointerException();

         return read (b, 0, b.length);
     }  // End of read routine


     /**
      * A len that reaches past the end of b is clipped to the buffer. A len of 0 or less returns 0
      * without reading.
      */
     public int read (byte [] b, int off, int len) throws java.io.IOException {
         if (input == null)
             throw new IllegalStateException("Stream already closed");

         int num_stored = 0;
         int b_idx = off;  // our updateable output buffer index
         int b_end = off + len;  //one beyond last element 

         // Check args
         if (b == null)
             throw new NullPointerException("byte array");
         if (off < 0 || off >= b.length) 
             throw new IndexOutOfBoundsException("offset");

         // Only return as much as amount provided by caller
         if (b.length < b_end)
             b_end = b.length;

         while (b_idx < b_end) {
             if (chunk_idx >= chunk_end) {
                 processNextChunk();
                 // Input ran out, so the partial count is returned. -1 is returned only when
                 // nothing was copied in this call.
                 if (chunk_idx >= chunk_end)
                     // No more input data to return; nothing stored means EOF
                     return (num_stored > 0) ? num_stored : -1;
             }
             int how_many = Math.min ((b_end - b_idx), (chunk_end - chunk_idx));
             // Copy data from our current chunk to caller's buffer
             System.arraycopy(chunk, chunk_idx, b, b_idx, how_many);
             chunk_idx += how_many;
             b_idx += how_many;  //points into caller's buffer now
             num_stored += how_many;
         }   // End of while more to store

         // Return amount processed
         return num_stored;
     }  // End of read routine


     public int available() throws java.io.IOException {
         if (input == null)
             throw new IllegalStateException ("Stream already closed");
         int num_avail = (chunk_end - chunk_idx) + (input_end - input_idx);
         return num_avail;
     }  // End of available routine


     /**
      * After close, read, available and reset throw IllegalStateException, and so does skip
      * through read().
      */
     public void close () throws java.io.IOException {
         input = null;
         chunk = null;
     }  // end of close routine


     public long skip (long n) throws java.io.IOException {
         return super.skip(n);
     }


     public synchronized void mark (int readlimit) {
         marked_input_idx = chunk_input_start;
         marked_chunk_idx = chunk_idx;
     }


     public synchronized void reset () throws java.io.IOException {
         if (input == null)
             throw new IllegalStateException("Stream already closed");
         input_idx = marked_input_idx;
         processNextChunk();
         chunk_idx = marked_chunk_idx;
     }


     public boolean markSupported () {
         return true;
     }


}
