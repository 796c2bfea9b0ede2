package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.bzip2.CBZip2OutputStream;

/**
 * Bzip2 compression stream. Writes no "BZ" prefix; Bzip2Util writes it.
 */
public class CompressOutputStream extends CBZip2OutputStream {

	public CompressOutputStream(OutputStream out) throws IOException {
		super(out);
	}
}
