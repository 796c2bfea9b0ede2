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
		Object v1 = args[0].evaluate();
		if( isNull(v1) )
			return null;
		if( ! (v1 instanceof Number) )
			return null;
		Number n1 = (Number)v1;
		// Rounds away from zero. For example, 1.2 gives 2 and -1.2 gives -2, and whole numbers are
		// unchanged.
		long r = n1.doubleValue() < 0 
			? (long)Math.floor(n1.doubleValue())
			: (long)Math.ceil(n1.doubleValue());
		return new Long(r);
	}

	@Override
	public String toString()
	{
		return "Cover(" + args[0] + ")";
	}
}
