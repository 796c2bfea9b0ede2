package unnamed;

public class UpperCase extends BuiltinFunction {

  /**
   * Creates a new instance of UpperCase
   */
  public UpperCase(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length < 1 || arg[0] == null) {
      throw new Error("Syntax: UpperCase(value)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object text = args[0].evaluate();

    if (isNull(text)) {
      return null;
    }

    // Only strings are converted, using the default locale's case rules. Numbers and other types
    // yield null.
    if (text instanceof String) {
      return(((String)text).toUpperCase());
    }

    return null;
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("UpperCase(" + args[0] + ")");
  }  
}
