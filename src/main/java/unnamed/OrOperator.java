/*
 * Evaluates "or" with both sides always evaluated: when eitherNull(lv, rv) holds the result is
 * false. Strings go through Boolean.valueOf, so only "true" in any case counts as true; two
 * booleans are then or-ed and any other value gives null, e.g. "TRUE" or 5.
 */
package unnamed;

public class OrOperator extends BinaryOperator {
  public OrOperator(Expression left, Expression right) {
    super(left, right);
  }
  @Override
  public Object evaluate() {
    Object lv = left.evaluate(); // may be null
    Object rv = right.evaluate(); // may be null
    
    if(eitherNull(lv, rv)) {
      return new Boolean(false);
    }
    if(lv instanceof String) {
      lv = Boolean.valueOf((String)lv);
    }
    if(rv instanceof String) {
      rv = Boolean.valueOf((String)rv);
    }
    if((lv instanceof Boolean) && (rv instanceof Boolean)) {
      return new Boolean(((Boolean)lv).booleanValue() || ((Boolean)rv).booleanValue());
    } else {
      return null;
    }
  }

  @Override
  protected String operatorSymbol() {
    return "or";
  }
}
