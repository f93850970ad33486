package com.syrerio.dsm.ServerConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes an administrator's password for REGISTER ADMIN ... ENCPASSWORD= so that the runfile
 * never holds it in clear text: a one-way SHA-256 digest of the password salted with the
 * administrator's name, in hex.
 */
public class EncryptPW
{
  public static String encrypt(String adminName, String password)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(String.valueOf(adminName).getBytes(StandardCharsets.UTF_8));
      md.update((byte) 0);
      byte[] d = md.digest(password.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) sb.append(String.format("%02x", b));
      return sb.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
