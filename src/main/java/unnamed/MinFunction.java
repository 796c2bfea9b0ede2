/*
 * Returns the smaller of two numeric arguments, or null when either is null or not a Number.
 */
package unnamed;

public class MinFunction extends BuiltinFunction {

	public MinFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 2 || someArgs[0] == null || someArgs[1] == null )
			throw new Error("Syntax: MIN(value1, value2)");
	}
	
	@Override
	public Object evaluate()
	{
		Object v1 = args[0].evaluate();
		Object v2 = args[1].evaluate();
		if( eitherNull(v1,v2) )
			return null;
		if( (v1 instanceof Number) && (v2 instanceof Number) )
		{
			Number n1 = (Number)v1;
			Number n2 = (Number)v2;
			// Only two Longs stay exact as a Long; any other mix, such as Long 3 and Double 2.5,
			// is compared as doubles and returns Double 2.5.
			if( (n1 instanceof Long) && (n2 instanceof Long) )
			{
				long r =  Math.min(n1.longValue(), n2.longValue());
				return new Long(r);
			}
			double r = Math.min(n1.doubleValue(), n2.doubleValue());
			return new Double(r);
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "Min("  + args[0] + ", " + args[1] + ")";
	}
}
