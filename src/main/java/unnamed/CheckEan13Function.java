package unnamed;

import com.beltavia.app.tool.StringUtil;

/**
 * Function to check control number of imported GTIN Number.
 * 
 * This function takes the first 12 digits, and multiplies the digits
 * alternatively with 1 and 3, adds the products together and calculates
 * modulo 10.
 * 
 * For a number {@code "400638133393"} the calculation would look like this:
 * 
 * Position: 1 2 3 4 5 6 7 8 9 10 11 12 Number: 4 0 0 6 3 8 1 3 3 3 9 3 *
 * multiplier: 1 3 1 3 1 3 1 3 1 3 1 3 ------------------------------------- +
 * Sum: 4 0 0 18 3 24 1 9 3 9 9 9 Sum of all these: 89 Control number: 1
 * (modulo 10)
 * 
 * So if the control number is 1, the return value is true. Example for use:
 * 
 * <code>if(checkEAN13(globalNumber)) return true;</code>
 */
public class CheckEan13Function extends BuiltinFunction {

	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public CheckEan13Function(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: checkEAN13(value)"); //$NON-NLS-1$

	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		Object isbnString = args[0].evaluate();

		if (isNull(isbnString))
			return null;
		String isbn = String.valueOf(isbnString);

		if (!StringUtil.isNotBlank(isbn))
			return null;

		/** Remove all dots from the number */
		isbn = isbn.replaceAll("\\.", "");

		final int length = isbn.length();
		if (length != 13)
			return Boolean.FALSE;

		int total1 = 0;
		total1 += Character.digit(isbn.charAt(1), 10);
		total1 += Character.digit(isbn.charAt(3), 10);
		total1 += Character.digit(isbn.charAt(5), 10);
		total1 += Character.digit(isbn.charAt(7), 10);
		total1 += Character.digit(isbn.charAt(9), 10);
		total1 += Character.digit(isbn.charAt(11), 10);
		total1 = (total1 * 3);

		int total2 = 0;
		total2 += Character.digit(isbn.charAt(0), 10);
		total2 += Character.digit(isbn.charAt(2), 10);
		total2 += Character.digit(isbn.charAt(4), 10);
		total2 += Character.digit(isbn.charAt(6), 10);
		total2 += Character.digit(isbn.charAt(8), 10);
		total2 += Character.digit(isbn.charAt(10), 10);

		int total = total1 + total2;

		int checkDigit;
		if (total % 10 == 0) {
			checkDigit = 0;
		} else {
			checkDigit = 10 - (total % 10);
		}
		return new Boolean(checkDigit == Character.digit(isbn.charAt(12), 10));
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "checkEAN13(" + args[0] + ")";
	}
}
