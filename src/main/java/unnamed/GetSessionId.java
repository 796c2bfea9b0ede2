package unnamed;

/**
 * The Class is a simple implementation of a built-in function.
 */
public class GetSessionId extends BuiltinFunction {

  /**
   * Creates a new instance of GetSessionId
   */
  public GetSessionId(Expression[] arg) {
    super(arg);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    // Without an attached sheet there is no session ID, so the result is null instead of an error.
    if (sheet == null) {
      return null;
    }

    return sheet.getSessionId();
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("getSessionID()");
  }
}
