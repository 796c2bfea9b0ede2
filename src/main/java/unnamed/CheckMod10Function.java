package unnamed;

/**
 * Calculates a modulo 10 control number for a given string value and returns
 * true, if the given string is valid.
 */
public class CheckMod10Function extends BuiltinFunction {
	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public CheckMod10Function(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: checkMod10(value)"); //$NON-NLS-1$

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
			return null;

		char[] digits;

		digits = sextdata.toCharArray();

		int checkChar = -1, position;

		// Find the first digit, working from the right.
		for (position = digits.length - 1; position >= 0; position--) {
			if (Character.isDigit(digits[position])) {
				checkChar = position;
				break;
			}
		}

		if (checkChar == -1) {
			return new Boolean(false);
		}

		int check = GetMod10Function.computeMod10Check(new String(digits, 0,
				checkChar));
		return new Boolean(Character.digit(digits[checkChar], 10) == check);
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "checkMod10(" + args[0] + ")";
	}
}
