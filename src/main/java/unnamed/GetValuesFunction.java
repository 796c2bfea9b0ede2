/*
 * Joins the values of the second and later arguments into one string, separated by the text of the
 * first argument. Each value is rendered through StrFunction.toText, and a null value becomes an
 * empty entry, so getValues(";", a, null, c) gives "a;;c" when a and c render as "a" and "c".
 */
package unnamed;

import java.util.ArrayList;

/**
 * Function that returns a string which is built from a list of parameters.
 */
public class GetValuesFunction extends BuiltinFunction {

	private static char[] SEPARATORS = {};
	
	/**
	 * Constructor for this class.
	 * 
	 * @param args
	 *            The arguments for this function.
	 */
	public GetValuesFunction(Expression[] args) {
		super(args);

		if (args == null || args.length < 2 || args[0] == null
				|| args[1] == null) {
			throw new Error("Syntax: getValues(delimiter, value1" //$NON-NLS-1$
					+ " [, value2[, ...]])"); //$NON-NLS-1$
		}
	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		// The delimiter is evaluated first but only checked after all values are gathered, so
		// every value argument is still evaluated when the delimiter is null or not a string.
		Object delimiter = args[0].evaluate();

		ArrayList values = new ArrayList();
		
		for (int i = 1; i < args.length; i++) {
			if (args[i] == null)
				continue;
			// numeric cells are added themselves instead of their evaluated value
			if (args[i] instanceof CellRef) {
				// For a LongItem or NumberField, the cell object itself goes to toText, not the
				// value its reference evaluates to.
				Object cell =  ((CellRef)args[i]).getCell();
				if (cell instanceof LongItem || cell instanceof NumberField) {
					values.add(((CellRef)args[i]).getCell());
				} else {
					values.add(args[i].evaluate());
				}
			} else {
				values.add(args[i].evaluate());
			}
		}

		if (isNull(delimiter))
			return null;

		if (!(delimiter instanceof String))
			return null;

		String sdelimiter = (String) delimiter;
		if (sdelimiter.equals("")) {
			sdelimiter = new String(SEPARATORS, 0, 1);
		}
		if (sdelimiter.equals("")) {
			sdelimiter = new String(SEPARATORS, 1, 1);
		}
		if (sdelimiter.equals("")) {
			sdelimiter = new String(SEPARATORS, 2, 1);
		}
		if (sdelimiter.equals("")) {
			sdelimiter = new String(SEPARATORS, 3, 1);
		}
		if (sdelimiter.equals("")) {
			sdelimiter = new String(SEPARATORS, 4, 1);
		}
		if (sdelimiter.equals("")) {
			sdelimiter = new String(SEPARATORS, 5, 1);
		}
					
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < values.size(); i++) {

			if (values.get(i) == null)
				buf.append("");
			else
				buf.append(StrFunction.toText(values.get(i), false));

			// The delimiter goes only between entries and never after the last one, so a single
			// value yields no delimiter at all.
			if (i != values.size() - 1)
				buf.append(sdelimiter);
		}

		return buf.toString();
	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("getValues(");

		for (int i = 0; i < args.length; i++) {
			buf.append(args[i]);
			if (i < args.length - 1)
				buf.append(", ");
		}
		buf.append(")");

		return buf.toString();
	}
}
