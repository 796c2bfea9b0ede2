package unnamed;

/**
 * Calculates a recursive modulo 10 (MOD10R) control number for a given string
 * value. Each digit is added to the running check value, which is then mapped
 * through a lookup table.
 */
public class GetMod10RFunction extends BuiltinFunction {

	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public GetMod10RFunction(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: getMod10r(value)"); //$NON-NLS-1$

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

		return new Integer(computeMod10RecursiveCheck(sextdata));
	}
	
	// lookup table for the recursive check computation
	static int[] LOOKUP = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };

	protected static int computeMod10RecursiveCheck(String number) {
		int[] digits = toDigits(number.toCharArray());
		int check = 0;
		for (int i = 0; i < digits.length; i++)
			check = LOOKUP[(check + digits[i]) % 10];
		return (10 - check) % 10;
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "" + args[0] + ")";
	}
}
