/*
 * Implements the RC4 stream cipher. The public constructor runs the key schedule over a 256-byte
 * state, and transform XORs input with the keystream while advancing x and y, so successive calls
 * continue one stream. clone copies the state and both indices, so a copy produces the same
 * keystream on its own. transform is synchronized so concurrent calls don't interleave state
 * updates.
 */
package unnamed;

public class Rc4Cipher implements Cloneable {

	private byte[] state = new byte[256];
	private short x;
	private short y;

	private Rc4Cipher(byte[] originalState) {
		state = originalState.clone();
		x = y = 0;
	}

	public Rc4Cipher(byte[] key, int offset, int length) {
		x = y = 0;
		byte swap;

		int i;
		for (i = 0; i < 256; i++)
			state[i] = (byte) i;

		for (i = 0; i < 256; i++) {
			swap = state[i];
			// The key is reused cyclically; x wraps after length bytes, so a 5-byte key feeds
			// bytes 0 to 4 over and over.
			y = (short) ((key[offset + x] + swap + y) & 0xff);
			state[i] = state[y];
			state[y] = swap;
			if (++x >= length)
				x = 0;
		}

		x = y = 0;
	}

	public synchronized void transform(byte[] data, int offset1, byte[] result, int offset2, int length) {
		byte swap;
		while (length-- > 0) {
			x = (short) ((x + 1) & 0xff);
			swap = state[x];
			y = (short) ((swap + y) & 0xff);
			// This swaps state[x] and state[y] and indexes by their sum; & 0xff maps the signed
			// byte sum into 0 to 255.
			result[offset2++] = (byte) (data[offset1++] ^ state[(short) ((state[x] = state[y]) + (state[y] = swap)) & 0xff]);
		}
	}

	public void transform(byte[] data, byte[] result) {
		transform(data, 0, result, 0, data.length);
	}

	public synchronized Object clone() {
		Rc4Cipher copy = new Rc4Cipher(state);
		copy.x = x;
		copy.y = y;
		return copy;
	}
}
