/*
 * Computes a counter value and writes it as text into the ChoiceItem bound through bindControl,
 * which must happen before evaluate has any effect. evaluate needs two non-null Number arguments
 * and a bound ChoiceItem, otherwise it returns null and changes nothing. The first argument is the
 * start value; if the target is not resolved and its text parses as a long, the result is that
 * text plus the step instead, e.g. text "7" with step 2 gives 9.
 */
package unnamed;

public class IncVersionFunction extends BuiltinFunction {

	private ChoiceItem target = null; 
	
	public IncVersionFunction(Expression[] someArgs) {
		super(someArgs);
		if( someArgs == null || someArgs.length < 2 || someArgs[0] == null || someArgs[1] == null )
			throw new Error("Syntax: " + getSyntax());
	}
	
	@Override
	public boolean isError()
	{
		return true;
	}

	@Override
	public void bindControl(ValueNode aControl)
	{
		if( aControl instanceof ChoiceItem )
			target = (ChoiceItem)aControl;
	}

	@Override
	public Object evaluate()
	{
		Object v1 = args[0].evaluate();
		Object v2 = args[1].evaluate();
		if( eitherNull(v1,v2) )
			return null;
		if( target != null )
		{
			if( (v1 instanceof Number) && (v2 instanceof Number) )
			{
				Number n1 = (Number)v1;
				Number n2 = (Number)v2;
				long r = n1.longValue(); // inital value 
				if( ! target.isResolved() )
				{
					try
					{
						r = Long.parseLong( target.getText() ); //previous value
						// The step is taken with intValue, so a step of 2.9 adds 2; unparsable
						// text leaves r at the initial value.
						r = r + n2.intValue();
					}
					catch( NumberFormatException e )
					{} // can not resolve to integer
				}
				target.setValue( String.valueOf(r) );
				return new Long(r);
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "IncVersion("  + args[0] + ", " + args[1] + ")";
	}
	
	public static String getSyntax() {
		return "IncVersion(inital_value, step)";
	}
}
