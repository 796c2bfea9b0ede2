/*
 * Encrypts byte arrays with one RC4 cipher; successive calls continue the same keystream.
 */
package unnamed;

public class Rc4Encryptor {

	private Rc4Cipher cipher;

	public Rc4Encryptor(byte key[]) {
		cipher = new Rc4Cipher(key, 0, key.length);
	}

	public byte[] encrypt(byte[] source) {
		byte dest[] = new byte[source.length];
		cipher.transform(source, dest);
		return dest;
	}
}
