package unnamed;

/**
 * Returns a substring starting at nStart with the number of characters
 * specified in nCount, for the given string.
 */
public class SubStrFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public SubStrFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 2 || arr[0] == null || arr[1] == null) {
			throw new Error("Syntax: SubStr(string, start[, count])");
		}
	}

	@Override
	public Object evaluate() {
		Object arg1 = args[0].evaluate();
		Object arg2 = args[1].evaluate();
		Object arg3 = (args.length > 2 ? args[2].evaluate() : null);

		if (isNull(arg1) || isNull(arg2) || (args.length > 2 && isNull(arg3))) {
			return null;
		}

		String sArg1 = ""; // String to be searched
		// nStart and nCount stay -1 when the argument is missing or not a Number, so an explicit
		// count of -1 acts as if no count were given.
		int nStart = -1; // Starting character
		int nCount = -1; // Number of character

		if (arg1 instanceof String) {
			sArg1 = (String) arg1;
		}
		if (arg2 instanceof Number) {
			nStart = ((Number) arg2).intValue();
		}
		if (arg3 instanceof Number) {
			nCount = ((Number) arg3).intValue();
		}

		try {
			// evaluate corresponding to the number of parameters
			if (sArg1 != "" && nStart != -1 && nCount != -1) {
				// Start is zero-based and the end is start plus count, e.g. SubStr("abcdef", 1, 3)
				// gives "bcd". An end past the string throws, and the catch returns "".
				return sArg1.substring(nStart, nStart + nCount);
			} else if (sArg1 == "" || nStart == -1) {
				return "";
			} else {
				// Without a count, the result runs from start to the end.
				return sArg1.substring(nStart);
			}
		} catch (IndexOutOfBoundsException ex) {
			return "";
		}
	}
}
