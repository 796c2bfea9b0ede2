package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The STR function converts a value to a string. If the argument references a
 * date it will return the date in the short format of the default locale.
 */
public class StrFunction extends BuiltinFunction {

	/**
	 * Shared and mutable, and used by toText for Date values (four-digit year, then month, then
	 * day). SimpleDateFormat keeps internal state, so it must not be used from two threads at
	 * once.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * 
	 * @throws Error
	 *             if the function string does not adhere to syntax
	 */
	public StrFunction(Expression[] arr) {
		super(arr);
		if (arr == null || arr.length < 1 || arr[0] == null) {
			throw new Error("Syntax: STR(value)");
		}
	}

	/**
	 * Converts the value of the expression to a string. If the expression is a
	 * NULL value, the result is null
	 */
	@Override
	public Object evaluate() {
		Object value = args[0].evaluate();

		if (isNull(value)) {
			return null;
		}

		// These checks inspect the expression, not its value. A date cell gets the locale's short
		// format, while toText would use the fixed yyyyMMdd pattern.
		if (isTextReference(args[0])) {
			return DateFormat.getDateInstance(DateFormat.SHORT).format(value);
		}
		// Long and number cell references return the cell's own formatted text instead of the raw
		// evaluated value.
		if (isImageReference(args[0])) {
			return ((LongItem) ((CellRef) args[0]).getCell()).getFormattedValue();
		}
		if (isSpinnerReference(args[0])) {
			return ((NumberField) ((CellRef) args[0]).getCell()).getFormattedValue();
		}

		// Computed values and other references go through toText with formatting on.
		return toText(value, true);
	}

	/**
	 * Converts a value to plain text
	 * 
	 * @param value
	 *            value to convert
	 * @return string representation of the value
	 */
	public static String toText(Object value, boolean formatted) {
		if (value instanceof LongItem) {
			LongItem longItem = (LongItem) value;
			return longItem.getFormattedValue();
		}
		if (value instanceof NumberField) {
			NumberField numberField = (NumberField) value;
			return numberField.getFormattedValue();
		}
		if (value != null) {
			if (value instanceof String) {
				return (String) value;
			} else if (value instanceof Double) {
				// With formatting on, a zero fraction is dropped, e.g. 3.0 gives "3"; without it,
				// 3.0 gives "3.0".
				if (formatted) {
					return formatDouble((Double) value);
				} else {
					return String.valueOf(((Double) value).doubleValue());
				}
			} else if (value instanceof Integer) {
				return String.valueOf(((Integer) value).intValue());
			} else if (value instanceof Long) {
				return String.valueOf(((Long) value).longValue());
			} else if (value instanceof Boolean) {
				return String.valueOf(((Boolean) value).booleanValue());
			} else if (value instanceof Date) {
				Date dt = (Date) value;
				return dateFormat.format(dt);
			}
		}
		// Null and unlisted types give an empty string, never null.
		return "";
	}

	/**
	 * Converts double to plain text, considering decimal and integer values. If
	 * the double has a fractional part then the text representation will
	 * contain a floating-point number. Otherwise the double will be converted
	 * to text as an integer
	 * 
	 * @param value
	 *            floating-point number for converting
	 * @return double as text
	 */
	private static String formatDouble(Double value) {
		// Converts to long and compares the difference.
		boolean check = (value.doubleValue() - value.longValue()) != 0;
		// The value is compared with itself truncated to long, e.g. 2.5 - 2 = 0.5 keeps "2.5",
		// while 4.0 - 4 = 0 prints "4".
		if (!check) {
			return String.valueOf(value.longValue());
		}
		return String.valueOf(value.doubleValue());
	}

	@Override
	public String toString() {
		return "Str(" + args[0] + ")";
	}
}
