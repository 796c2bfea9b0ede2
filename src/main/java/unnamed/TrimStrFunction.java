package unnamed;

/**
 * Removes leading and trailing spaces from a string.
 */
public class TrimStrFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public TrimStrFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 1 || arr[0] == null) {
			throw new Error("Syntax: TrimStr(string)");
		}
	}

	/**
	 * Returns the trimmed string. If the expression is a NULL value, the
	 * result is null; if it is not a string, the result is empty
	 */
	@Override
	public Object evaluate() {
		Object value = args[0].evaluate();
		if (isNull(value)) {
			return null;
		}

		if (value instanceof String) {
			String text = (String) value;
			// String.trim removes every leading and trailing character up to U+0020, so tabs and
			// newlines go as well as spaces.
			return text.trim();
		}
		return "";
	}

	@Override
	public String toString() {
		return "TrimStr(" + args[0] + ")";
	}
}
