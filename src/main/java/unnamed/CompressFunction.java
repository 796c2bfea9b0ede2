/*
 * Compresses a String or byte-array value with java.util.zip.Deflater and returns the compressed
 * bytes as a new byte array. A string is encoded as UTF-8 first, and a byte array is copied before
 * use. A null value, or a value of any other type, gives null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

/**
 * Compress a value using zlib.
 */
public class CompressFunction extends BuiltinFunction {

	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public CompressFunction(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: Compress(value)"); //$NON-NLS-1$

	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		Object msourcedata = args[0].evaluate();

		if (isNull(msourcedata))
			return null;

		if (!(msourcedata instanceof String)
				&& !(msourcedata instanceof byte[]))
			return null;
		
		byte[] data = null;

		if (msourcedata instanceof String) {
			try {
				data = ((String) msourcedata).getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				data = ((String) msourcedata).getBytes();
			}
		} else {
			// The input is copied into a fresh array, so the deflater reads from data and not from
			// the evaluated value itself.
			byte[] tmp = (byte[]) msourcedata;
			data = new byte[tmp.length];
			System.arraycopy(tmp, 0, data, 0, tmp.length);
		}

		// compress data
		try {
			Deflater hostIO = new Deflater();
		    hostIO.setInput(data);
		    hostIO.finish();

		    // Output is drained in chunks of up to 1024 bytes until the deflater reports finished,
		    // which the finish() call above allows once all input is consumed; the input length is
		    // only the stream's starting capacity.
		    ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
			 
		    byte[] buf = new byte[1024];
		    while (!hostIO.finished()) {
		        int count = hostIO.deflate(buf);
		        bos.write(buf, 0, count);
		    }
		    bos.close();
		 
		    data = bos.toByteArray();
		} catch (IOException ex) {
			// If closing the stream throws, data still holds the uncompressed input bytes, so
			// those are returned after this message.
			System.err.println("Function 'Compress'."
							+ " Unable to compress value."
							+ " Message: " + ex.getMessage());
		}
		
		return data;
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "Compress(" + args[0] + ")";
	}
}
