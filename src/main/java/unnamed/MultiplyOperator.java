/*
 * Evaluates "*": both operands must be numbers, so a null side gives null, unlike addition. The
 * product goes through double and is a Long when both are Long: 3 * 4 gives 12L, 3 * 0.5 gives
 * 1.5.
 */
package unnamed;

public class MultiplyOperator extends BinaryOperator {
  public MultiplyOperator(Expression left, Expression right) {
    super(left, right);
  }
  @Override
  public Object evaluate() {
    Object lv = left.evaluate(); // may be null
    Object rv = right.evaluate(); // may be null
    
    if((lv instanceof Number) && (rv instanceof Number)) {
      double result = 0;
      if(lv != null && rv != null)
        result = ((Number)lv).doubleValue() * ((Number)rv).doubleValue();
      Double localValue = new Double(result);
      
      if((lv instanceof Long) && (rv instanceof Long)) {
        return new Long(localValue.longValue());
      } else {
        return localValue;
      }
    } else {
      return null;
    }
  }

  @Override
  protected String operatorSymbol() {
    return "*";
  }
}
