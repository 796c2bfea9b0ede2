/*
 * The count goes up as bytes enter the buffer, before they reach the wrapped stream, so it can be
 * read as the current output position.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A BufferedOutputStream that exposes the number of bytes written to it.
 * 
 */
public class CountingOutputStream extends BufferedOutputStream {

	private long count = 0;

	public CountingOutputStream(OutputStream out) {
		super(out);
	}

	public long getCount() {
		return count;
	}

	public void write(byte b[], int off, int len) throws IOException {
		count += len;
		super.write(b, off, len);
	}

	public void write(int b) throws IOException {
		count++;
		super.write(b);
	}

	public void writeString(String s) throws IOException {
		// Uses the platform default charset, so the count grows by the encoded byte length, not by
		// the character count.
		byte[] bytes = s.getBytes();
		write(bytes, 0, bytes.length);
	}
}
