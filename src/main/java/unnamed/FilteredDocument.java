/*
 * Plain text document that checks and rewrites each replace call before applying it. A digits-only
 * flag rejects any text containing a non-digit, the case flags convert the text, and a positive
 * owner maximum caps the digit count or length. For a text area owner, a line limit moves focus
 * away instead of adding a line. Flags and the line limit are read once in the constructor, and a
 * rejected edit leaves the document unchanged.
 */
package unnamed;

import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class FilteredDocument extends PlainDocument {
    
    /// Fields
    
    private LayoutItem owner;
    
    private boolean isTextArea = false;
    
    private int maxLines = 0;
    
    private char decimalSeparator = '.';
    
    private boolean digitsOnly = false;
    
    private boolean lowerCase = false;
    
    private boolean upperCase = false;
    
    /// Constructors
    
    public FilteredDocument(LayoutItem owner) {
        this.owner = owner;

        // The locale's decimal separator, used by countDigits to stop counting at the fractional
        // part.
        decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();

        isTextArea = (this.owner instanceof BoundTextArea);
        if (isTextArea) {
            maxLines = ((BoundTextArea) this.owner).getMaxLines();
        }
        
        // Only TextPainter2 owners take filter flags from their model.
        if (this.owner instanceof TextPainter2) {
            digitsOnly = ((RowLayout) this.owner.getFormNode()).isAutoSpaced();
            lowerCase = ((RowLayout) this.owner.getFormNode()).isCentered();
            upperCase = ((RowLayout) this.owner.getFormNode()).isRightAligned();
        }
    }
    
    /// Document Methods
    
    public void replace(int offset, int length, String text, AttributeSet attribute) throws BadLocationException {
        // Null text is treated as empty, so a pure deletion always passes the digit check.
        if (text == null) {
            text = "";
        }
        // All or nothing: one non-digit, as in a paste of "12a", rejects the whole insertion with
        // a beep.
        if (digitsOnly) {
            char[] chars = text.toCharArray();
            
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isDigit(chars[i])) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
        }
        
        if (upperCase) {
            text = text.toUpperCase();
        }
        
        // Runs after the upper-case step, so when both flags are set the text ends up lower case.
        if (lowerCase) {
            text = text.toLowerCase();
        }
        
        // A maximum length of 0 means no limit; BoundTextArea always returns 0.
        if (owner.getMaxLength() > 0) {
            // The check runs on the text as it would be after the edit: the prefix, then the new
            // text, then the part after the replaced range.
            String preview = getText(0, offset) + text + getText((offset + length), getLength() - offset - length);
            
            if (owner.getMaxLength() < countDigits(preview)) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }
        
        if (isTextArea && maxLines > 0) {
            String preview = getText(0, offset) + text + getText((offset + length), getLength() - offset - length);
            int lineCount = 0;
            
            for (int i = 0; i < preview.length(); i++) {
                if (preview.charAt(i) == '\n') {
                    lineCount++;
                }
            }
            
            // Newlines are counted, so at most maxLines lines are allowed. With maxLines 3,
            // "a\nb\nc" has 2 newlines and passes, while a third newline is refused and focus
            // moves on.
            if (lineCount >= maxLines) {
                ((BoundTextArea) owner).transferFocus();
                return;
            }
        }
        
        super.replace(offset, length, text, attribute);
    }
    
    /// Helper Methods
    
    private int countDigits(String input) {
        // Formatted fields count only the digits before the first decimal separator, so "12.345"
        // counts 2; other owners count every character.
        if (owner instanceof JFormattedTextField) {
            int count = 0;

            for (int i = 0; i < input.length(); i++) {
                if (Character.isDigit(input.charAt(i))) {
                    count++;
                }
                if (decimalSeparator == input.charAt(i)) {
                    break;
                }
            }
            return count;
        }
        return input.length();
    }
    
}
