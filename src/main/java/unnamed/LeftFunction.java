package unnamed;

/**
 * The Left function returns the leftmost number of characters of specified
 * length from a string.
 */
public class LeftFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public LeftFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 2 || arr[0] == null || arr[1] == null) {
			throw new Error("Syntax: Left(string, count)");
		}
	}

	@Override
	public Object evaluate() {

		Object arg1 = args[0].evaluate();
		Object arg2 = args[1].evaluate();

		if (isNull(arg1) || isNull(arg2)) {
			return null;
		}

		String sArg1 = ""; // String to be searched
		// Stays -1 when the count is not a Number; the check below then returns an empty string.
		int nLength = -1; // Number of character
		int nReturn = -1; // End index for substring()

		if (arg1 instanceof String) {
			sArg1 = (String) arg1;
		}
		if (arg2 instanceof Number) {
			nLength = ((Number) arg2).intValue();
		}

		try {
			if (sArg1 == "" || nLength == -1) {
				return "";
			}

			// Clamping lets a count longer than the string return all of it, e.g. Left("abc", 5)
			// gives "abc". A count below -1 makes substring throw, and the catch returns "".
			nReturn = Math.min(nLength, sArg1.length());
			return sArg1.substring(0, nReturn);
		} catch (IndexOutOfBoundsException ex) {
			return "";
		}
	}

	@Override
	public String toString() {
		return "Left(" + args[0] + ", " + args[1] + ")";
	}
}
