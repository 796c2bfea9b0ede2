package unnamed;

import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * An edit is accepted only if the resulting text matches the pattern and its value lies strictly
 * between -1e17 and 1e17. Otherwise the filter beeps.
 */
public class NumberDocumentFilter extends DocumentFilter
{
	// Notes:
	// e.g. for locale "de-DE" the decimal separator is ',' 
	//      and the group separator is '.'
	
	// the allowed input patterns
	private Pattern pattern = null;
	private boolean allowNegative = true;
	
	private char decimalSeparator = '.';
	private boolean nonDotSeparator = false;
	
	public NumberDocumentFilter(boolean integerOnly, boolean allowNegative)
	{
		this.allowNegative = allowNegative;
		// The decimal separator comes from the default locale at construction time.
		this.decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
		this.nonDotSeparator = decimalSeparator != '.';
		
		if (integerOnly)
		{
			pattern = buildIntegerPattern(this.allowNegative);
		}
		else
		{
			pattern = buildDecimalPattern(this.allowNegative, decimalSeparator);
		}
	}
	
	private static Pattern buildIntegerPattern(boolean allowNegative)
	{
		Pattern p;
		if (allowNegative)
		{
			// A lone "-" is accepted so that a negative number can be typed sign first.
			p = Pattern.compile("^-?\\d+$|^-$");	// allow "-" as input!
		}
		else
		{
			p = Pattern.compile("^\\d+$");
		}
		return p;
	}
	
	private static Pattern buildDecimalPattern(
			boolean allowNegative, char decimalSeparator)
	{
		Pattern p;
		if (allowNegative)
		{
			p = Pattern.compile(
					"^-?\\d+[\\" + decimalSeparator + "]?\\d*$|^-$");	// allow "-" as input!
		}
		else
		{
			p = Pattern.compile("^\\d+[" + "\\" + decimalSeparator + "]?\\d*$");			
		}
		
		return p;
	}
	
	@Override
	public void replace(FilterBypass fp, int offs, int length, String str,
			AttributeSet a) throws BadLocationException
	{				
		// A null insertion is ignored.
		if (str == null) return;		
		
		// A single '-' toggles the sign at position 0 wherever the caret is, skipping the pattern
		// and range checks.
		if (str.length() == 1 && str.charAt(0) == '-' && this.allowNegative)
		{
			// if negative values are allowed, a '-' in str leads to alternate
			// signs with each key press.		
			String docText = fp.getDocument().getText(0, fp.getDocument().getLength());
			if (docText.length() > 0 && docText.charAt(0) == '-')
			{
				fp.getDocument().remove(0, 1);
			}
			else
			{
				fp.getDocument().insertString(0, str, null);				
			}
		}
		// remove negative sign if '+' was pressed
		else if (str.length() == 1 && str.charAt(0) == '+' && this.allowNegative)
		{
			String docText = fp.getDocument().getText(0, fp.getDocument().getLength());
			if (docText.length() > 0 && docText.charAt(0) == '-')
			{
				fp.getDocument().remove(0, 1);
			}
		}
		else
		{
			String newString = null;
			if (	offs != 0
					|| length != fp.getDocument().getLength())
			{
				// This builds the text as it would read after the edit, e.g. "12" with "5"
				// inserted at offset 1 gives "152".
				newString = fp.getDocument().getText(0, offs) + str
					+ fp.getDocument().getText(offs + length, fp.getDocument().getLength()
						- offs - length);
			}
			else
			{
				// replace whole contents
				newString = str;
			}

			// accept the input only if it matches the pattern and stays in range
			double numericHack = 0d;
			// a lone decimal separator is entered as "0" followed by the separator
			if (newString.length() == 1 && newString.charAt(0) == decimalSeparator)
			{
				newString = "0" + decimalSeparator;
				str = newString;
			}
			if (pattern.matcher(newString).matches())
			{														
				// detect "." or "," only input and prepend a "0" for it
				if (newString.length() == 1 && newString.charAt(0) == decimalSeparator)
				{
					newString = "0" + decimalSeparator;
				}
				
				try
				{
					if (nonDotSeparator)
					{
						// Double.parseDouble accepts only '.', so "3,5" becomes "3.5".
						newString = newString.replace(this.decimalSeparator, '.');
					}
					// Text that cannot be parsed, such as a lone "-", stays 0 and passes the range
					// check.
					numericHack = Double.parseDouble(newString);
				}
				catch (NumberFormatException ignored)
				{
					// the value stays zero if the text cannot be parsed
				}
				
				// Both bounds are exclusive, so 1e17 itself is rejected.
				if (Double.compare(numericHack, 100000000000000000d) < 0
						&& Double.compare(numericHack, -100000000000000000d) > 0)
				{
					// The original str is passed on, not the rebuilt newString.
					super.replace(fp, offs, length, str, a);
					return;
				}
			}
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
