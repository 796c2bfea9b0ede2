/*
 * Plain document that refuses, with a beep, any replace that would leave more than maxDigits digit
 * characters in the text; non-digit characters are not counted.
 */
package unnamed;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LimitedDigitsDocument extends PlainDocument
{
  private int maxDigits;
  final BoundNumericTextField textField;

  public LimitedDigitsDocument(BoundNumericTextField textField, int maxDgts)
  {
    super();

    this.textField = textField;
    this.maxDigits = maxDgts;
  }

  @Override
  public void replace(int offset, int length, String str, AttributeSet attrs) throws BadLocationException {
    if (this.maxDigits > 0) {
      // The prospective text is the part before offset, then str, then the part after the replaced
      // range; with maxDigits 3, typing 4 after 123 gives 1234, four digits, so the change is
      // refused.
      String text = getText(0, offset) + str + getText(offset + length, getLength() - offset - length);

      if (this.maxDigits < countDigits(text)) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
    }

    super.replace(offset, length, str, attrs);
  }

  private int countDigits(String text) {
    int digits = 0;
    for (int i = 0; i < text.length(); ++i) {
      if (Character.isDigit(text.charAt(i))) digits++;
    }
    return digits;
  }
}
