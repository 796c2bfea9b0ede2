/*
 * Parses numeric text with a number format and rejects values outside the owner's minimum and
 * maximum, read once at construction; a NaN bound is not checked. A rejected value clears the
 * owner's field, refocuses it and returns null. A message appears once per distinct rejected
 * value, and typing filters come from the theme.
 */
package unnamed;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

import com.beltavia.app.tool.Dialogs;

class RangeNumberFormatter extends NumberFormatter {
	private ShapePainter owner = null;
	private Theme2 filterSource = null;
	private boolean filterFlag = false;
	private boolean useDefaultFilter = false;
	/**
	 * Last value that triggered a message: typing 12 twice with a maximum of 10 shows one message,
	 * and any accepted value resets it to NaN.
	 */
	private double lastRejected = Double.NaN;
	private double minValue = Double.NaN;
	private double maxValue = Double.NaN;
	
	/**
	 * This form sets useDefaultFilter, so getDocumentFilter returns the theme's full filter and
	 * the sign flag is not consulted.
	 */
	public RangeNumberFormatter(ShapePainter owner, NumberFormat format, Theme2 filterSource) {
		this(owner, format, filterSource, false);
		useDefaultFilter = true;
	}
	
	public RangeNumberFormatter(ShapePainter owner, NumberFormat format, Theme2 filterSource, boolean allowNegative) {
		super(format);
		this.owner = owner;
		this.filterSource = filterSource;
		this.filterFlag = allowNegative;
		minValue = this.owner.getMinValue();
		maxValue = this.owner.getMaxValue();
	}
	
	@Override
	protected DocumentFilter getDocumentFilter() {
		if(useDefaultFilter) {
			return filterSource.getFilterFull();
		}
		return filterSource.getFilterFor(filterFlag);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		Object value = super.stringToValue(text);
		double doubleValue = ((Number)value).doubleValue();
		// With both bounds set, a value outside either one gets the range message; the two checks
		// below apply when only one bound is set.
		if(!Double.isNaN(minValue) && !Double.isNaN(maxValue) && (minValue > doubleValue || doubleValue > maxValue)) {
			if(lastRejected != doubleValue) {
				lastRejected = doubleValue;
				String label = Resources.getString("VectorForms", "QFNumericTextField.range.value.text");
				Dialogs.showMessage(label + " [" + minValue + " - " + maxValue + "]");
			}
			owner.requestFocusInWindow();
			owner.setText(null);
			// Rejection returns null rather than throwing ParseException, after the field text has
			// been cleared.
			return null;
		}
		if(!Double.isNaN(minValue) && doubleValue < minValue) {
			if(lastRejected != doubleValue) {
				lastRejected = doubleValue;
				String label = Resources.getString("VectorForms", "QFNumericTextField.min.value.text");
				Dialogs.showMessage(label + " [" + minValue + "]");
			}
			owner.requestFocusInWindow();
			owner.setText(null);
			return null;
		}
		if(!Double.isNaN(maxValue) && doubleValue > maxValue) {
			if(lastRejected != doubleValue) {
				lastRejected = doubleValue;
				String label = Resources.getString("VectorForms", "QFNumericTextField.max.value.text");
				Dialogs.showMessage(label + " [" + maxValue + "]");
			}
			owner.requestFocusInWindow();
			owner.setText(null);
			return null;
		}
		lastRejected = Double.NaN;
		return value;
	}
	
}
