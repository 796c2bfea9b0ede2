package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.bzip2.CBZip2InputStream;

/**
 * Bzip2 decompression stream. Expects the "BZ" prefix to be read already; Bzip2Util reads it.
 */
public class DecompressInputStream extends CBZip2InputStream {

	public DecompressInputStream(InputStream in) throws IOException {
		super(in);
	}
}
