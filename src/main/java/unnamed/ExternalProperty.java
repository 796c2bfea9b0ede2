/*
 * Carries one property supplied by an external source: group, name, label, integer type code and a
 * raw value. createValue turns it into a value node named group, sheet separator and name. The
 * type code picks the node class: 1 a choice item from a String, 2 a number field from a double, 3
 * a long item, 4 a date field, 5 a boolean value. When the value is null, codes 1, 2, 3 and 5 fall
 * back to "", 0 or false, while code 4 passes the null Date through. Any other code logs a warning
 * and returns null.
 */
package unnamed;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holder of a property coming from an external source.
 *
 * @see ExternalPropertySource
 */
public class ExternalProperty {
	
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(ExternalProperty.class.getName());
	
	private String group;
	private String name;
	private String label;
	private int type;
	private Object value;

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("External prop: ");
		buf.append(getGroup());
		buf.append(FormulaParser.getSheetSeparator());
		buf.append(getName());
		buf.append("(").append(getLabel()).append(")");
		buf.append(" type: ").append(getType());
		buf.append(" value: ").append(getValue());
		
		return buf.toString();
	}

	// --------------------------------------------
	
	private static String qualifiedName(ExternalProperty ep) {
		StringBuffer buf = new StringBuffer();
		buf.append(ep.getGroup());
		buf.append(FormulaParser.getSheetSeparator());
		buf.append(ep.getName());
		return buf.toString();
	}
	
	// --------------------------------------------

	public ValueNode createValue() {
		// The node is named with the same group-separator-name form that toString prints.
		String fullName = qualifiedName(this);
		switch (getType()) {
		case 1:
			// Each cast assumes the value's class matches the type code, so a mismatch throws
			// ClassCastException.
			return new ChoiceItem(fullName, getValue() != null ? (String) getValue() : "");
		case 2:
			return new NumberField(fullName, getValue() != null ? ((Number) getValue()).doubleValue() : 0d);
		case 3:
			return new LongItem(fullName, getValue() != null ? ((Number) getValue()).longValue() : 0);
		case 4:
			return new DateField2(fullName, ((Date) getValue()));
		case 5:
			return new BooleanValue(fullName, getValue() != null ? ((Boolean) getValue()).booleanValue() : false);
		default:
			LOGGER.log(Level.WARNING, "ExternalProperty: Failed to create AbstractValue. Name '" + fullName + "'.");
			return null;
		}
	}
}
