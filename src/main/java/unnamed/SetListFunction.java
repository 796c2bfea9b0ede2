/*
 * Fills a choice control with options: the first argument must be a CellRef whose cell is a
 * ChoiceItem, and the other two must evaluate to strings split on '|' into items and values.
 * evaluate returns true after calling setOptions and null in every other case, including a null
 * sheet or an empty items string. collectReferences adds CellRef arguments themselves without
 * duplicates and asks other arguments to collect their own.
 */
package unnamed;

import java.util.List;

///  setList(nameCombo, items, values)
public class SetListFunction extends BuiltinFunction {

	public SetListFunction(Expression[] someArgs)
	{
		super(someArgs);
		if( someArgs == null || someArgs.length < 3 || someArgs[0] == null || someArgs[1] == null || someArgs[2] == null )
			throw new Error( "Syntax: setList(ComboBox, str_items, str_values)");
	}

	@Override
	public Object evaluate()
	{
		// The target is not evaluated, since the cell itself is needed rather than its value.
		final Expression target = args[0];
		final Object items = args[1].evaluate();
		final Object values = args[2].evaluate(); 
		if( isNull(items) || isNull(values) )
			return null;
		if( sheet == null )
			return null;

		if( target instanceof CellRef && items instanceof String && values instanceof String )
		{
			final CellRef tq = (CellRef)target;
			final String itsStr = (String)items;
			final String valStr = (String)values;
			final ValueNode c = tq.getCell();
			if( c instanceof ChoiceItem )
			{
				final ChoiceItem ch = (ChoiceItem)c;
				String[] itemsArr = null; 
				String[] valuesArr = null; 
				// The bar is escaped because split takes a regex; "a|b|" splits to two items since
				// trailing empty strings are dropped, and an empty values string passes null
				// values.
				if( itsStr.length() > 0 )
					itemsArr = itsStr.split("\\|");
				if( valStr.length() > 0 )
					valuesArr = valStr.split("\\|");
				if( itemsArr != null ) {
					ch.setOptions(itemsArr, valuesArr);
					return new Boolean(true);
				}
			}
			return null;
		}
		return null;
	}



	@Override
	public void collectReferences( List out ) 
	{
		if( args == null )
			return;
		for( int i = 0; i < args.length; i++ )
			if( args[i] != null )
			{
				if( (args[i] instanceof CellRef) )
				{
					// Adds the CellRef only when indexOf, which compares with equals, finds no
					// match already in the list.
					if( out.indexOf(args[i]) == -1 )
						out.add(args[i]);
				}
				else
					args[i].collectReferences(out);
			}
	}

	@Override
	public String toString()
	{
		return "setList("  + args[0] + ", " + args[1] + ", " + args[2] +  ")";
	}
}
