/*
 * Runs the client half of a SCRAM-SHA-256 login as four calls that must come in order.
 * initialResponse builds the client-first message and keeps its bare part. processServerFirst
 * stores the server's reply and reads its nonce, salt and iteration count. clientFinal derives the
 * salted password and the proof, and verifyServerFinal checks the server's signature using that
 * salted password and the final message kept by clientFinal. The auth message that both proof and
 * signature sign joins the three messages in that fixed order, so each stored string must be the
 * exact text sent or received.
 */
package com.ibm.fluidquery.postgresql.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Client side of a SCRAM exchange (RFC 5802 / RFC 7677) without channel binding.
 */
public class ScramSession {
	/**
	 * The only constant gives the JCA names of the digest, HMAC and PBKDF2 algorithms, and the
	 * derived key length in bits, which is 256, the size of one SHA-256 output.
	 */
	public enum HashAlgorithm {
		SHA256("SHA-256", "HmacSHA256", "PBKDF2WithHmacSHA256", 256);

		final String digest;
		final String hmac;
		final String pbkdf2;
		final int keyBits;

		HashAlgorithm(String digest, String hmac, String pbkdf2, int keyBits) {
			this.digest = digest;
			this.hmac = hmac;
			this.pbkdf2 = pbkdf2;
			this.keyBits = keyBits;
		}
	}

	private final String user;
	private final String password;
	private final HashAlgorithm algorithm;
	private final String clientNonce;
	private String clientFirstBare;
	private String serverFirst;
	private String combinedNonce;
	private byte[] salt;
	private int iterations;
	private byte[] saltedPassword;

	/**
	 * nonceLength counts random bytes before Base64, so 18 bytes, for example, give a 24-character
	 * nonce, four characters for each three bytes.
	 */
	public ScramSession(String user, String password, HashAlgorithm algorithm, int nonceLength) throws CharsetException {
		this.user = user;
		this.password = password;
		this.algorithm = algorithm;
		byte[] nonce = new byte[nonceLength];
		new SecureRandom().nextBytes(nonce);
		this.clientNonce = Base64.getEncoder().encodeToString(nonce);
	}

	/** The client-first message: "n,,n=user,r=nonce". */
	public byte[] initialResponse() throws CharsetException {
		// Equal signs are escaped before commas, so the = of a =2C is not escaped again; a user
		// a,b is sent as n=a=2Cb.
		clientFirstBare = "n=" + user.replace("=", "=3D").replace(",", "=2C") + ",r=" + clientNonce;
		return ("n,," + clientFirstBare).getBytes(StandardCharsets.UTF_8);
	}

	public void processServerFirst(String message) throws CharsetException {
		serverFirst = message;
		// Attributes are found by their prefix in any order, and any other attribute is ignored.
		for (String part : message.split(",")) {
			if (part.startsWith("r="))
				combinedNonce = part.substring(2);
			else if (part.startsWith("s="))
				salt = Base64.getDecoder().decode(part.substring(2));
			else if (part.startsWith("i="))
				iterations = Integer.parseInt(part.substring(2));
		}
		// The server must extend the client's nonce rather than replace it, and must give a salt
		// and a positive count for PBKDF2 to run.
		if (combinedNonce == null || !combinedNonce.startsWith(clientNonce) || salt == null || iterations <= 0)
			throw new CharsetException(6001, "Invalid SCRAM server-first message");
	}

	/** The client-final message with the proof. */
	public byte[] clientFinal() throws CharsetException {
		try {
			String withoutProof = "c=biws,r=" + combinedNonce;
			// NFKC normalization makes compatibility forms of the same characters derive the same
			// key.
			String normalized = Normalizer.normalize(password, Normalizer.Form.NFKC);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm.pbkdf2);
			saltedPassword = factory.generateSecret(
					new PBEKeySpec(normalized.toCharArray(), salt, iterations, algorithm.keyBits)).getEncoded();
			// The proof is ClientKey XOR HMAC(StoredKey, AuthMessage), where ClientKey is
			// HMAC(SaltedPassword, "Client Key") and StoredKey is its hash; the XOR runs byte by
			// byte over the 32 bytes of a SHA-256 output.
			byte[] clientKey = hmac(saltedPassword, "Client Key");
			byte[] storedKey = MessageDigest.getInstance(algorithm.digest).digest(clientKey);
			byte[] signature = hmac(storedKey, authMessage(withoutProof));
			byte[] proof = new byte[clientKey.length];
			for (int i = 0; i < proof.length; i++)
				proof[i] = (byte) (clientKey[i] ^ signature[i]);
			// Kept for verifyServerFinal, whose expected signature covers the same auth message.
			this.clientFinalWithoutProof = withoutProof;
			return (withoutProof + ",p=" + Base64.getEncoder().encodeToString(proof)).getBytes(StandardCharsets.UTF_8);
		} catch (java.security.GeneralSecurityException e) {
			throw new CharsetException(6001, e.toString());
		}
	}

	private String clientFinalWithoutProof;

	public void verifyServerFinal(String message) throws CharsetException {
		// An e= reply carries the server's error text, which is passed on in the exception.
		if (message.startsWith("e="))
			throw new CharsetException(6001, "SCRAM: " + message.substring(2));
		if (!message.startsWith("v="))
			throw new CharsetException(6001, "Invalid SCRAM server-final message");
		byte[] received = Base64.getDecoder().decode(message.substring(2).trim());
		try {
			// The expected signature is HMAC(ServerKey, AuthMessage), where ServerKey is
			// HMAC(SaltedPassword, "Server Key"). MessageDigest.isEqual compares it in time that
			// does not depend on where the arrays first differ.
			byte[] serverKey = hmac(saltedPassword, "Server Key");
			byte[] expected = hmac(serverKey, authMessage(clientFinalWithoutProof));
			if (!MessageDigest.isEqual(expected, received))
				throw new CharsetException(6001, "SCRAM server signature does not match");
		} catch (java.security.GeneralSecurityException e) {
			throw new CharsetException(6001, e.toString());
		}
	}

	private String authMessage(String clientFinalWithoutProof) {
		return clientFirstBare + "," + serverFirst + "," + clientFinalWithoutProof;
	}

	/**
	 * Each call gets a new Mac, so no keyed state carries over between calls.
	 */
	private byte[] hmac(byte[] key, String text) throws java.security.GeneralSecurityException {
		Mac mac = Mac.getInstance(algorithm.hmac);
		mac.init(new SecretKeySpec(key, algorithm.hmac));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}
}
