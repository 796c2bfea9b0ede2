package unnamed;

/**
 * Encrypts and decrypts the values section of QDF and QDD files. RC4 through Rc4Encryptor with a
 * fixed 10-byte key, so encrypt and decrypt are the same transform. A new cipher is made for each
 * call.
 */
public class Crypto {

	/** The fixed key of the values section. */
	private static final byte[] KEY = { 0x53, 0x6e, 0x61, 0x70, 0x66, 0x6f, 0x72, 0x6d, 0x31, 0x38 };

	public byte[] encrypt(byte[] data) {
		return new Rc4Encryptor(KEY).encrypt(data);
	}

	public byte[] decrypt(byte[] data) {
		return new Rc4Encryptor(KEY).encrypt(data);
	}
}
