package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.text.DateFormatter;
import javax.swing.text.DocumentFilter;

/**
 * Date formatter of a date field and its listing cells. Typing is limited by the theme's date
 * filter for the same pattern; an empty pattern means the locale's short date pattern, as in
 * DateDocumentFilter.
 */
public final class DateInputFormatter extends DateFormatter {
	private final String pattern;
	private final DocumentFilter filter;

	public DateInputFormatter(String pattern, Theme2 theme) {
		super(createFormat(pattern));
		this.pattern = ((SimpleDateFormat) getFormat()).toPattern();
		this.filter = theme.getDateFilter(this.pattern);
		((SimpleDateFormat) getFormat()).setLenient(false);
		setOverwriteMode(false);
		setCommitsOnValidEdit(false);
	}

	private static SimpleDateFormat createFormat(String pattern) {
		if (pattern == null || pattern.trim().length() == 0) {
			return (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
		}
		return new SimpleDateFormat(pattern);
	}

	/** Empty text is no date. */
	public Object stringToValue(String text) throws java.text.ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return super.stringToValue(text);
	}

	public String getPattern() {
		return pattern;
	}

	protected DocumentFilter getDocumentFilter() {
		return filter;
	}
}
