package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip archive entry by entry.
 */
public class ZipWriter extends ZipOutputStream {

	public ZipWriter(OutputStream out) {
		super(out);
	}

	/** Starts a new entry; the data written next belongs to it until closeEntry. */
	public void putEntry(ZipEntryName entry) throws IOException {
		putNextEntry(entry);
	}
}
