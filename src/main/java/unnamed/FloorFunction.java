/*
 * Returns the largest whole number not above its argument as a Long, so 2.9 gives 2 and -2.1 gives
 * -3; null or non-Number input gives null.
 */
package unnamed;

public class FloorFunction extends BuiltinFunction {

	public FloorFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: FLOOR(value)");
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
		long r = (long)Math.floor(number.doubleValue());
		return new Long(r);
	}

	@Override
	public String toString()
	{
		return "Floor(" + args[0] + ")";
	}
}
