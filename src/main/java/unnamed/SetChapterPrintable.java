/*
 * Sets the printable flag of named chapters on the attached form. The first argument gives the
 * flag, and each later argument is evaluated as a chapter name. The distinct names are then passed
 * one by one to the form.
 */
package unnamed;

import java.util.ArrayList;

public class SetChapterPrintable extends BuiltinFunction {

  public SetChapterPrintable(Expression[] arg) {
    super(arg);

    // At least one name argument is required besides the flag.
    if (arg == null || arg.length < 2 || arg[0] == null || arg[1] == null) {
      throw new Error("Syntax: " + getSyntax());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate() {

    Object bPrintable = args[0].evaluate();

    if (isNull(bPrintable)) {
      return null;
    }

    // A flag that is not a Boolean, such as the string "true", changes nothing.
    if (! (bPrintable instanceof Boolean)) {
      return(null);
    }

    ArrayList alProcPages = new ArrayList();

    for (int i = 1; i < args.length; i++) {
      if (args[i] != null) {
        Object oPageName = args[i].evaluate();

        // Only String results are kept, so numbers and nulls are skipped, and a repeated name is
        // applied once.
        if (oPageName instanceof String) {
          if (alProcPages.indexOf(oPageName) == -1) {
            alProcPages.add(oPageName);
          }
        }
      }
    }

    // When no name is left, the form is not touched.
    if (alProcPages.size() == 0) {
      return(null);
    }

    // Without a form nothing is changed. The function returns null in every case, so it is
    // used only for its effect.
    if (form != null) {

      boolean bFlag = ((Boolean)bPrintable).booleanValue();
 
      for (int i = 0; i < alProcPages.size(); i++) {
        form.setChapterPrintable((String)alProcPages.get(i), bFlag);
      }
    }

    return null;
  }

  @Override
  public String toString() {
    StringBuffer ret = new StringBuffer();

    ret.append("setChapterPrintable(");
    for (int i=0; i < args.length; i++) {
      ret.append(args[i]);
      if (i < args.length-1) {
        ret.append(", ");
      }
    }
    ret.append(")");

    return(ret.toString());
  }

  public static String getSyntax() {
    return("setChapterPrintable(true|false, page_number [, page_number[, ...]])");
  }
}
