package com.ibm.ecmts.constructor.service;

import java.io.IOException;
import java.io.InputStream;

/**
 * This input stream takes a <code>StringBuilder</code> as input and brokers it
 * out as a UTF-8 form byte array buffer.
 */
public class StringBuilderToUTF8FilteredInputStream extends InputStream
{
    /**
     * The input is consumed in windows of CHUNK_SIZE chars, and each window is encoded to UTF-8 on
     * its own. input_idx counts chars, while chunk_idx and chunk_end count bytes in the current
     * window.
     */
    StringBuilder input;
    int input_start;
    int input_end;
    int input_idx;
    byte chunk[];
    int chunk_idx;
    int chunk_end;
    final int CHUNK_SIZE = 1024 * 16;
    int marked_input_idx;
    int marked_chunk_idx;
    int chunk_start;


    /**
     * start and length are char positions in str and are not checked against its length. Only a
     * reference to str is kept, so chars not yet encoded reflect later changes to it.
     */
    public StringBuilderToUTF8FilteredInputStream (StringBuilder str, int start, int length) {
        if (str == null)
            throw new NullPointerException("input StringBuilder");

        input = str;
        input_start = start;
        input_idx = input_start;
        input_end = start + length;  //one beyond last element 

        chunk_idx = 0;
        chunk_end = 0;
        chunk_start = input_start;
        // Marking here lets reset() before any read return to the start: it re-encodes the first
        // window and sets the byte index back to 0.
        mark (0);
    }


    /**
     * At end of input the chunk state is left untouched, so callers detect the end by chunk_idx
     * still being at or past chunk_end.
     */
    protected void processNextChunk () throws java.io.IOException {
        if (input_idx >= input_end)
            // no more input to process, so return empty chunk
            return;

        int last_chunk_index;
        last_chunk_index = input_idx + CHUNK_SIZE;
        if (last_chunk_index > input_end)
            last_chunk_index = input_end;
        if (last_chunk_index < input_end && Character.isHighSurrogate(input.charAt(last_chunk_index - 1)))
            last_chunk_index--;

        // The byte count depends on the text. 16384 ASCII chars give 16384 bytes, but 16384 chars
        // that each need three bytes in UTF-8 give 49152.
        chunk = input.substring(input_idx, last_chunk_index).getBytes("UTF-8");
        chunk_end = chunk.length;
        chunk_idx = 0;

        chunk_start = input_idx;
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
     * A len that reaches past the end of b is clipped to the buffer rather than rejected. A len of
     * 0 or less copies nothing and returns 0.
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
                // Input ran out part way through, so the partial count is returned. -1 is returned
                // only when nothing was copied in this call.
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
     * After close, read, available and reset throw IllegalStateException. skip also fails, because
     * it reads through read().
     */
    public void close () throws java.io.IOException {
        input = null;
        chunk = null;
    }  // end of close routine


    public long skip (long n) throws java.io.IOException {
        return super.skip(n);
    }


    public synchronized void mark (int readlimit) {
        marked_input_idx = chunk_start;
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
