package unnamed;

/**
 * Function can validate credit card numbers. Every second digit is doubled
 * and the digits of the product are added; the number is valid if the total
 * sum is divisible by 10.
 */
public class CheckCardNumberFunction extends BuiltinFunction {

	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public CheckCardNumberFunction(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: checkCardNumber(value)"); //$NON-NLS-1$

	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		Object msourcedata = args[0].evaluate();

		if (isNull(msourcedata))
			return null;

		String sextdata = String.valueOf(msourcedata);

		if (sextdata == null || sextdata.length() <= 0)
			return new Boolean(false);

		int[] digits = toReversedDigits(sextdata.toCharArray());

		int sum = 0;
		int length = digits.length;
		for (int i = 0; i < length; i++) {
			int digit = digits[i];
			if (i == 0) {
				sum += digit;
			} else if ((i % 2) != 0) {
				// This doubles every other digit
				digit *= 2;
				if (digit > 9)
					digit = (digit / 10) + (digit % 10);
				sum += digit;
			} else {
				sum += digit;
			}
		}

		// The credit card number is valid only if it's mod-10 check result is 0
		return new Boolean((sum % 10) == 0);
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "checkCardNumber(" + args[0] + ")";
	}
}
