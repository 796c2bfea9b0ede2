package unnamed;

/**
 * The Class is a simple implementation of a built-in function.
 * It returns a generated print ID string.
 */
public class GetPrintIdStr extends GetRandomStringFunction {

  /**
   * Creates a new instance of GetPrintIdStr
   */
  public GetPrintIdStr(Expression[] arg) {
    super(arg);

    // The length argument is required; the digits argument is optional.
    if (arg == null || arg.length < 1 || arg[0] == null) {
      throw new Error("Syntax: " + getSyntax());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isVolatile() {
    // Reported as both volatile and constant. Evaluation itself comes from
    // GetRandomStringFunction.
    return(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isConstant() {
    return(true);
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    // Only the length argument is shown, even when a digits argument was given.
    return("getPrintIdStr(" + (args[0]) + ")");
  }

  public static String getSyntax() {
    return("getPrintIdStr(length [, digits])");
  }
}
