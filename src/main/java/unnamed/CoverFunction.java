/*
 * Rounds its numeric argument away from zero to a Long: negative values take the floor and all
 * others the ceiling, so 2.1 gives 3 and -2.1 gives -3; null or non-Number input gives null.
 */
package unnamed;

public class CoverFunction extends BuiltinFunction {

	public CoverFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: COVER(value)");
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
		long r = number.doubleValue() < 0 
			? (long)Math.floor(number.doubleValue())
			: (long)Math.ceil(number.doubleValue());
		return new Long(r);
	}

	@Override
	public String toString()
	{
		return "Cover(" + args[0] + ")";
	}
}
