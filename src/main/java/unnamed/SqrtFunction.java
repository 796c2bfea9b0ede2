/*
 * Returns the square root of its numeric argument as a Double, so 9 gives 3.0; Math.sqrt yields
 * NaN for negative input, and null or non-Number input gives null.
 */
package unnamed;

public class SqrtFunction extends BuiltinFunction {

	public SqrtFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: SQRT(value)");
	}
	
	@Override
	public Object evaluate()
	{
		Object v1 = args[0].evaluate();
		if( isNull(v1) )
			return null;
		if( ! (v1 instanceof Number) )
			return null;
		Number n1 = (Number)v1;
		double r = Math.sqrt(n1.doubleValue());
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Sqrt(" + args[0] + ")";
	}
}
