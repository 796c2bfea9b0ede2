/*
 * Rounds its numeric argument to the nearest Long with halves going up, so 2.5 gives 3 and -2.5
 * gives -2; null or non-Number input gives null.
 */
package unnamed;

public class RoundFunction extends BuiltinFunction {

	public RoundFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: ROUND(value)");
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
		long r = Math.round(n1.doubleValue());
		return new Long(r);
	}

	@Override
	public String toString()
	{
		return "Round(" + args[0] + ")";
	}
}
