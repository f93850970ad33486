package com.ibm.fluidquery.postgresql.util;

/**
 * Byte conversions used on the wire: hex digests, ASCII fields and narrowed chars.
 */
public class ByteCodec {
	private static final byte[] HEX = "0123456789abcdef".getBytes();

	/**
	 * Writes the lower-case hex digits of src into dst, two per byte, starting at 0.
	 */
	public static void toHex(byte[] src, byte[] dst) {
		for (int i = 0; i < src.length; i++) {
			dst[2 * i] = HEX[(src[i] >> 4) & 0xf];
			dst[2 * i + 1] = HEX[src[i] & 0xf];
		}
	}

	public static String toAsciiString(byte[] bytes, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
			chars[i] = (char) (bytes[i] & 0xff);
		return new String(chars);
	}

	/**
	 * Narrows len chars to their low bytes.
	 */
	public static void charsToBytes(char[] chars, int charOffset, byte[] bytes, int byteOffset, int len) {
		for (int i = 0; i < len; i++)
			bytes[byteOffset + i] = (byte) chars[charOffset + i];
	}
}
