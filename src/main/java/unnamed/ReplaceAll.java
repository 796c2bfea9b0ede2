/*
 * Replaces every match of a regular expression in a text with a replacement text. It returns null
 * when any argument is null or when the pattern does not compile.
 */
package unnamed;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ReplaceAll extends BuiltinFunction {

  /**
   * Creates a new instance of ReplaceAll
   */
  public ReplaceAll(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length != 3) {
      throw new Error("Syntax: replaceAll(orig_string, regex, replace_with)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object str = args[0].evaluate();
    Object expr = args[1].evaluate();
    Object repl = args[2].evaluate();

    Pattern ptrn = null;

    if (!isNull(expr)) {
      try {
        ptrn = Pattern.compile(expr.toString());
      }
      catch (PatternSyntaxException ex) {
        return(null);
      }
    }

    if (isNull(str) || ptrn == null || isNull(repl)) {
      return(null);
    }

    // The replacement follows Matcher.replaceAll rules, so $1 inserts a group and a backslash
    // escapes. For example, "a1b22" with pattern \d+ and "#" gives "a#b#".
    return(ptrn.matcher(str.toString()).replaceAll(repl.toString()));
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("replaceAll(orig_string, regex, replace_with)");
  }
}
