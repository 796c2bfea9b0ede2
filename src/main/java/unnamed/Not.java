package unnamed;

/**
 * Negation operator.
 * If the value is a boolean literal, the result
 * is a new boolean with the opposite value.
 */

public class Not extends BinaryOperator {

  /**
   * Creates operator node.
   * @param arg The left side operand of the operation.
   */
  public Not(Expression arg) {
    super(arg);
  }

  public Object evaluate() {
    Object arg = left.evaluate();
    // Null negates to false, not true.
    if (isNull(arg))
      return new Boolean(false);
    // Any string other than "true" in any case reads as false and so negates to true.
    if (arg instanceof String)
      arg = Boolean.valueOf((String)arg);

    if (arg instanceof Boolean)
      return new Boolean(!((Boolean)arg).booleanValue());
    else
      return null;
  }

  @Override
  protected String operatorSymbol() {
    return "not ";
  }
}
