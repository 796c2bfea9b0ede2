package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The Class is a simple implementation of a built-in function.
 * It tells whether a string matches a regex as a whole.
 */
public class Match extends BuiltinFunction {

  /**
   * Creates a new instance of Match
   */
  public Match(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length != 2) {
      throw new Error("Syntax: match(string, regex)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object str = args[0].evaluate();
    Object expr = args[1].evaluate();

    Pattern ptrn = null;
    
    // An invalid regex yields null rather than an error. A null regex leaves ptrn null and returns
    // null below.
    if (!isNull(expr)) {
      try {
        ptrn = Pattern.compile(expr.toString());
      }
      catch (PatternSyntaxException ex) {
        return(null);
      }
    }

    if (isNull(str) || ptrn == null) {
      return(null);
    }

    Matcher matcher = ptrn.matcher(str.toString());

    // matches() needs the whole string to match. match("abc", "b") is false, while match("abc",
    // ".b.") is true.
    if (matcher.matches()) {
      return(new Boolean(true));
    }

    return(new Boolean(false));
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("match(string, regex)");
  }
}
