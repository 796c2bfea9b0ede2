package unnamed;

/**
 * Returns the position, as Long, of the first occurrence of a specified
 * substring in a string.
 */
public class InStrFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 * @see #usage()
	 */
	public InStrFunction(Expression[] arr) {
		// Only the first two arguments are required; a third start position is optional.
		super(arr);
		if (arr == null || arr.length < 2 || arr[0] == null || arr[1] == null) {
			throw new Error("Syntax: " + usage());
		}
	}

	@Override
	public Object evaluate() {

		Object arg1 = args[0].evaluate();
		Object arg2 = args[1].evaluate();
		// When no start position is given it stays 0, so the search begins at the first character.
		Object arg3 = (args.length > 2 ? args[2].evaluate() : null);

		// A null in any supplied argument, including an explicit third one, makes the whole result
		// null.
		if (isNull(arg1) || isNull(arg2) || (args.length > 2 && isNull(arg3))) {
			return null;
		}

		String sArg1 = ""; // String to be searched
		String sArg2 = ""; // String which should be searched for
		int nStartPos = 0; // The position where to start the search

		if (arg1 instanceof String) {
			sArg1 = (String) arg1;
		}
		if (arg2 instanceof String) {
			sArg2 = (String) arg2;
		}
		// A non-Number start position is ignored. Fractions are truncated by intValue, e.g. 2.9
		// starts the search at index 2.
		if (arg3 instanceof Number) {
			nStartPos = ((Number) arg3).intValue();
		}

		try {
			// Reached when the first argument was not a String, since sArg1 still holds the
			// literal from its declaration; the result is then an empty string, not a Long.
			if (sArg1 == "") {
				return "";
			}

			// String: return the value of Integer as Long.
			return new Long(sArg1.indexOf(sArg2, nStartPos));
		} catch (IndexOutOfBoundsException ex) {
			return "";
		}
	}

	@Override
	public String toString() {
		if (args.length > 2) {
			return "InStr(" + args[0] + ", " + args[1] + ", " + args[2] + ")";
		} else {
			return "InStr(" + args[0] + ", " + args[1] + ")";
		}
	}

	/**
	 * Human-readable syntax
	 * 
	 * @return described syntax
	 */
	public static String usage() {
		return "InStr(string, pattern [, start_position])";
	}
}
