/*
 * Implements setPrintable(categories, flag). It evaluates both arguments, and when the first is a
 * String and the second a Boolean it passes the pair to one of the sheet's per-category flag
 * setters; every other case does nothing.
 */
package unnamed;

public class SetPrintable extends BuiltinFunction {
   public SetPrintable(Expression[] args) {
      super(args);

      if(args == null || args.length < 2 || args[0] == null || args[1] == null)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objRef = args[0].evaluate();
      Object objPrintable = args[1].evaluate();

      if(eitherNull(objRef, objPrintable))
         return null;

      // Without a sheet there is nothing to update, so the call returns null.
      if(sheet == null)
         return null;

      if(objRef instanceof String && objPrintable instanceof Boolean)
         sheet.setEditableFlags((String)objRef, ((Boolean)objPrintable).booleanValue());

      return null;
   }

   public String toString() {
      return "setPrintable(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setPrintable(category_list, true|false)";
   }
}
