package com.ibm.fluidquery.postgresql.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes text that arrives in pieces (SparkSQL driver): a character split between two pieces is
 * kept until the next piece arrives.
 */
public class CharDecoder {
	private final CharsetDecoder decoder;
	private ByteBuffer pending = ByteBuffer.allocate(0);

	public CharDecoder(Charset charset) {
		decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/** Decodes length bytes into out; returns the number of chars written. */
	public int decode(byte[] in, int offset, int length, char[] out, int outOffset, int outLength, boolean last)
			throws CharsetException {
		ByteBuffer input = ByteBuffer.allocate(pending.remaining() + length);
		input.put(pending);
		if (in != null)
			input.put(in, offset, length);
		input.flip();
		CharBuffer output = CharBuffer.wrap(out, outOffset, outLength);
		decoder.decode(input, output, last);
		if (last) {
			decoder.flush(output);
			decoder.reset();
		}
		pending = input.slice();
		return output.position() - outOffset;
	}

	public void reset() {
		decoder.reset();
		pending = ByteBuffer.allocate(0);
	}
}
