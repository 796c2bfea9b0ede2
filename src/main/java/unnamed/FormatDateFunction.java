/*
 * Formats the first argument as a Date with the second as a SimpleDateFormat pattern and returns
 * the text, or null when either value is null, the first is not a Date or the second is not a
 * String.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDateFunction extends BuiltinFunction {

		/**
		 * Requires at least two non-null argument expressions; otherwise throws an Error carrying
		 * the syntax text.
		 */
		public FormatDateFunction(Expression[] args) {
				super(args);
				if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null)) {
						throw new Error("Syntax: " + getSyntax());
				}
		}
		
		@Override
		public Object evaluate() {
				Object date = args[0].evaluate();
				Object format = args[1].evaluate();
				if (eitherNull(date, format)) { 
						return null;
				}
				if ((date instanceof Date) && (format instanceof String)) {
						Date dateValue = (Date) date;
						String formatValue = (String) format;
						// A new formatter is built on each call from the evaluated pattern; an
						// invalid pattern makes this constructor throw IllegalArgumentException,
						// which is not caught here.
						SimpleDateFormat formatE = new SimpleDateFormat(formatValue);
						return formatE.format(dateValue);
				}
				return null;
		}
		
		@Override
		public String toString() {
				return "formatDate(" + args[0] + ", " 
									 + args[1] + ")";
		}
		
		public static String getSyntax() {
				return "formatDate" + "(date, format)";
		}
		
}
