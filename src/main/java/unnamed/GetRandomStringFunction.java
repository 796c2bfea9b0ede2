package unnamed;

import java.security.SecureRandom;

/**
 * The Class is a simple implementation of a built-in function.
 * It returns a random string of the given length; with a true second argument (digits) the
 * string holds digits only, otherwise upper-case letters and digits.
 */
public class GetRandomStringFunction extends BuiltinFunction {

  private static final String DIGITS = "0123456789";
  private static final String LETTERS_AND_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Creates a new instance of GetRandomStringFunction
   */
  public GetRandomStringFunction(Expression[] arg) {
    super(arg);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isVolatile() {
    return(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {
    Object length = (args != null && args.length > 0 && args[0] != null) ? args[0].evaluate() : null;
    if (!(length instanceof Number)) {
      return null;
    }
    boolean digits = args.length > 1 && args[1] != null && Boolean.TRUE.equals(args[1].evaluate());
    String chars = digits ? DIGITS : LETTERS_AND_DIGITS;
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < ((Number)length).intValue(); i++) {
      result.append(chars.charAt(RANDOM.nextInt(chars.length())));
    }
    return result.toString();
  }

  /**
   * Returns a String containing a human-readable
   * message describing the function.
   */
  @Override
  public String toString() {
    return("getRandomString(" + (args != null && args.length > 0 ? args[0] : "") + ")");
  }
}
