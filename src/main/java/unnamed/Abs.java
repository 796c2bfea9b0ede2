package unnamed;

public class Abs extends BuiltinFunction {

  /**
   * Creates a new instance of Abs
   */
  public Abs(Expression[] arg) {
    super(arg);
    
    if (arg == null || arg.length < 1 || arg[0] == null) {
      throw new Error("Syntax: ABS(value)");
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

      // Only Long keeps its type. Integer and other types go through the double path, so Abs of
      // Integer -3 returns 3.0.
      Number num = (Number)value;

      // use long on natural numbers, so integers will remain integers
      if (num instanceof Long) {
        // Math.abs(Long.MIN_VALUE) stays negative because its magnitude does not fit in a long.
        return(new Long(Math.abs(num.longValue())));
      }
      
      // other numbers are returned as double
      return(new Double(Math.abs(num.doubleValue())));
    }

    return null;
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("Abs(" + args[0] + ")");
  }  
}
