package unnamed;

/**
 * The NUM function converts a string expression with a numeric value to a
 * numeric.
 */
public class NumFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public NumFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 1 || arr[0] == null) {
			throw new Error("Syntax: NUM(value)");
		}
	}

	/**
	 * Converts a string expression to a Double. If the expression is a NULL
	 * value, not a string or not a number, the result is null
	 */
	@Override
	public Object evaluate() {

		Object value = args[0].evaluate();

		if (isNull(value)) {
			return null;
		}

		if (value instanceof String) {
			try {
				String text = (String) value;
				// Double.valueOf accepts surrounding whitespace, exponents and "NaN". Any text it
				// rejects gives null instead of an error.
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				return null;
			}

		}

		// Values that are already numeric are not passed through and give null.
		return null;
	}

	@Override
	public String toString() {
		return "Num(" + args[0] + ")";
	}
}
