/*
 * Treats its argument as degrees, converts it to radians and returns the cosine as a Double, so 60
 * gives about 0.5; null or non-Number input gives null.
 */
package unnamed;

public class CosFunction extends BuiltinFunction {

	public CosFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: COS(value)");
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
		double r = Math.cos(Math.toRadians(number.doubleValue()));
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Cos(" + args[0] + ")";
	}
}
