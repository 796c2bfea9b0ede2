package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads delimited text records: the header line of field names, then the value lines.
 */
public class CsvReader {

	private com.csvreader.CsvReader reader;

	public CsvReader(InputStream in, char delimiter, Charset charset) {
		reader = new com.csvreader.CsvReader(in, delimiter, charset);
	}

	/** True while the reader is open. */
	public boolean isReady() {
		return reader != null;
	}

	/** Reads the header line; false when there is none. */
	public boolean readFirstLine() throws IOException {
		return reader.readHeaders();
	}

	public String[] getFirstLine() throws IOException {
		return reader.getHeaders();
	}

	/** Reads the next value line; false when there is none. */
	public boolean readSecondLine() throws IOException {
		return reader.readRecord();
	}

	public String[] getSecondLine() throws IOException {
		return reader.getValues();
	}

	/** Reads and returns the header line, or null when there is none. */
	public String[] readHeaders() throws IOException {
		return readFirstLine() ? getFirstLine() : null;
	}

	/** Reads the next value line; false at the end. readRow returns it. */
	public boolean hasNextRow() throws IOException {
		return readSecondLine();
	}

	public String[] readRow() throws IOException {
		return getSecondLine();
	}

	public void close() {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}
}
