package com.ibm.fluidquery.postgresql.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts server bytes to Java strings for one character set.
 */
public class Decoder {
	protected final Charset charset;

	protected Decoder(Charset charset) {
		this.charset = charset;
	}

	/**
	 * Returns the decoder for a server or Java encoding name ("1252", "UTF8", "windows-1251", ...).
	 * The context is the connection's encoding context; it is not needed by the JDK charsets.
	 */
	public static Decoder forEncoding(String encoding, Object context) throws CharsetException {
		String javaName = toJavaName(encoding);
		if ("UTF-8".equalsIgnoreCase(javaName))
			return new Utf8Decoder();
		try {
			return new Decoder(Charset.forName(javaName));
		} catch (RuntimeException e) {
			throw new CharsetException(1009, encoding);
		}
	}

	public static String toJavaName(String encoding) {
		if (encoding == null)
			return "UTF-8";
		String upper = encoding.toUpperCase();
		if (upper.equals("UTF8") || upper.equals("UNICODE"))
			return "UTF-8";
		if (upper.equals("SQL_ASCII"))
			return "US-ASCII";
		if (upper.matches("WIN\\d+"))
			return "windows-" + upper.substring(3);
		if (upper.matches("\\d+"))
			return upper.startsWith("125") ? "windows-" + upper : "Cp" + upper;
		if (upper.matches("LATIN\\d"))
			return "ISO-8859-" + new String[] { "0", "1", "2", "3", "4", "9", "10", "13", "14", "15" }[upper.charAt(5) - '0'];
		return encoding;
	}

	public String decode(byte[] bytes, int offset, int length) throws CharsetException {
		CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			CharBuffer chars = decoder.decode(ByteBuffer.wrap(bytes, offset, length));
			return chars.toString();
		} catch (CharacterCodingException e) {
			throw new CharsetException(6001, e.toString());
		}
	}

	public String decodeString(byte[] bytes, int offset, int length) throws CharsetException {
		return decode(bytes, offset, length);
	}

	public byte[] encode(String text) {
		return text.getBytes(charset);
	}

	public Reader wrapReader(InputStream input) throws CharsetException {
		return new InputStreamReader(input, charset);
	}

	public int maxBytesPerChar() {
		return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
	}

	// Used by the SparkSQL driver: encoding into a caller's buffer and a decoder with state.

	/** Encodes chars into out at outOffset; returns the number of bytes written. */
	public int encode(char[] chars, int offset, int length, byte[] out, int outOffset) throws CharsetException {
		byte[] bytes = new String(chars, offset, length).getBytes(charset);
		if (bytes.length > out.length - outOffset)
			throw new CharsetException(6024, "The encoded text does not fit its buffer");
		System.arraycopy(bytes, 0, out, outOffset, bytes.length);
		return bytes.length;
	}

	public int encode(String text, byte[] out, int outOffset) throws CharsetException {
		return encode(text.toCharArray(), 0, text.length(), out, outOffset);
	}

	public CharDecoder createDecoder() throws CharsetException {
		return new CharDecoder(charset);
	}
}
