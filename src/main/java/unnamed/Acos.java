package unnamed;

public class Acos extends BuiltinFunction {

  /**
   * Creates a new instance of Acos
   */
  public Acos(Expression[] arg) {
    super(arg);
    
    if (arg == null || arg.length < 1 || arg[0] == null) {
      throw new Error("Syntax: ACOS(value)");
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
      // The result is in degrees, so acos(0) gives 90.0. Inputs outside -1..1 give NaN, not null.
      return(new Double(Math.toDegrees(Math.acos(((Number)value).doubleValue()))));
    }

    return null;
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("Acos(" + args[0] + ")");
  }  
}
