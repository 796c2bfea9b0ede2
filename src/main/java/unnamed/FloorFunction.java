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
		Object v1 = args[0].evaluate();
		if( isNull(v1) )
			return null;
		if( ! (v1 instanceof Number) )
			return null;
		Number n1 = (Number)v1;
		// Rounds toward negative infinity, so -1.5 gives -2 and 1.7 gives 1.
		long r = (long)Math.floor(n1.doubleValue());
		return new Long(r);
	}

	@Override
	public String toString()
	{
		return "Floor(" + args[0] + ")";
	}
}
