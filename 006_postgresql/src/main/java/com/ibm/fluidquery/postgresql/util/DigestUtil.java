/*
 * Returns a new MessageDigest for the named algorithm, or throws NoSuchAlgorithmException if the
 * name is unknown.
 */
package com.ibm.fluidquery.postgresql.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
	public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm);
	}
}
