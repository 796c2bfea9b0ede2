/*
 * Collects bytes in one MD5 MessageDigest; digest() returns the 16-byte hash and resets it, so
 * later updates start a fresh hash.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest that HashKeyBuilder feeds byte by byte.
 */
public class Hasher {
	private final MessageDigest digest;

	public Hasher() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	public void update(byte b) {
		digest.update(b);
	}

	public byte[] digest() {
		return digest.digest();
	}
}
