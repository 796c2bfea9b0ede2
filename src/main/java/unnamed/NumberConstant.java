/*
 * Holds a numeric literal as a Double or a Long, depending on which constructor is called, and
 * returns it unchanged on each evaluation.
 */
package unnamed;

/**
 * The representation of a number literal.
 */

public class NumberConstant extends Expression {

  protected Number value;

  public NumberConstant(double val) {
    this.value = new Double(val);
  }

  public NumberConstant(long val) {
    this.value = new Long(val);
  }

  public Object evaluate() {
    return value;
  }

  public String toString() {
    return String.valueOf(value);
  }
}
