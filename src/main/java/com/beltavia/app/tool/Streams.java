package com.beltavia.app.tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stream helper functions.
 * <p>
 * We always close any input or output streams after reading or writing...
 */
public class Streams {

	private final static Logger log = Logger.getLogger(Streams.class.getName()); 

	private Streams () {
		
	}

	/**
	 * Copies with a 64 KiB buffer. Both streams are closed afterwards.
	 */
	public static void copy (InputStream input, OutputStream output) throws IOException { 
		copy(input, output, 65536);
	}

	public static void copy (InputStream input, OutputStream output, int blockSize) throws IOException { 
		try {		
			// The block size is clamped: zero or negative becomes 65536, and anything above 1 MiB
			// becomes 1048576.
			if (blockSize <= 0) blockSize = 65536;
			if (blockSize > 1048576) blockSize = 1048576;
			
			byte[] buffer = new byte [blockSize];
			// Copying stops at the first read that returns 0 or -1.
			for (int numRead; (numRead = input.read(buffer)) > 0; ) {
				output.write(buffer, 0, numRead);
			}
			output.flush ();
		}
		finally {
	        // Both streams are closed even when copying throws. Close failures are only logged, so
	        // they never hide the copy exception.
	        if (input != null)
	        	try {
	        		input.close(); 
	        	} catch (Exception e) {
	        		log.log(Level.WARNING, "failed to close src input stream", e);
	        	}
	        if (output != null) 
	        	try {
	        		output.close();
	        	} catch (Exception e) {
	        		log.log(Level.WARNING, "failed to close dst output stream", e);
	        	}
		}
	}

	/**
	 * Consumes the whole input and closes it.
	 */
	public static byte[] readAll (InputStream input) throws IOException { 
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		copy(input, bas);
		return bas.toByteArray();
	}

	public static String readString (InputStream input, String charset) throws IOException { 
		byte[] data = readAll (input);
		return decode (data, charset);
	}

	/**
	 * The file is created or truncated. copy() closes both the input and the file stream.
	 */
	public static void copyToFile (InputStream input, File file) throws IOException { 
		OutputStream output = new FileOutputStream(file);
		copy(input, output);
	}

	/**
	 * The output is always closed, even when writing fails.
	 */
	public static void writeBytes (byte[] data, OutputStream output) throws IOException {
		try {		
			output.write(data);
			output.flush ();
		}
		finally {
	        if (output != null) 
	        	try {
	        		output.close();
	        	} catch (Exception e) {
	        		log.log(Level.WARNING, "failed to close dst output stream", e);
	        	}
		}		
	}
	
	/**
	 * This method will decode a byte array to a string, uses the supplied charset if not null, otherwise
	 * default charset will be used.
	 * 
	 * @param data byte array
	 * @param charset a charset to use for decoding or null for default
	 * @return the decoded string
	 * @throws UnsupportedEncodingException if the specified charset is not supported 
	 */
	public static String decode (byte[] data, String charset) throws UnsupportedEncodingException {
		// A null charset decodes with the platform default, so the result depends on the host.
		return charset == null ? new String(data) : new String(data, charset);
	}

	public static void writeBytesToFile (byte[] data, File file) throws IOException {
		OutputStream output = new FileOutputStream(file);
		writeBytes(data, output);
	}

	/**
	 * Encode the given String in to a byte array using the specified charset
	 * @param string the string to encode
	 * @param charset encoding charset, or null for default charset
	 */
	public static byte[] encode (String string, String charset) throws UnsupportedEncodingException {
		return charset == null ? string.getBytes() : string.getBytes(charset);
	}

	public static void writeEncoded (String string, File file, String charset) throws IOException {
		byte[] data = encode (string, charset);
		writeBytesToFile (data, file);
	}

	public static byte[] readFile (File file) throws IOException {
		byte[] buffer;
		FileInputStream input = null;
		try {
			// The buffer is sized from the file length at this moment. The loop keeps reading
			// because one read may return fewer bytes than asked.
			int n = (int)file.length ();
			buffer = new byte [n];

			input = new FileInputStream(file);

			int nOffset = 0;
			while (nOffset < n) {
				int nRead = input.read(buffer, nOffset, n - nOffset);
				if (nRead < 0) {
					buffer = Arrays.copyOf(buffer, nOffset);
					break;
				}
				nOffset += nRead;
			}

			return buffer;
		} finally {
			if (input != null)
	        	try {
	        		input.close(); 
	        	} catch (Exception e) {
	        		log.log(Level.WARNING, "failed to close src file input stream: " + file.getAbsolutePath(), e);
	        	}
		}
	}
	
	/**
	 * Create a new file and copies any existing
	 * content from source file
	 *
	 * @param src source file to copy from
	 * @param dst destination file to create/copy to
	 */
	public static void copyFile(File src, File dst) throws IOException {
		// Both streams are closed inside copy() and again below. Closing an already closed file
		// stream has no effect.
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(src);
			output = new FileOutputStream(dst);
			copy(input, output, 65536);
		}
		finally {
	        if (input != null)
	        	try {
	        		input.close(); 
	        	} catch (Exception e) {
	        		log.log(Level.WARNING, "failed to close src file input stream: " + src.getAbsolutePath(), e);
	        	}
	        if (output != null) 
	        	try {
	        		output.close();
	        	} catch (Exception e) {
	        		log.log(Level.WARNING, "failed to close dst file input stream: " + dst.getAbsolutePath(), e);
	        	}
		}

	}	
}
