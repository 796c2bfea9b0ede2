/*
 * Spells a number out in English words, so 1234567 becomes "one million two hundred thirty four
 * thousand five hundred sixty seven". evaluate takes the first argument's long value and hands it
 * to toWords, which splits it into three-digit groups that hundredsToWords spells. A non-blank
 * second string supplies a character that replaces each space.
 */
package unnamed;

import java.text.DecimalFormat;

import com.beltavia.app.tool.StringUtil;

/**
 * Converts a number to its textual representation in words. If a second
 * non-blank string argument is given, its first character replaces all
 * spaces in the result.
 */
public class NumberToWordsFunction extends BuiltinFunction {
	
	public NumberToWordsFunction(Expression[] args) {
		super(args);
		
		if(args == null || args.length < 1 || args[0] == null)
			throw new Error("Syntax: NumberToWords(value)");

	}
	
	@Override
	public Object evaluate() {
		Object number = args[0].evaluate();
		
		Object separator = null;
		if(args.length > 1)
			separator = args[1].evaluate();
		
		// When a second argument exists but evaluates to null, the result is null even for a valid
		// number.
		if(isNull(number) || (args.length > 1 && isNull(separator)))
			return null;
		
		if(!(number instanceof Number))
			return null;
		
		String result = toWords(((Number)number).longValue());
		try {
			if (separator instanceof String
					&& StringUtil.isNotBlank((String) separator)) {
				String separatorText = ((String)separator);
				// This runs on text whose word gaps are already single spaces, so "-" gives
				// "one-million-two-hundred-...".
				result = result.replace(' ', separatorText.charAt(0));
			}
		}
		catch(Exception ex) {
			ex.printStackTrace(System.err);
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "NumberToWords(" + args[0] + ")";
	}
		
    private static final String[] tensNames = {
        "",
        "",
        " twenty",
        " thirty",
        " forty",
        " fifty",
        " sixty",
        " seventy",
        " eighty",
        " ninety"
      };
      
      private static final String[] numNames = {
        "",
        " one",
        " two",
        " three",
        " four",
        " five",
        " six",
        " seven",
        " eight",
        " nine",
        " ten",
        " eleven",
        " twelve",
        " thirteen",
        " fourteen",
        " fifteen",
        " sixteen",
        " seventeen",
        " eighteen",
        " nineteen"
      };
      
      private static String hundredsToWords(int number) {

        String soFar;

        // Remainders under 20 index numNames directly, because the teens have words of their own;
        // otherwise units and tens are looked up separately. For 234, 34 gives " four", then "
        // thirty", and the leftover 2 gives " two hundred", so the result is " two hundred thirty
        // four".
        if (number % 100 < 20){
          soFar = numNames[number % 100];
          number /= 100;
        }
        else {
          soFar = numNames[number % 10];
          number /= 10;
          
          soFar = tensNames[number % 10] + soFar;
          number /= 10;
        }
        if (number == 0) return soFar;
        return numNames[number] + " hundred" + soFar;
      }
      
      public static String toWords(long l) {

        // special case
        if (l == 0) { return "zero"; }
        // The digit groups below hold at most twelve digits and no sign.
        final long trillion = 1000000000000L;
        // Magnitudes of a trillion or more are split off before the sign is handled, so -l is only
        // taken above minus one trillion and cannot overflow, even for Long.MIN_VALUE. For
        // 2000000000005 this gives "two trillion five".
        if (l <= -trillion || l >= trillion) {
          long rest = Math.abs(l % trillion);
          return (toWords(l / trillion) + " trillion " + (rest == 0 ? "" : toWords(rest))).trim();
        }
        if (l < 0) { return "minus " + toWords(-l); }
        
        Long.toString(l);

        String soFar = "";

        // Padding to twelve digits lets four fixed substrings pick the groups: 1234567 becomes
        // 000001234567, that is 0, 1, 234 and 567.
        DecimalFormat df = new DecimalFormat("000000000000");
        String L= df.format(l);
        int billions=Integer.parseInt(L.substring(0,3));
        int millions=Integer.parseInt(L.substring(3,6));
        int hundredThousands=Integer.parseInt(L.substring(6,9));
        int thousands=Integer.parseInt(L.substring(9,12));

        switch (billions) {
        case 0:
          soFar += "";
          break;
        case 1:
          soFar += hundredsToWords(billions)
          + " billion ";
          break;
        default:
          soFar += hundredsToWords(billions)
          + " billion ";
        }

        switch (millions) {
        case 0:
          soFar += "";
          break;
        case 1:
          soFar += hundredsToWords(millions)
          + " million ";
          break;
        default:
          soFar += hundredsToWords(millions)
          + " million ";
        }

        switch (hundredThousands) {
        case 0:
          soFar += "";
          break;
        case 1:
          soFar += "one thousand ";
          break;
        default:
          soFar += hundredsToWords(hundredThousands)
          + " thousand ";
        }


        String result = soFar + hundredsToWords(thousands);
        // Every name starts with a space and the group words end with one, so the result is
        // trimmed and runs of spaces are collapsed.
        return  result.replaceAll("^\\s+|\\s+$", "").replaceAll("\\s{2,}", " ");
      }

}
