package unnamed;

/**
 * This function returns true for valid international bank account numbers (IBAN).
 * See the {@link IbanValidator} class for details.
 */
public class CheckIbanFunction extends BuiltinFunction {

	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public CheckIbanFunction(Expression[] args) {
		super(args);

		if (args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: checkIBAN(value)"); //$NON-NLS-1$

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
		
		return new Boolean(IbanValidator.isValidIban(sextdata));
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "checkIBAN(" + args[0] + ")";
	}
}
