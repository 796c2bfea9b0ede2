/*
 * Returns the natural logarithm of its numeric argument as a Double, so 1 gives 0.0; Math.log
 * yields NaN below zero and negative infinity at zero, and null input gives null.
 */
package unnamed;

public class LogFunction extends BuiltinFunction {

	public LogFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: LOG(value)");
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
		double r = Math.log(n1.doubleValue());
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Log(" + args[0] + ")";
	}
}
