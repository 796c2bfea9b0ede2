/*
 * Restricts a Swing text document to partial or complete date or time input shaped by a format
 * pattern such as dd.MM.yyyy. The constructor reads the pattern into up to three field letter runs
 * and one separator, then compiles a regex in which every field after the first is optional, so
 * each keystroke toward a full value is accepted. Insertions and replacements both go through
 * replace, which checks the whole resulting text against that regex and beeps on rejection. When
 * the field being typed reaches its length at the end of the text, replace also appends the
 * separator.
 */
package unnamed;

import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import com.beltavia.app.tool.CopyrightText;

class DateDocumentFilter extends DocumentFilter {
    /**
     * Compiled once in the constructor; one digit of the first field is the shortest text it
     * matches.
     */
    Pattern pattern = null;

    /**
     * Field letter runs in the order they first appear in the pattern; there are three slots, so
     * the pattern may hold at most three distinct field letters.
     */
    private String[] parts = new String[3];
    /**
     * Indexes of separator characters in the pattern; replace only uses the array's length of two,
     * as the cap on separators it will add, and a pattern with more than two non-alphanumeric
     * characters does not fit.
     */
    private int[]    separatorPositions = new int[2];

    /**
     * Replaced by parseFormat with the pattern's first non-alphanumeric character, or (char)0 when
     * it has none.
     */
    private char separator = '.';

    public DateDocumentFilter(String pattern) {
        parseFormat(pattern);

        // When the given pattern yields at most one field, the locale's short date pattern is
        // parsed instead, overwriting the slots it fills.
        if (parts[2] == null && parts[1] == null) {
            SimpleDateFormat format = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
            parseFormat(format.toPattern());
        }

        // For dd.MM.yyyy this builds \d{1,2}([.])?(\d{1,2})?([.])?(\d{1,4})?, so 1, 12., 3.7 and
        // 3.7.1 all match.
        StringBuffer regex = new StringBuffer();

        if (CopyrightText.hasText(parts[0])) {
           regex.append("\\d{1,"+parts[0].length()+"}");
           regex.append("([" + separator + "])?");
        }

        if (CopyrightText.hasText(parts[1])) {
           regex.append("(\\d{1," + parts[1].length() + "})?");
           regex.append("([" + separator + "])?");
        }

        if (CopyrightText.hasText(parts[2])) {
           regex.append("(\\d{1," + parts[2].length() + "})?");
        }

        this.pattern = Pattern.compile(regex.toString());
    }

    /**
     * Scans the pattern once, appending each d, M, y, m or H to its own buffer and giving that
     * field the next slot on its first occurrence; other letters and digits are ignored. A
     * one-letter field is doubled so it allows two digits, e.g. d.M.yy gives parts dd, MM, yy.
     */
    private void parseFormat(String pattern) {
        StringBuffer day    = new StringBuffer();
        StringBuffer month  = new StringBuffer();
        StringBuffer year   = new StringBuffer();
        StringBuffer minute = new StringBuffer();
        StringBuffer hour   = new StringBuffer();

        char   separator = (char)0;

        int partCount = 0;
        int dayIndex = -1;
        int monthIndex = -1;
        int yearIndex = -1;
        int hourIndex = -1;
        int minuteIndex = -1;

        char[] format = pattern.toCharArray();
        int separatorCount = 0;
        
        for (int index=0 ; index < format.length ; index++) {
            switch (format[index]) {
                case 'd':
                    day.append(format[index]);
                    if (dayIndex == -1) {
                       dayIndex = partCount++;
                    }
                    break;
                case 'M':
                    month.append(format[index]);
                    if (monthIndex == -1) {
                       monthIndex = partCount++;
                    }
                    break;
                case 'y': 
                    year.append(format[index]);
                    if (yearIndex == -1) {
                       yearIndex = partCount++;
                    }
                    break;
                case 'm':
                    minute.append(format[index]);
                    if (minuteIndex == -1) {
                        minuteIndex = partCount++;
                    }
                    break;
                case 'H':
                    hour.append(format[index]);
                    if (hourIndex == -1) {
                        hourIndex = partCount++;
                    }
                    break;
                default:
                    if (!Character.isLetterOrDigit(format[index])) {
                        if (separator == (char)0) {
                            separator = format[index];                        	
                        }
                        // separatorCount restarts at zero on each call, so the second parse in the
                        // constructor reuses the same two slots.
                        separatorPositions[separatorCount++] = index;
                    }
                    break;
            }
        }

        if (dayIndex != -1) {
           if (day.length() == 1) {
              day.append('d');
           }
           parts[dayIndex] = day.toString();
        }

        if (monthIndex != -1) {
           if (month.length() == 1) {
              month.append('M');
           }
           parts[monthIndex] = month.toString();
        }

        if (yearIndex != -1) {
           if (year.length() == 1) {
              year.append('y');
           }
           parts[yearIndex] = year.toString();
        }

        if (minuteIndex != -1) {
           if (minute.length() == 1) {
              minute.append('m');
           }
           parts[minuteIndex] = minute.toString();
        }

        if (hourIndex != -1) {
           if (hour.length() == 1) {
              hour.append('H');
           }
           parts[hourIndex] = hour.toString();
        }
        
        this.separator = separator;
    }

    /**
     * Builds the document text as it would be after the edit and passes the edit on only when that
     * text matches the pattern; a null text is ignored, and an edit that empties the document
     * always passes.
     */
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if (text == null) {
            return;
        }

        String before = fb.getDocument().getText(0, offset);
        String inserted = text;
        String after = fb.getDocument().getText(offset + length, fb.getDocument().getLength() - offset - length);
        String newText = before + inserted + after;

        if (newText.length() == 0) {
            super.replace(fb, offset, length, text, attrs);
            return;
        }

        // The number of separators in the resulting text tells which field is being typed: zero
        // means the first, one the second.
        int separators = 0;
        char[] ch = newText.toCharArray();
        for (int index=0 ; index < ch.length ; index++) {
            if (ch[index] == separator) {
                separators++;
            }            	
        }
        
        // Rejects the edit when the inserted text ends in the separator and the second-to-last
        // character of the resulting text is also the separator, e.g. typing . after 12. gives
        // 12.. and beeps.
        char[] also = text.toCharArray();
        if ((also.length > 0)
                && (separator == also[also.length - 1])
                && (ch.length > 1)
                && (separator == ch[ch.length - 2])) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Append the separator automatically once the current part is complete

        boolean appendSeparator = false;
        // Applies only when another field follows. For dd.MM.yyyy, typing the second digit of 12
        // makes the length equal to dd, so a dot is added; typing 5 after 12.0 leaves two
        // characters after the last dot, equal to MM, giving 12.05.; in the year no separator is
        // added.
        if (separators < this.separatorPositions.length && parts[separators + 1] != null) {
            int lastSeparatorPosition = newText.lastIndexOf(separator); 
            if (lastSeparatorPosition == -1) {
                if (ch.length == parts[separators].length()) {
                    appendSeparator = true;
                }
            }
            else {
                if (ch.length != lastSeparatorPosition + 1) {
                    if (ch.length - lastSeparatorPosition - 1 == parts[separators].length()) {
                        appendSeparator = true;
                    }
                }
            }
        }

        if (pattern.matcher(newText).matches()) {
        	// The separator is added only when the edit is at the end of the text, so editing
        	// inside the value never inserts one.
        	if (appendSeparator && after.length() == 0 && separator != (char)0) {
        		text = text + separator;
        	}
            super.replace(fb, offset, length, text, attrs);
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Plain insertions get the same checks as a replacement of zero characters.
     */
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        this.replace(fb, offset, 0, text, attr);
    }
}
