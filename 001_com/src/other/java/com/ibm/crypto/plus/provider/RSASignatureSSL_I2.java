/*
 * Provides an RSA signature service that gathers every message byte in memory and hands the whole
 * message to a SignatureRSASSL signer in one call. Each init method checks the key type, converts
 * the key through the provider, initializes the shared signer, and then creates or clears the
 * buffer. Updates append to that buffer. Sign and verify take the buffered bytes, clear the buffer
 * and pass the full message on, so an init call must come before any update. Named parameters
 * cannot be read or set.
 */
package com.ibm.crypto.plus.provider;

import com.ibm.crypto.plus.provider.icc.SignatureRSASSL;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public final class RSASignatureSSL_I2 extends SignatureSpi
{
  private IBMJCEPlusProvider provider = null;
  private SignatureRSASSL signer = null;
  /**
   * Holds the bytes passed to update since the last init, sign or verify; it stays null until the
   * first init creates it with room for 128 bytes.
   */
  private ByteArrayOutputStream buffer;

  public RSASignatureSSL_I2(IBMJCEPlusProvider provider) {
    try
    {
      this.provider = provider;
      // A failure while creating the signer is wrapped by the provider and thrown, so no instance
      // without a signer is returned.
      this.signer = SignatureRSASSL.getInstance(provider.a());
    } catch (Exception e) {
      throw provider.a(messages[7], e);
    }
  }

  @Override
  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
  {
    if (!(publicKey instanceof java.security.interfaces.RSAPublicKey)) {
      throw new InvalidKeyException(messages[4]);
    }

    RSAPublicKey rsaKey = (RSAPublicKey)q.a(this.provider, publicKey);

    // Work on a private copy when the conversion handed back the caller's own key
    if (rsaKey == publicKey) {
      rsaKey = new RSAPublicKey(this.provider, rsaKey.getEncoded());
    }
    try
    {
      // If this initialization fails the exception is thrown before the buffer step, so the buffer
      // keeps whatever bytes it held.
      this.signer.initialize(rsaKey.b());
    } catch (Exception e) {
      throw this.provider.a(messages[3], e);
    }if (this.buffer == null)
      this.buffer = new ByteArrayOutputStream(128);
    else
      this.buffer.reset();
  }

  @Override
  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
  {
    if (!(privateKey instanceof java.security.interfaces.RSAPrivateKey)) {
      throw new InvalidKeyException(messages[1]);
    }

    RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey)q.a(this.provider, privateKey);

    // Work on a private copy when the conversion handed back the caller's own key
    if (rsaKey == privateKey) {
      rsaKey = new RSAPrivateCrtKey(this.provider, rsaKey.getEncoded());
    }
    try
    {
      this.signer.initialize(rsaKey.a());
    } catch (Exception e) {
      throw this.provider.a(messages[2], e);
    }if (this.buffer == null)
      this.buffer = new ByteArrayOutputStream(128);
    else
      this.buffer.reset();
  }

  @Override
  protected void engineUpdate(byte b)
    throws SignatureException
  {
    // A single byte goes through the array form so that all input lands in the one buffer.
    engineUpdate(new byte[] { b }, 0, 1);
  }

  @Override
  protected void engineUpdate(byte[] data, int offset, int length) throws SignatureException
  {
    this.buffer.write(data, offset, length);
  }

  @Override
  protected byte[] engineSign() throws SignatureException
  {
    try {
      byte[] data = this.buffer.toByteArray();
      // Clearing before signing means the next operation starts empty even when signing throws.
      this.buffer.reset();
      return this.signer.sign(data);
    } catch (Exception e) {
      SignatureException signatureException = new SignatureException(messages[6]);
      // The caught cause is attached through the provider before the signature exception is
      // thrown.
      this.provider.a(signatureException, e);
      throw signatureException;
    }
  }

  @Override
  protected boolean engineVerify(byte[] signature)
    throws SignatureException
  {
    try
    {
      byte[] data = this.buffer.toByteArray();
      this.buffer.reset();
      // An empty message counts as not verified and never reaches the signer.
      if (data.length == 0) {
        return false;
      }
      return this.signer.verify(data, signature); } catch (Exception e) {
    }
    return false;
  }

  @Override
  @Deprecated
  protected void engineSetParameter(String param, Object value)
    throws InvalidParameterException
  {
    // Setting a named parameter is refused on every call.
    throw new InvalidParameterException(messages[5]);
  }

  @Override
  @Deprecated
  protected Object engineGetParameter(String param)
    throws InvalidParameterException
  {
    // Reading a named parameter is likewise refused on every call.
    throw new InvalidParameterException(messages[0]);
  }

  private static final String[] messages = {
    decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };

  // Messages are stored masked with a repeating five-value XOR key
  private static String decode(String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Each character uses the key value picked by its index modulo 5, so index 7 takes the case
      // for 7 % 5 = 2.
      switch (i % 5) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 79;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 96;
          break;
        default:
          key = 44;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    // Interning makes equal messages share one String instance.
    return new String(chars).intern();
  }
}
