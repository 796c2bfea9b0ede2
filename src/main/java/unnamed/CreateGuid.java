package unnamed;

/**
 * The Class is a simple implementation of a built-in function.
 * It dynamically generates a GUID number.
 */
public class CreateGuid extends BuiltinFunction {

  /**
   * Creates a new instance of CreateGuid
   */
  public CreateGuid(Expression[] arg) {
    super(arg);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isVolatile() {
    // Reported as volatile because every evaluation generates a new GUID.
    return(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {
    return com.beltavia.app.tool.CopyrightText.newId();
  }
  
  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("createGUID()");
  }
}
