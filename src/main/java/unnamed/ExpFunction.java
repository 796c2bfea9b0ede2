/*
 * Returns e raised to its one numeric argument as a Double, so 0 gives 1.0 and 1 gives about
 * 2.718; a null or non-Number argument yields null.
 */
package unnamed;

public class ExpFunction extends BuiltinFunction {

	public ExpFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: EXP(value)");
	}
	
	@Override
	public Object evaluate()
	{
		Object value = args[0].evaluate();
		if( isNull(value) )
			return null;
		if( ! (value instanceof Number) )
			return null;
		Number number = (Number)value;
		double r = Math.exp(number.doubleValue());
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Exp(" + args[0] + ")";
	}
}
