/*
 * Treats its argument as degrees and returns the tangent of its radian value as a Double, so 45
 * gives about 1.0; null or non-Number input gives null.
 */
package unnamed;

public class TanFunction extends BuiltinFunction {

	public TanFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: TAN(value)");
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
		double r = Math.tan(Math.toRadians(n1.doubleValue()));
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Tan(" + args[0] + ")";
	}
}
