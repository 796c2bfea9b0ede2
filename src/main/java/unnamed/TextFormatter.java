/*
 * Turns numeric field values into display strings. Decimal values use a pattern chosen by a type
 * code with US symbols, long values use plain or zero-padded digits, and null values or values
 * whose isResolved is true give an empty string.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Logger;

public class TextFormatter {
    @SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(TextFormatter.class.getName());

    private static String datePattern    = "yyyyMMdd";
    private static String timePattern    = "HHmm";

    /**
     * Codes 0 to 3 and 5 to 8 each pick a pattern; any other code, such as 4, keeps the base
     * pattern with up to eight decimals. US symbols fix the decimal point to '.'.
     */
    private static DecimalFormat createFormat(int formatType) { 
        DecimalFormat format = new DecimalFormat("###0.########");
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        format.setDecimalSeparatorAlwaysShown(false);

        switch (formatType) {
        case 0:
            format.applyPattern("###0.########");
            break;
        case 1:
            format.applyPattern("###0");
            break;
        case 2:
            format.applyPattern("###0.00");
            break;
        case 3:
            format.applyPattern("###0.00");
            break;
        case 5:
            format.applyPattern("###0.0");
            break;
        case 6:
            format.applyPattern("###0.000");
            break;
        case 7:
            format.applyPattern("###0.0000");
            break;
        case 8:
        	format.applyPattern("###0.0");
        	break;
        }
        return format;
    }

    public static String formatNumber(NumberField value) {
        if (value == null || value.isResolved()) {
            return "";
        }

        DecimalFormat format;

        format = createFormat(value.getScale());
        // When isNegative is true, the magnitude is formatted, so no minus sign appears, e.g. -3.5
        // with code 5 gives 3.5.
        if (value.isNegative()) {
            return format.format(Math.abs(value.getValue()));
        }
        else {
            return format.format(value.getValue());
        }
    }

    /**
     * Builds a pattern of that many zeroes, e.g. 4 gives 0000.
     */
    private static String zeroPad(int digits) {
        char[] zeroes = new char[digits];
        for (int index=0 ; index < zeroes.length ; index++) {
            zeroes[index] = '0';
        }
        return new String(zeroes);
    }
    
    public static String formatValue(LongItem value) {
        if (value == null || value.isResolved()) {
            return "";
        }
        // With padding, 42 at 4 digits formats as 0042; a longer value keeps all its digits.
        if (value.getZeroPadded() && (value.getDigits() > 0)) {
            DecimalFormat format = new DecimalFormat(zeroPad(value.getDigits()));
            return format.format(value.getValue());
        }
        else {
            return String.valueOf(value.getValue());
        }
    }
}
