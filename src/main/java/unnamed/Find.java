package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The Class is a simple implementation of a built-in function.
 * It returns the position of the first regex match in a string.
 */
public class Find extends BuiltinFunction {

  /**
   * Creates a new instance of Find
   */
  public Find(Expression[] arg) {
    super(arg);

    // Two or three arguments are accepted, but null entries are not rejected here.
    if (arg == null || (arg.length < 2 || arg.length > 3)) {
      throw new Error("Syntax: find(string, regex [, start])");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object str = args[0].evaluate();
    Object expr = args[1].evaluate();
    Object start = (args.length > 2 ? args[2].evaluate() : null);    

    Pattern ptrn = null;
    
    // An invalid regex yields null rather than an error. A null regex leaves ptrn null and also
    // returns null below.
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

    String orig = str.toString();
    String patt = expr.toString();
    int ret = 0;

    ret = (start != null ? ((Number)start).intValue() : 0);
    // The start must lie within 0..length. A start equal to the length searches an empty tail.
    if (ret < 0 || ret > orig.length()) {
      return(null);
    }

    // Matching runs on the tail, so the offset is relative to start and is added back:
    // find("abcabc", "b", 2) returns 4.
    Matcher matcher = ptrn.matcher(orig.substring(ret));

    matcher.find();
    try {
      // start() throws IllegalStateException when find() matched nothing, which becomes -1.
      ret += matcher.start();
    }
    catch (IllegalStateException e) {

      // no matcher results
      return(new Integer(-1));
    }

    return(new Integer(ret));
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("find(string, regex [,start])");
  }
}
