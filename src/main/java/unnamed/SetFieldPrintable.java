/*
 * Implements setFieldPrintable(flag, field), which sets the visible flag of one field cell through
 * its silent setter when the first argument evaluates to a Boolean.
 */
package unnamed;

import java.util.List;

public class SetFieldPrintable extends BuiltinFunction {
   public SetFieldPrintable(Expression[] args) {
      super(args);

      if(args == null || args.length < 2)
         throw new Error("Syntax: " + getSyntax());
   }

   @Override
   public Object evaluate() {
      Object objPrintable = args[0].evaluate();
      if(isNull(objPrintable) || isNull((Object)args[0]))
         return null;

      if(!(objPrintable instanceof Boolean))
         return null;

      // The second argument is not evaluated: it must itself be a CellRef node, and any other
      // expression makes the call do nothing.
      if(!(args[1] instanceof CellRef))
         return null;

      ValueNode cell = ((CellRef)args[1]).getCell();
      if(cell != null) {
         boolean fPrint = ((Boolean)objPrintable).booleanValue();
         cell.setVisibleSilently(fPrint);
      }

      return null;
   }

   @Override
   public void collectReferences(List nodes) {
      // Auto-calc is turned off on the target reference before the base class collects references.
      if(args != null && args.length > 1 && args[1] instanceof CellRef) {
         ((CellRef)args[1]).setAutoCalc(false);
      }

      super.collectReferences(nodes);
   }

   public String toString() {
      return "setFieldPrintable(" + args[0] + ", " + args[1] + ")";
   }

   public static String getSyntax() {
      return "setFieldPrintable(true|false, field_name)";
   }
}
