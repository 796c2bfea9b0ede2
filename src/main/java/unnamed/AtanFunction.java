/*
 * Evaluates its one argument and returns its arc tangent in degrees as a Double, so 1 gives 45.0;
 * the result lies between -90 and 90, and a value rejected by isNull or not a Number yields null.
 */
package unnamed;

public class AtanFunction extends BuiltinFunction {

	public AtanFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: ATAN(value)");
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
		double r = Math.toDegrees(Math.atan(number.doubleValue()));
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Atan(" + args[0] + ")";
	}
}
