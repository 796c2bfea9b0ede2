package com.beltavia.app.tool;

import java.nio.charset.StandardCharsets;

import unnamed.Base64Codec;
import unnamed.Rc4Cipher;

/**
 * Encrypts a password for storage as text: RC4 with the UTF-8 bytes of the key, then Base64. The
 * empty password gives the empty text and back.
 */
public final class PasswordCipher {

	private PasswordCipher() {
	}

	public static String encrypt(String password, char[] key) {
		byte[] data = password.getBytes(StandardCharsets.UTF_8);
		return new String(Base64Codec.encode(transform(data, key)));
	}

	public static String decrypt(String encrypted, char[] key) {
		byte[] data = Base64Codec.decode(encrypted.toCharArray());
		return new String(transform(data, key), StandardCharsets.UTF_8);
	}

	/** RC4 is symmetric, so the same transform encrypts and decrypts. */
	private static byte[] transform(byte[] data, char[] key) {
		byte[] keyBytes = new String(key).getBytes(StandardCharsets.UTF_8);
		byte[] result = new byte[data.length];
		new Rc4Cipher(keyBytes, 0, keyBytes.length).transform(data, result);
		return result;
	}
}
