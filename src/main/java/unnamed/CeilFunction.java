/*
 * Evaluates its one argument and returns the smallest whole number not below it as a Long, so 2.1
 * gives 3 and -2.1 gives -2; null or non-Number input gives null.
 */
package unnamed;

public class CeilFunction extends BuiltinFunction {

	public CeilFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: CEIL(value)");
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
		long r = (long)Math.ceil(number.doubleValue());
		return new Long(r);
	}

	@Override
	public String toString()
	{
		return "Ceil(" + args[0] + ")";
	}
}
