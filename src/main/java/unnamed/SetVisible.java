/*
 * Implements setVisible(categories, flag), which passes a String category list and a Boolean to
 * the sheet's setVisibleFlags; any null value, missing sheet or other type makes the call do
 * nothing.
 */
package unnamed;

public class SetVisible extends BuiltinFunction {
   public SetVisible(Expression[] args) {
      super(args);

      if(args == null || args.length < 2 || args[0] == null || args[1] == null)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objRef = args[0].evaluate();
      Object objVisible = args[1].evaluate();

      // Both arguments are evaluated before the null test, so each runs even when the other yields
      // null.
      if(eitherNull(objRef, objVisible))
         return null;

      if(sheet == null)
         return null;

      if(objRef instanceof String && objVisible instanceof Boolean)
         sheet.setVisibleFlags((String)objRef, ((Boolean)objVisible).booleanValue());

      // Always returns null; the only effect is the sheet update.
      return null;
   }

   public String toString() {
      return "setVisible(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setVisible(category_list, true|false)";
   }
}
