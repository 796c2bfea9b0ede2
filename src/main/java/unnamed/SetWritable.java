/*
 * Implements setWritable(categories, flag): like setVisible, it evaluates both arguments and, for
 * a String and a Boolean, hands them to a per-category flag setter on the sheet.
 */
package unnamed;

public class SetWritable extends BuiltinFunction {
   public SetWritable(Expression[] args) {
      super(args);

      if(args == null || args.length < 2 || args[0] == null || args[1] == null)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objRef = args[0].evaluate();
      Object objWritable = args[1].evaluate();

      // A null from either argument, or no sheet, ends the call with null before any type check.
      if(eitherNull(objRef, objWritable))
         return null;

      if(sheet == null)
         return null;

      if(objRef instanceof String && objWritable instanceof Boolean)
         sheet.setPrintableFlags((String)objRef, ((Boolean)objWritable).booleanValue());

      // Always returns null; the function acts only through the sheet.
      return null;
   }

   public String toString() {
      return "setWritable(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setWritable(category_list, true|false)";
   }
}
