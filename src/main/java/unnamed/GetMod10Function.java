package unnamed;

/**
 * Calculates a modulo 10 control number for a given string value.
 */
public class GetMod10Function extends BuiltinFunction {
	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public GetMod10Function(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: getMod10(value)"); //$NON-NLS-1$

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

		return new Integer(computeMod10Check(sextdata));
	}

	/**
	 * Computes the mod 10 check given a credit card number.
	 * 
	 * @param acctnum the number
	 * @return the computed check digit
	 */
	protected static int computeMod10Check (String acctnum) {
		int dsum1 = 0;
		int dsum2 = 0;
		int pos;
		
		// the credit card number is reversed, then numbered in human fashion, e.g. starting
		// with position 1 (slot a0)
		int[] numbers = toReversedDigits(acctnum.toCharArray());

		// scan the odd and even positions separately.
		for (pos = 0; pos < numbers.length; pos += 2) {
			dsum1 += numbers[pos]; // sum even positions
		}
		
		dsum1 *= 3; // weight them three times as many as for odd positions

		for (pos = 1; pos < numbers.length; pos += 2) {
			dsum2 += numbers[pos]; // sum odd positions
		}
		
		int r = (dsum1 + dsum2) % 10;
		if (r == 0) return 0; // special case, prevents an illegal check value of 10
		return (10 - r); // this computes the check value
	}


	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "getMod10(" + args[0] + ")";
	}
}
