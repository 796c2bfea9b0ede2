package unnamed;

public class PowerOperator extends BinaryOperator {
  public PowerOperator(Expression left, Expression right) {
    super(left, right);
  }
  @Override
  public Object evaluate() {
    Object lv = left.evaluate(); // may be null
    Object rv = right.evaluate(); // may be null
    
    // A whole non-negative exponent is applied by squaring, any other one by Math.pow. A null
    // operand gives 0.0.
    if(((lv instanceof Number) || (rv instanceof Number))
        && (lv == null || lv instanceof Number) && (rv == null || rv instanceof Number)) {
      double result = 0;
      if(lv != null && rv != null) {
        double n = ((Number)rv).doubleValue();
        result = (n >= 0 && n == Math.floor(n) && n <= Integer.MAX_VALUE)
          ? power(((Number)lv).doubleValue(), (int)n)
          : Math.pow(((Number)lv).doubleValue(), n);
      }
      return new Double(result);
    } else {
      return null;
    }
  }
  // exponentiation by squaring
  private static double power(double x, int n) {
    // Example: x=3, n=5 starts with y=3, then squares x to 9 and 81, multiplying 81 in for y=243.
    double y = 1;
    if((n & 1) != 0) {
      y = x;
    }
    for(int mask = n >>> 1; mask != 0; mask >>>= 1) {
      x *= x;
      if((mask & 1) != 0) {
        y *= x;
      }
    }
    return y;
  }

  @Override
  protected String operatorSymbol() {
    return "^";
  }
}
