package unnamed;

/**
 * The Class is a simple implementation of a built-in function.
 */
public class GetPrintId extends BuiltinFunction {

  /**
   * Creates a new instance of GetPrintId
   */
  public GetPrintId(Expression[] arg) {
    super(arg);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    // Without an attached sheet there is no print ID, so the result is null instead of an error.
    if (sheet == null) {
      return null;
    }

    return sheet.getNonce();
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("getPrintID()");
  }
}
