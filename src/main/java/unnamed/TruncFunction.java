/*
 * Drops the fraction of its numeric argument through longValue, which for a Double rounds toward
 * zero, so -2.7 gives Long -2; null or non-Number input gives null.
 */
package unnamed;

public class TruncFunction extends BuiltinFunction {

	public TruncFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: TRUNC(value)");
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
		return new Long(n1.longValue());
	}

	@Override
	public String toString()
	{
		return "Trunc(" + args[0] + ")";
	}
}
