/*
 * NumberFormatter whose document filter, a NumberDocumentFilter, is built once in the constructor
 * and then returned for every edit. The two-argument constructor passes true for both filter
 * flags; the three-argument one passes false and the inverse of positiveOnly.
 */
package unnamed;

import java.text.NumberFormat;

import javax.swing.text.DocumentFilter;
import javax.swing.text.NumberFormatter;

class FilteredNumberFormatter extends NumberFormatter
{
  private DocumentFilter filter = null;
  final BoundNumericTextField textField;

  public FilteredNumberFormatter(BoundNumericTextField textField, NumberFormat format)
  {
    super(format);

    this.textField = textField;
    this.filter = new NumberDocumentFilter(true, true);
  }

  public FilteredNumberFormatter(BoundNumericTextField textField, NumberFormat format, boolean positiveOnly)
  {
    super(format);

    this.textField = textField;
    // The second filter flag is the inverse of positiveOnly.
    this.filter = new NumberDocumentFilter(false, !positiveOnly);
  }

  @Override
  protected DocumentFilter getDocumentFilter()
  {
    return this.filter;
  }
}
