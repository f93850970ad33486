package com.ibm.es.nuvo.util;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in the settings files with the default key (AES-GCM, standard JCE).
 * The key is kept Base64-encoded in a key file (key.txt of the configuration path); an encrypted
 * value is the Base64 of a random 12-byte IV followed by the cipher text.
 */
public class Encryption {
  private static final String ALGORITHM = "AES";
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_BITS = 128;
  private static final SecureRandom random = new SecureRandom();

  private static SecretKey defaultKey = null;

  /**
   * Loads the default key from the key file, first writing a new random key there when the file
   * does not exist.
   */
  public static synchronized void loadDefaultKey(String keyFile) throws ExtendedException {
    File file = new File(keyFile);
    try {
      if (!file.exists()) {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        generator.init(128, random);
        byte[] encoded = generator.generateKey().getEncoded();
        Files.write(file.toPath(),
            java.util.Base64.getEncoder().encode(encoded));
      }
      byte[] key = java.util.Base64.getDecoder().decode(
          new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
      defaultKey = new SecretKeySpec(key, ALGORITHM);
    } catch (Exception e) {
      throw new ExtendedException(new Message("E0001E.KEY_LOAD_FAILED", keyFile), e);
    }
  }

  public static String encrypt(String text) throws ExtendedException {
    try {
      byte[] iv = new byte[IV_LENGTH];
      random.nextBytes(iv);
      byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv)
          .doFinal(text.getBytes(StandardCharsets.UTF_8));
      byte[] out = new byte[IV_LENGTH + cipherText.length];
      System.arraycopy(iv, 0, out, 0, IV_LENGTH);
      System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
      return java.util.Base64.getEncoder().encodeToString(out);
    } catch (GeneralSecurityException e) {
      throw new ExtendedException(new Message("E0002E.ENCRYPTION_FAILED"), e);
    }
  }

  public static String decrypt(String encrypted) throws ExtendedException {
    try {
      byte[] in = java.util.Base64.getDecoder().decode(encrypted.trim());
      byte[] iv = new byte[IV_LENGTH];
      System.arraycopy(in, 0, iv, 0, IV_LENGTH);
      byte[] text = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
      return new String(text, StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException | IndexOutOfBoundsException e) {
      throw new ExtendedException(new Message("E0003E.DECRYPTION_FAILED"), e);
    }
  }

  private static synchronized Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
    if (defaultKey == null) {
      throw new GeneralSecurityException("No default key loaded");
    }
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(mode, defaultKey, new GCMParameterSpec(TAG_BITS, iv));
    return cipher;
  }
}
