package com.ibm.datatools.dsweb.otstext.internal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password kept in the user's .dsmtoprc and decrypts it on the next start.
 * AES/GCM with a key derived (PBKDF2) from the local user name and a random salt; the text kept
 * is Base64 of salt, IV and cipher text. A text that is not such a value, or was written by
 * another user, fails to decrypt with an IOException.
 */
public class CryptUtils {
	private static final int SALT_LEN = 16;
	private static final int IV_LEN = 12;
	private static final int TAG_BITS = 128;
	private static final int ITERATIONS = 65536;
	private static final SecureRandom random = new SecureRandom();

	private static SecretKeySpec key(byte[] salt) throws GeneralSecurityException {
		char[] secret = ("dsmtop:" + System.getProperty("user.name")).toCharArray();
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(secret, salt, ITERATIONS, 128)).getEncoded();
		return new SecretKeySpec(k, "AES");
	}

	public static String encryptString(String plain) {
		try {
			byte[] salt = new byte[SALT_LEN], iv = new byte[IV_LEN];
			random.nextBytes(salt);
			random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, key(salt), new GCMParameterSpec(TAG_BITS, iv));
			byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(SALT_LEN + IV_LEN + ct.length).put(salt).put(iv).put(ct).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES/GCM is not available", e);
		}
	}

	public static String decryptString(String encrypted) throws IOException {
		try {
			byte[] all = Base64.getDecoder().decode(encrypted.trim());
			if (all.length < SALT_LEN + IV_LEN + TAG_BITS / 8)
				throw new IOException("Encrypted password is too short");
			byte[] salt = new byte[SALT_LEN], iv = new byte[IV_LEN];
			ByteBuffer b = ByteBuffer.wrap(all).get(salt).get(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(TAG_BITS, iv));
			return new String(c.doFinal(all, b.position(), b.remaining()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new IOException("Cannot decrypt the password: " + e.getMessage(), e);
		}
	}
}
