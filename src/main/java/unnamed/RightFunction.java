package unnamed;

/**
 * The Right function returns the rightmost number of characters of specified
 * length from a string.
 */
public class RightFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public RightFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 2 || arr[0] == null || arr[1] == null) {
			throw new Error("Syntax: Right(string, count)");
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
		int nReturn = -1; // Start index for substring()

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

			// The start index is the length minus the clamped count, e.g. Right("abcde", 2) starts
			// at 3 and gives "de". A count below -1 puts the start past the end, so the catch
			// returns "".
			nReturn = sArg1.length() - Math.min(nLength, sArg1.length());

			return sArg1.substring(nReturn);
		} catch (IndexOutOfBoundsException ex) {
			return "";
		}
	}

	@Override
	public String toString() {
		return "Right(" + args[0] + ", " + args[1] + ")";
	}
}
