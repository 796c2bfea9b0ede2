/*
 * Wraps a fixed boolean, so every evaluation returns the same Boolean object, printed as true or
 * false.
 */
package unnamed;

/**
 * The representation of a boolean literal.
 */

public class BooleanConstant extends Expression {

  protected Boolean value;

  public BooleanConstant(boolean b) {
    value = new Boolean(b);
  }

  public Object evaluate() {
    return value;
  }

  public String toString() {
    return String.valueOf(value.booleanValue());
  }
}
