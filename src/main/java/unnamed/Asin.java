package unnamed;

public class Asin extends BuiltinFunction {

  /**
   * Creates a new instance of Asin
   */
  public Asin(Expression[] arg) {
    super(arg);

    if (arg == null || arg.length < 1 || arg[0] == null) {
      throw new Error("Syntax: ASIN(value)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object value = args[0].evaluate();

    if (isNull(value)) {
      return null;
    }

    if (value instanceof Number) {
      // The result is in degrees, so asin(1) gives 90.0. Inputs outside -1..1 give NaN, not null.
      return(new Double(Math.toDegrees(Math.asin(((Number)value).doubleValue()))));
    }

    return null;
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("Asin(" + args[0] + ")");
  }  
}
