/*
 * Number formatter whose edits are checked by a NumberDocumentFilter. The one-argument constructor
 * accepts integers only, with negatives allowed. The two-argument constructor accepts decimals and
 * rejects a minus sign when noNegatives is set.
 */
package unnamed;

import java.text.NumberFormat;

import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

// number formatter that checks the typed input with a NumberDocumentFilter
public class FilteredNumberFormatter2 extends NumberFormatter
{
	private boolean noNegatives = false;
	private boolean integerOnly = false;	
	
	public FilteredNumberFormatter2(NumberFormat format)
	{
		super(format);
		this.integerOnly = true;
	}
	
	public FilteredNumberFormatter2(NumberFormat format, boolean noNegatives)
	{
		super(format);
		this.noNegatives = noNegatives;		
	}
	
	@Override
	protected DocumentFilter getDocumentFilter()
	{
		if (this.integerOnly)
		{
			return new NumberDocumentFilter(true, true);
		}
		else
		{
			return new NumberDocumentFilter(false, !noNegatives);
		}
	}
	
}
