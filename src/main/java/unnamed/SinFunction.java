/*
 * Treats its argument as degrees, converts it to radians and returns the sine as a Double, so 30
 * gives about 0.5; null or non-Number input gives null.
 */
package unnamed;

public class SinFunction extends BuiltinFunction {

	public SinFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: SIN(value)");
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
		double r = Math.sin(Math.toRadians(n1.doubleValue()));
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Sin(" + args[0] + ")";
	}
}
