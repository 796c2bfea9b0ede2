/*
 * Evaluates the "+" node of a formula: if either operand evaluates to a String the result is a
 * concatenation. Otherwise the operands are summed when at least one is a Number and neither is
 * anything else. Every other mix, including two nulls, yields null.
 */
package unnamed;

public class AddOperator extends BinaryOperator {
  public AddOperator(Expression left, Expression right) {
    super(left, right);
  }
  @Override
  public Object evaluate() {
    Object lv = left.evaluate(); // may be null
    Object rv = right.evaluate(); // may be null
    
    // The string test comes first, so "a" + 1 concatenates rather than failing, and a null side
    // adds nothing to the text.
    if ((lv instanceof String) || (rv instanceof String)) {
      StringBuffer sb = new StringBuffer();
      if(lv != null) {
        if(isImageReference(left) || isSpinnerReference(left)) {
          sb.append(((CellRef)left).getCell());
        } else {
          sb.append(StrFunction.toText(lv, true));
        }
      }
      if(rv != null) {
        if(isImageReference(right) || isSpinnerReference(right)) {
          sb.append(((CellRef)right).getCell());
        } else {
          sb.append(StrFunction.toText(rv, true));
        }
      }
      return sb.toString();
    } else if (((lv instanceof Number) || (rv instanceof Number))
        && (lv == null || lv instanceof Number) && (rv == null || rv instanceof Number)) {
      // A null operand counts as 0, and the result is a Long only when both sides are Long: 2 + 3
      // gives 5L, null + 4 gives 4.0 and 2 + 3.5 gives 5.5.
      double result = 0;
      if(lv != null) {
        result += ((Number)lv).doubleValue();
      }
      if(rv != null) {
        result += ((Number)rv).doubleValue();
      }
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
    return "+";
  }
}
