/*
 * In the constructor, hashes the first 5 bytes of data, then the low 3 bytes of c1 and the low 2
 * of c2, least significant first, and keeps only the digest.
 */
package unnamed;

public class HashKeyBuilder {
	private byte[] output;
	private Hasher hasher;

	public HashKeyBuilder(byte[] data, int c1, int c2) {
		this.hasher = new Hasher();
		hasher.update(data, 0, 5);
		writeLittleEndian(c1, 3);
		writeLittleEndian(c2, 2);
		output = hasher.digest();
		hasher = null;
	}

	/**
	 * For example, c1 = 0x123456 with 3 bytes feeds 0x56, 0x34, 0x12.
	 */
	private void writeLittleEndian(int data, int numBytes) {
		while (numBytes-- > 0) {
			hasher.update((byte) data);
			data >>>= 8;
		}
	}

	/**
	 * @return The generated hash as a byte array
	 */
	public byte[] getOutput() {
		return output;
	}
}
