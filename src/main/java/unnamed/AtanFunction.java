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
		Object v1 = args[0].evaluate();
		if( isNull(v1) )
			return null;
		if( ! (v1 instanceof Number) )
			return null;
		Number n1 = (Number)v1;
		double r = Math.toDegrees(Math.atan(n1.doubleValue()));
		return new Double(r);
	}

	@Override
	public String toString()
	{
		return "Atan(" + args[0] + ")";
	}
}
