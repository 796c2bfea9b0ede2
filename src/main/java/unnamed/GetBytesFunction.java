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
		Object text = args[0].evaluate();

		if (isNull(text))
			return null;

		if (text instanceof String) {
			byte[] value = null;

			try {
				value = ((String)text).getBytes("UTF-8");
			}
			catch(UnsupportedEncodingException ex) {
				value = ((String)text).getBytes();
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
