package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Converts a string into its binary data and returns the result as byte array.
 */
public class GetBytesFunction extends BuiltinFunction {

	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public GetBytesFunction(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: getBytes(string)"); //$NON-NLS-1$

	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		Object obj = args[0].evaluate();

		if (isNull(obj))
			return null;

		if (obj instanceof String) {
			byte[] value = null;

			try {
				value = ((String)obj).getBytes("UTF-8");
			}
			catch(UnsupportedEncodingException ex) {
				value = ((String)obj).getBytes();
			}
						
			return value;
		}

		return null;
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "getBytes(" + args[0] + ")";
	}
}
