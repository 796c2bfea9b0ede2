package unnamed;

public class ExpFunction extends BuiltinFunction {

	public ExpFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 1 || someArgs[0] == null )
			throw new Error("Syntax: EXP(value)");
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
		// Returns e raised to the value. Large inputs overflow to Infinity.
		double r = Math.exp(n1.doubleValue());
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Exp(" + args[0] + ")";
	}
}
