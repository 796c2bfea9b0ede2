package unnamed;

import com.beltavia.app.tool.CopyrightText;

public class CheckVersionFunction extends BuiltinFunction {
  public CheckVersionFunction(Expression[] arr) {
    super(arr);
  }

  @Override
  public Object evaluate() {
    if (args == null || args.length == 0 || args[0] == null) {
      return new Boolean(false);
    }
    Object arg1 = args[0].evaluate();

    if (arg1 instanceof String) {
      int cmp = CopyrightText.compareVersions(DataModule.newSessionId(), (String)arg1);
      // True when compareVersions returns zero or less. Non-string or null arguments give false.
      return new Boolean(cmp <= 0);
    }

    return new Boolean(false);
  }

  @Override
  public String toString() { return "checkVersion("+args[0]+")"; }
}
