/*
 * Builtin CapitalCase(value): the constructor demands at least one non-null argument, and
 * evaluation passes a String through the title-case helper, while values isNull accepts and any
 * non-string give null.
 */
package unnamed;

import com.beltavia.app.tool.StringUtil;

public class CapitalCaseFunction extends BuiltinFunction {
  public CapitalCaseFunction(Expression[] args) {
    super(args);
    if(
      (args == null) ||
      (args.length < 1) ||
      (args[0] == null)
    ) throw new Error("Syntax: CapitalCase(value)");
  }
  @Override
  public Object evaluate() {
    Object value = args[0].evaluate();
    if(isNull(value)) {
      return null;
    } else if(value instanceof String) {
      return StringUtil.toTitleCase((String)value);
    } else {
      return null;
    }
  }
  @Override
  public String toString() {
    return "CapitalCase("+args[0]+")";
  }
}
