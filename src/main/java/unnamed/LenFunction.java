package unnamed;

/**
 * The Len function returns the number of characters in a string expression.
 */
public class LenFunction extends BuiltinFunction {

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public LenFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 1 || arr[0] == null) {
			throw new Error("Syntax: LEN(value)");
		}
	}

	/**
	 * Returns the number of characters in a string expression. If the
	 * expression is not valid or a NULL value, the result is null
	 */
	@Override
	public Object evaluate() {

		Object value = args[0].evaluate();

		if (isNull(value)) {
			return null;
		}

		// Only strings have a length. Numbers, dates and any other non-null value give null, not
		// the length of their text form.
		if (value instanceof String) {
			String text = (String) value;

			return new Long(text.length());
		}

		return null;
	}

	@Override
	public String toString() {
		return "Len(" + args[0] + ")";
	}
}
