package unnamed;

/**
 * The Class is a simple implementation of a built-in function.
 */
public class GetDataId extends BuiltinFunction {

  /**
   * Creates a new instance of GetDataId
   */
  public GetDataId(Expression[] arg) {
    super(arg);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    // Without an attached sheet there is no data ID, so the result is null instead of an error.
    if (sheet == null) {
      return null;
    }

    return sheet.getDataId();
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("getDataID()");
  }
}
